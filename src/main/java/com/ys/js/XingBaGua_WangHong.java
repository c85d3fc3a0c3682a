/*
 * Shows a pull-to-refresh grid of items under a header that holds an auto-advancing image carousel
 * and three navigation images. `onCreate` starts the first request through `getData`; later
 * requests come from pull-to-refresh. Each reply reaches `handler`, which replaces
 * `wangHongDataList` (the list the grid adapter reads) and stores the carousel data, then calls
 * `updateUi` to rebuild the carousel pages and dots. `timeHandler` advances the carousel every 3
 * seconds. `isDestory` and `hasHandlerBegin` tie that loop and the UI rebuilds to the view
 * lifecycle.
 */
package com.ys.js;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ys.adapter.Xbg_WangHong_Adapter;
import com.ys.custom.view.GridViewWithHeaderAndFooter;
import com.ys.data.JsType;
import com.ys.data.TypeResultDeserializer;
import com.ys.data.XbgD;
import com.ys.data.Xbg_ViewPagerD;
import com.ys.data.Xbg_WangHongD;
import com.ys.http.HttpConst;
import com.ys.http.OkHttpUtils;
import com.ys.http.ParamBody;
import com.ys.url.ServerCode;
import com.ys.url.U;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class XingBaGua_WangHong extends XingBaGuaBaseFragment{
    /**
     * 整个界面
     */
    private SwipeRefreshLayout swipeRefreshLayout=null;
    /**
     * 屏幕宽度及头部图片高度
     */
    private int mScreenW=0,headImgH=0;
    /**
     * GridView控件
     */
    private GridViewWithHeaderAndFooter mGridView=null;
    /**
     * Set false when the view is created and true in `onDestroyView`; while true, `updateUi`
     * touches no views, so a late reply after the view is gone does nothing.
     */
    private boolean isDestory=false;
    /**
     * Holds one page view per carousel item, in the same order as `mViewPagerData.data`, so a page
     * position also indexes the title list.
     */
    private ArrayList<ImageView> mImageViewList=new ArrayList<ImageView>();
    /**
     * Holds the indicator dots; it stays empty when there is one item or none, and
     * `setImageBackground` then loops over nothing.
     */
    private ArrayList<ImageView> mDotList=new ArrayList<ImageView>();
    /**
     * The last carousel block taken from a reply; it stays null until a reply with such a block
     * arrives.
     */
    private Xbg_ViewPagerD mViewPagerData=null;
    private RelativeLayout viewPagerLay=null;
    private ViewPager viewPager=null;
    private LinearLayout indent=null;
    private TextView title=null;
    /**
     * Guards against starting a second 3-second loop on each `updateUi` call; it is reset in
     * `onDestroyView` so the next rebuild starts the loop again.
     */
    private boolean hasHandlerBegin=false;
    /**
     * The category id from the fragment arguments; it is sent with every request, including
     * refreshes.
     */
    private int id=0;
    private Xbg_WangHong_Adapter xbg_wangHong_adapter=null;
    
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowManager wm=getActivity().getWindowManager();
        DisplayMetrics dm=new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);//获取屏幕大小
        mScreenW=dm.widthPixels;//获取屏幕宽度
        // The carousel height keeps a 1.46:1 width-to-height ratio; for example, a 1080-pixel-wide
        // screen gives (int)(1080/1.46) = 739.
        headImgH=(int)(mScreenW/1.46f);//计算ViewPager的高度
        id=getArguments().getInt("ID");
        // The request is sent before any view exists; the reply's `updateUi` call still goes
        // through the `isDestory` check.
        getData(id);
    }
    
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated without attaching it, because the fragment system attaches what
        // this method returns.
        View lay=inflater.inflate(R.layout.xbg_wang_hong,null,false);

        swipeRefreshLayout=(SwipeRefreshLayout)lay.findViewById(R.id.swipeLayout);
        swipeRefreshLayout.setOnRefreshListener(onRefreshListener);


        mGridView=(GridViewWithHeaderAndFooter)lay.findViewById(R.id.xingbagua_wanghong_hg_view);
        // The header must be added before `setAdapter`, because `createHeader` also sets up the
        // carousel fields that `updateUi` uses.
        mGridView.addHeaderView(createHeader());
        // The adapter shares the same list object, so later clears and `addAll` calls show up
        // after `notifyDataSetChanged` without making a new adapter.
        xbg_wangHong_adapter=new Xbg_WangHong_Adapter(this,wangHongDataList);
        mGridView.setAdapter(xbg_wangHong_adapter);

        mGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Image loads on the inherited `requestManager` are paused during a fling and
                // resumed when scrolling stops, so images are not fetched for cells that only pass
                // through.
                if(scrollState==SCROLL_STATE_IDLE){//滚动停止
                    requestManager.resumeRequests();
                }else{//滚动中
                    requestManager.pauseRequests();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}
        });
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent=new Intent();
                // The id is sent as a String (the int plus ""), while `NAME` is passed through as
                // it is.
                intent.putExtra("ID",wangHongDataList.get(position).id+"");
                intent.putExtra("NAME",wangHongDataList.get(position).name);
                intent.setClass(getActivity(),XingBaGuaWangHongInfoActivity.class);
                getActivity().startActivity(intent);
            }
        });
        // This is cleared here because a fragment brought back from the back stack makes a new
        // view after `onDestroyView` had set it.
        isDestory=false;
        return lay;
    }
    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds the carousel from any data already stored, which covers a reply that arrived
        // before the view existed and a view that was recreated.
        updateUi();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        isDestory=true;
        //停止轮播，界面重建后onResume再开始
        timeHandler.removeMessages(1);
        // Together with `removeMessages`, this lets the next `updateUi` start exactly one new
        // loop.
        hasHandlerBegin=false;
    }
    //更新UI
    private void updateUi(){
        // Rebuilds the carousel from scratch on each call: old pages and dots are cleared, and the
        // header stays hidden unless there is at least one item.
        if(!isDestory) {
            mImageViewList.clear();
            mDotList.clear();
            indent.removeAllViews();
            viewPagerLay.setVisibility(View.GONE);
            if(mViewPagerData!=null) {
                // An empty carousel block leaves the header hidden, but the grid is still
                // refreshed at the end.
                if(mViewPagerData.data.size()>0){
                    viewPagerLay.setVisibility(View.VISIBLE);
                }
                for (int i = 0; i < mViewPagerData.data.size(); i++) {
                    final Xbg_ViewPagerD.Item data=mViewPagerData.data.get(i);
                    ImageView iv = new ImageView(getContext());
                    iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    //加载图片
                    requestManager
                            .load(mViewPagerData.data.get(i).img_url)
                            .placeholder(R.drawable.default_img0)
                            .error(R.drawable.default_img0)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .crossFade()
                            .into(iv);
                    // A click handler is added only when a link is given, so a page without a link
                    // does nothing when tapped.
                    if(data.content_url!=null&&!data.content_url.equals("")){
                        iv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(getActivity(), NewsActivity.class);
                                intent.putExtra("NEWSURL", data.content_url);
                                intent.putExtra("ID",data.id);
                                startActivity(intent);
                            }
                        });
                    }
                    mImageViewList.add(iv);
                    // Dots are made only when there are two or more pages. Each dot after the
                    // first gets 15dp of left padding, and the first dot starts selected to match
                    // page 0.
                    if(mViewPagerData.data.size()>1){
                        ImageView div=new ImageView(getActivity());
                        div.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
                        if(i!=0) {
                            div.setPadding(com.ys.tools.T.dip2px(getActivity(),15)
                                    ,0,0,0);
                        }
                        mDotList.add(div);
                        if(i==0) mDotList.get(i).setImageResource(R.drawable.indent_chose);
                        else mDotList.get(i).setImageResource(R.drawable.indent_nochose);
                        indent.addView(div);
                    }
                }
                // The title is set for page 0 because `onPageSelected` does not fire for the first
                // page shown.
                if(mViewPagerData.data.size()>0){
                    title.setText(mViewPagerData.data.get(0).title);
                }
                // A new adapter built on the refilled list makes the pager drop its old pages and
                // show the new ones.
                viewPager.setAdapter(new ViewPagerAdapter(mImageViewList));
                viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageSelected(int position) {
                        title.setText(mViewPagerData.data.get(position).title);
                        setImageBackground(position);
                    }
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
                    @Override
                    public void onPageScrollStateChanged(int state) {}
                });
                // See `onTouchListener`: dragging the carousel turns off pull-to-refresh until the
                // finger is lifted.
                viewPager.setOnTouchListener(onTouchListener);

                // The loop starts only when there is at least one page and no loop is running.
                if(!hasHandlerBegin&&(mImageViewList!=null&&mImageViewList.size()>0)){
                    timeHandler.sendEmptyMessageDelayed(1,3000);
                    hasHandlerBegin=true;
                }
            }
            // This runs even when no carousel data exists, so a refresh that only clears the grid
            // list still updates the grid.
            xbg_wangHong_adapter.notifyDataSetChanged();
        }
    }
    //依据index设置图标背景
    private void setImageBackground(int selectItemsIndex) {
        // Marks only the dot at the given index as selected; an index past the end leaves every
        // dot unselected.
        for (int i = 0; i < mDotList.size(); i++) {
            if (i == selectItemsIndex) {
                mDotList.get(i).setImageResource(R.drawable.indent_chose);
            } else {
                mDotList.get(i).setImageResource(R.drawable.indent_nochose);
            }
        }
    }

    /**
     * Serves the prebuilt image views directly: each page view is its own key object, which is why
     * `isViewFromObject` compares by identity.
     */
    private class ViewPagerAdapter extends PagerAdapter{
        private ArrayList<ImageView> viewList;
        public ViewPagerAdapter(ArrayList<ImageView> viewList){
            this.viewList=viewList;
        }
        @Override
        public int getCount(){
            return viewList.size();
        }
        @Override
        public boolean isViewFromObject(View view, Object object){
            return view==object;
        }
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View)object);
        }
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The same `ImageView` instance is added again each time a page is created;
            // `destroyItem` has removed it from the container before that happens.
            container.addView(viewList.get(position));
            return viewList.get(position);
        }
    }
    //创建头
    private View createHeader(){
        /** 3个类型 */
        ImageView[] imageViewArr=new ImageView[3];
        // One shared listener tells the three header images apart by view id, and each image opens
        // its own activity.
        View.OnClickListener onClickListener=new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()){
                    case R.id.imageView0:
                        Intent intent=new Intent();
                        intent.setClass(getActivity(),XingBaGuaWangHongTypeActivity.class);
                        startActivity(intent);
                        break;
                    case R.id.imageView1:
                        intent=new Intent();
                        intent.setClass(getActivity(),XingBaGuaWnagHongRankActivity.class);
                        startActivity(intent);
                        break;
                    case R.id.imageView2:
                        intent=new Intent();
                        intent.setClass(getActivity(),XingBaGuaWangHongSpecialActivity.class);
                        startActivity(intent);
                        break;
                }
            }
        };
        View header = LayoutInflater.from(getActivity()).inflate(R.layout.xbg_wang_hong_header, null);
        viewPagerLay=(RelativeLayout) header.findViewById(R.id.xbgwanghong_header_viewPagerLay);
        // The carousel area starts hidden and its size is fixed to screen width by `headImgH`;
        // `updateUi` shows it once there is data.
        viewPagerLay.setVisibility(View.GONE);
        viewPagerLay.setLayoutParams(new LinearLayout.LayoutParams(mScreenW,headImgH));
        viewPager=(ViewPager) header.findViewById(R.id.xbgwanghong_header_pager);
        indent=(LinearLayout) header.findViewById(R.id.xbgwanghong_header_indicator);
        title=(TextView) header.findViewById(R.id.xbgwanghong_header_title);
        imageViewArr[0]=(ImageView)header.findViewById(R.id.imageView0);
        imageViewArr[0].setOnClickListener(onClickListener);
        imageViewArr[1]=(ImageView)header.findViewById(R.id.imageView1);
        imageViewArr[1].setOnClickListener(onClickListener);
        imageViewArr[2]=(ImageView)header.findViewById(R.id.imageView2);
        imageViewArr[2].setOnClickListener(onClickListener);
        return header;
    }
    //滑动事件，为了不与ViewPager触摸事件冲突
    private View.OnTouchListener onTouchListener=new View.OnTouchListener() {
        // Turns off the refresh gesture while the carousel is being dragged and turns it back on
        // when the touch ends or is cancelled. It returns false so the pager still gets every
        // event and can swipe.
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()){
                case MotionEvent.ACTION_MOVE:
                    swipeRefreshLayout.setEnabled(false);
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    swipeRefreshLayout.setEnabled(true);
                    break;
            }
            return false;
        }
    };
    //轮播Handler
    private Handler timeHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 1:
                    // The message is posted again only while the pager exists; otherwise the loop
                    // stops until `updateUi` starts it again.
                    if(viewPager!=null) {
                        int page=viewPager.getCurrentItem() + 1;
                        // Wraps back to the first page after the last one; for example, with 3
                        // pages at index 2 the next page is 3, which is not less than 3, so it
                        // goes to 0.
                        if (page >= mImageViewList.size())
                            viewPager.setCurrentItem(0, true);
                        else
                            viewPager.setCurrentItem(page, true);
                        //每3秒运行一次
                        sendEmptyMessageDelayed(1, 3000);
                    }
                    break;
                default:
                    break;
            }
        }
    };



    
    
    //刷新监听器
    private SwipeRefreshLayout.OnRefreshListener onRefreshListener =new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // The grid is emptied at once so it shows blank while the new request runs; the reply
            // then refills it.
            wangHongDataList.clear();
            xbg_wangHong_adapter.notifyDataSetChanged();
            getData(id);
        }
    };
    //数据
    private ArrayList<Xbg_WangHongD.Item> wangHongDataList=new ArrayList<Xbg_WangHongD.Item>();
    //Handler
    private Handler handler=new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // The spinner stops on every reply, whatever the outcome, so a failed request does not
            // leave it spinning.
            if(swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(false);
            }
            // Only a successful response is handled; any other result stops the spinner and
            // changes nothing.
            switch (msg.arg1){
                case HttpConst.ACTION_SUCCESS:
                        String str=msg.obj.toString();
                        if(str!=null){
                            try {
                                JSONObject jsonObject=new JSONObject(str);
                                // A JSON error or a non-success code leaves the current list and
                                // carousel unchanged.
                                if(jsonObject.getInt("code")==ServerCode.SUCCESS){
                                    GsonBuilder gsonb = new GsonBuilder();
                                    // `TypeResultDeserializer` turns each entry of `data` into a
                                    // concrete `JsType` subclass, and the `instanceof` checks
                                    // below rely on that.
                                    gsonb.registerTypeAdapter(XbgD.class, new TypeResultDeserializer());
                                    gsonb.serializeNulls();
                                    Gson gson=gsonb.create();
                                    XbgD data=gson.fromJson(str,XbgD.class);
                                    List<JsType> dataList=data.data;
                                    //每次回复都是整页，替换原有的，首次加载与下拉刷新的回复都到时不重复
                                    wangHongDataList.clear();
                                    for(JsType item:dataList){

                                        // If a reply holds several carousel blocks, the last one
                                        // wins. Grid blocks are appended in reply order, and
                                        // blocks with a null `data` are skipped.
                                        if(item instanceof Xbg_ViewPagerD){
                                            mViewPagerData=(Xbg_ViewPagerD)item;
                                        }else if(item instanceof Xbg_WangHongD){
                                            Xbg_WangHongD xbg_wangHongD=(Xbg_WangHongD)item;
                                            if(xbg_wangHongD.data!=null){
                                                wangHongDataList.addAll(xbg_wangHongD.data);
                                            }
                                        }
                                    }
                                    // Pushes both the new carousel and the refilled grid list to
                                    // the screen, unless the view is already gone.
                                    updateUi();
                                }
                            } catch (JSONException e) {
                                Log.e("ZVEZDA","解析网红数据异常---------------->"+e.toString());
                            }
                        }

                    break;
            }
            return false;
        }
    });
    //获取数据
    private void getData(int id){
        // `id` is always sent; `uid` and `userToken` are added only when a user is logged in.
        ParamBody paramBody=new ParamBody();
        paramBody.addGetParam("id",id);
        if(JsApp.isLogin()){
            paramBody.addGetParam("uid",JsApp.loginD.data.uid);
            paramBody.addGetParam("userToken",JsApp.loginD.data.user_token);
        }
        // The reply comes back as a message to `handler`, with the outcome in `arg1` and the body
        // in `obj`.
        OkHttpUtils.getInstance().getParamBody(handler,id,U.XBGLIST,paramBody);
    }
}
