/*
 * Shows the user's collected GIFs in a grid with pull-to-refresh and load-more when the last cell
 * is reached. Requests carry the page number and the uid and token from JsApp.loginD; the handler
 * parses the reply with Gson, appends items through upUi and advances pageIndex. The cell image
 * size is computed once in onCreateView from the screen width, and the inner GifAdapter applies it
 * to each newly inflated cell. Each item's isPlay flag decides whether its GIF animates: tapping
 * an image toggles it, clears it on every other item and rebinds the grid.
 */
package com.ys.js;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.ys.data.SZSCD;
import com.ys.http.HttpConst;
import com.ys.http.OkHttpUtils;
import com.ys.http.ParamBody;
import com.ys.tools.T;
import com.ys.url.ServerCode;
import com.ys.url.U;

import java.util.ArrayList;

/** 我 --> 收藏  gif **/
public class WoCollectFrgment1 extends UMengFragment{
    /**
     * Cell image size in pixels, derived from the screen width in onCreateView and read by
     * GifAdapter when it inflates a cell.
     */
    private int headBgW = 0;
    private int headBgH = 0;
    /**
     * Glide manager bound to this fragment; GifAdapter loads every image through it.
     */
    public RequestManager requestManager = null;
    private SwipeRefreshLayout swipeRefreshLayout = null;
    private GridView gridView = null;
    private GifAdapter gifAdapter = null;
    /**
     * True while a load-more request is pending and cleared by the handler on any reply; this grid
     * has no footer, so the flag only blocks repeated requests.
     */
    private boolean isAddFootView = false;
    /**
     * Next page to request: starts at 1, goes up by one per successful reply and resets to 1 on
     * refresh.
     */
    private int pageIndex = 1;
    private int scrolledX = 0;
    private int scrolledY = 0;
    /**
     * Passed to GifAdapter as its dataList, so items added here and isPlay changes made in the
     * adapter act on the same objects.
     */
    private ArrayList<SZSCD.Item> szscdData = new ArrayList<SZSCD.Item>();
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            if(getActivity() == null){
                return false; //界面已关闭
            }
            if(swipeRefreshLayout.isRefreshing()){
                swipeRefreshLayout.setRefreshing(false);
            }

            // Restores the grid scroll offset saved when load-more started.
            if(isAddFootView){
                isAddFootView = false;
                gridView.scrollTo(scrolledX, scrolledY);
            }

            switch (message.arg1){
                case HttpConst.ACTION_SUCCESS:
                    String jsonStr = message.obj.toString();
                    Gson gson = new Gson();
                    SZSCD szscd;
                    try{
                        szscd= gson.fromJson(jsonStr,SZSCD.class);
                    }catch(JsonSyntaxException e){
                        break; //返回的不是JSON
                    }
                    // Only a success code appends and moves to the next page; other codes and
                    // non-JSON replies leave pageIndex as it is.
                    if(szscd.code == ServerCode.SUCCESS){
                        upUi(szscd);
                        if(swipeRefreshLayout.isRefreshing()){
                            swipeRefreshLayout.setRefreshing(false);
                        }
                        pageIndex++; // 数据请求成功，页码加 1
                    }
                    break;
                case HttpConst.ACTION_FAIL:
                    Toast.makeText(getActivity(), R.string.getDataFail,Toast.LENGTH_SHORT).show();
                    break;
            }
            return false;
        }
    });

    private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView absListView, int state) {
            switch (state) {
                case SCROLL_STATE_IDLE:{ //屏幕静止时
                    // With no footer, getCount is just the item count: with 20 items this fires
                    // when position 19 is the last visible.
                    if (absListView.getLastVisiblePosition() == (absListView.getCount() - 1) ) {  //滑动到最后一条时加载更多数据
                        if(!isAddFootView){
                            isAddFootView = true;
                            // Unlike the list screens, the request is sent at once with no delay
                            // or footer.
                            requestData();
                        }
                        scrolledX = gridView.getScrollX();
                        scrolledY = gridView.getScrollY();
                    }
                }
                break;
            }
        }

        @Override
        public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        }
    };

    private SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // Clearing also drops every isPlay flag, since the items themselves are discarded.
            szscdData.clear();
            gifAdapter.notifyDataSetChanged();
            pageIndex = 1;
            requestData();
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,@Nullable ViewGroup container,@Nullable Bundle savedInstanceState){
        Activity context= getActivity();
        WindowManager windowManager = context.getWindowManager();
        DisplayMetrics outMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(outMetrics);
        int screenW = outMetrics.widthPixels;//获取屏幕宽度
        int layoutEachsideW = T.dip2px(getActivity(),9.0f);
        // The usable width is split between two cells: for example 1080 px wide with 27 px of
        // spacing gives (1080 - 27) / 2 = 526 by integer division, and 526 / 1.312 truncates to a
        // height of 400.
        headBgW = (screenW - layoutEachsideW)/2;
        headBgH = (int)(headBgW/1.312f);

        requestManager = Glide.with(this);
        View view = inflater.inflate(R.layout.wo_collect_fragment_layout1,container,false);
        swipeRefreshLayout = (SwipeRefreshLayout)view.findViewById(R.id.swipeLayout);
        swipeRefreshLayout.setOnRefreshListener(onRefreshListener);
        // The adapter takes its inflater from the fragment's activity when it is constructed, so
        // it is built here, once the fragment is attached.
        gifAdapter = new GifAdapter(this,szscdData);
        gridView = (GridView)view.findViewById(R.id.gridView);
        gridView.setAdapter(gifAdapter);
        gridView.setOnScrollListener(onScrollListener);
        requestData();
        return view;
    }

    /**数据更新**/
    public void upUi(SZSCD szscd){
        // Appends in server order; items already in the list keep their place and their isPlay
        // flags.
        for(int i=0;i<szscd.data.size();i++){
            SZSCD.Item item = szscd.data.get(i);
            szscdData.add(item);
        }
        gifAdapter.notifyDataSetChanged();
    }

    /** 获取收藏gif 信息 **/
    private void requestData(){
        ParamBody paramPart = new ParamBody();
        paramPart.addGetParam("p",pageIndex);
        paramPart.addGetParam("uid",JsApp.loginD.data.uid);
        paramPart.addGetParam("userToken",JsApp.loginD.data.user_token);
        OkHttpUtils.getInstance().getParamBody(handler,U.SCGIF,paramPart);
    }

    /** 收藏gif item **/
    private class ViewHolder{
        /**
         * Views of one cell, found once at inflation and kept on the view's tag so that recycled
         * cells skip findViewById.
         */
        private ImageView imageView = null;
        private ImageView gifIconView = null;
        private TextView titleView = null;
        private TextView fromView = null;
        private TextView typeView = null;
        private TextView numView = null;
    }

    private class GifAdapter extends BaseAdapter{
        private LayoutInflater layoutInflater = null;
        private ArrayList<SZSCD.Item> dataList = null;
        private WoCollectFrgment1 fragment = null;
        /**
         * Keeps the fragment to reach its requestManager, and keeps the list by reference so the
         * adapter sees every change the fragment makes.
         */
        public GifAdapter(WoCollectFrgment1 fragment,ArrayList<SZSCD.Item> dataList){
            layoutInflater = LayoutInflater.from(fragment.getActivity());
            this.dataList = dataList;
            this.fragment = fragment;
        }

        @Override
        public int getCount() {
            // A null list counts as empty.
            return dataList == null?0:dataList.size();
        }

        @Override
        public SZSCD.Item getItem(int position) {
            return dataList == null?null:dataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            // data and holder are final so the Glide target and the click listener below can use
            // them.
            final SZSCD.Item data = getItem(position);
            final ViewHolder holder;
            // Only freshly inflated cells get the computed width and height; recycled cells keep
            // the size set when they were first made.
            if(view ==null){
                holder = new ViewHolder();
                view = layoutInflater.inflate(R.layout.collect_gif_item,null);
                holder.imageView = (ImageView)view.findViewById(R.id.mingXingNewsHeadView);
                ViewGroup.LayoutParams layoutParams = holder.imageView.getLayoutParams();
                layoutParams.width = headBgW;
                layoutParams.height = headBgH;
                holder.imageView.setLayoutParams(layoutParams);
                holder.gifIconView = (ImageView)view.findViewById(R.id.gifIconView);
                holder.titleView = (TextView)view.findViewById(R.id.mingXingNewsTitleView);
                holder.fromView = (TextView)view.findViewById(R.id.mingXingNewsFromView);
                holder.typeView = (TextView)view.findViewById(R.id.mingXingNewsTypeView);
                holder.numView = (TextView)view.findViewById(R.id.mingXingCollectView);
                view.setTag(holder);
            }else{
                holder = (ViewHolder) view.getTag();
            }
            // 复用的item也要刷新文字
            holder.titleView.setText(data.title);
            holder.fromView.setText(data.publisher);
            holder.numView.setText(""+data.view);
            holder.typeView.setText(data.cat_name);

            // The play icon is shown on every bind and is hidden only once the drawable of an item
            // marked to play is ready.
            holder.gifIconView.setVisibility(View.VISIBLE);
            // 加载绑在格子的图上，格子复用时先前的加载随之取消
            fragment.requestManager.load(data.gif)
                    .placeholder(R.drawable.default_img0)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .crossFade()
                    .into(new GlideDrawableImageViewTarget(holder.imageView) {
                              @Override
                              public void onResourceReady(GlideDrawable glideDrawable, GlideAnimation<? super GlideDrawable> glideAnimation) {
                                  holder.imageView.setImageDrawable(glideDrawable);
                                  if(data.isPlay){
                                      holder.gifIconView.setVisibility(View.INVISIBLE);
                                      glideDrawable.start();
                                  }
                              }
                          });

            // A new listener is set on each bind so it refers to the item now shown in the
            // recycled cell.
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Toggles this item; turning it on also clears the flag on every other item in
                    // the list.
                    data.isPlay = !data.isPlay;
                    if(data.isPlay){//现在正在播放  ， 关闭其他gif播放
                        for(SZSCD.Item tempData: dataList){
                            if(data == tempData){
                                continue;
                            }else{
                                tempData.isPlay = false;
                            }
                        }
                    }
                    // Rebinding every cell reloads each image, so the target above starts the
                    // chosen GIF and leaves the others with their icon shown.
                    notifyDataSetChanged();
                }
            });
            return view;
        }
    }
}
