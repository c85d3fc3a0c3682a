/*
 * Shows a paged list of news items for one tag and lets the user open each item in NewsActivity. A
 * page request is sent when the view is created, again when the list settles at its last row, and
 * from page 1 when the user pulls to refresh. Every reply goes through one handler, which stops
 * the refresh spinner, hides the loading footer and then appends items. pageIndex advances only
 * after a successful page, and isAddFootView keeps a scroll from sending a second request while
 * one is still pending.
 */
package com.ys.js;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.ys.adapter.CollectAdapter;
import com.ys.data.SZSCD;
import com.ys.http.HttpConst;
import com.ys.http.OkHttpUtils;
import com.ys.http.ParamBody;
import com.ys.url.ServerCode;
import com.ys.url.U;

import java.util.ArrayList;

/**热点标签新闻*/
public class HotTagNewsFragment extends XingBaGuaBaseFragment {
    //存储抓取下来的新闻数据
    private ArrayList<SZSCD.Item> szscdData=new ArrayList<SZSCD.Item>();
    //刷新控件
    private SwipeRefreshLayout swipeRefreshLayout=null;
    //ListView加载的View
    private View footView=null;
    //判断是否添加了ListView加载的View
    private boolean isAddFootView=false;
    //适配器
    private CollectAdapter collectAdapter=null;
    //当前页序号
    private int pageIndex=1;
    //存储ListView的当前位置
    private int scrolledX=0;
    /**
     * Saved when a load-more starts and scrolled back to when its reply arrives.
     */
    private int scrolledY=0;
    //ListView控件
    private ListView listView=null;
    //分类id
    private String catid;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        requestManager= Glide.with(this);
        // Both the swipe layout and the list are looked up by id inside this layout, so it must
        // contain swipeLayout and listView.
        View view=inflater.inflate(R.layout.wo_collect_fragment_layout0,container,false);
        swipeRefreshLayout=(SwipeRefreshLayout)view.findViewById(R.id.swipeLayout);
        swipeRefreshLayout.setOnRefreshListener(onRefreshListener);//下拉刷新控件监听器
        collectAdapter = new CollectAdapter(this, szscdData);//适配器
        listView=(ListView)view.findViewById(R.id.listView);
        // The footer view sits inside a FrameLayout that stays attached to the list, so setting
        // footView to GONE hides the spinner without removing the footer row. As a result the
        // footer always counts in getCount.
        FrameLayout footLayout = new FrameLayout(getActivity());
        footView = LayoutInflater.from(getActivity()).inflate(R.layout.list_foot_layout, null);
        footView.setVisibility(View.GONE);//先隐藏起来
        footLayout.addView(footView);
        listView.addFooterView(footLayout);//添加尾布局
        listView.setAdapter(collectAdapter);
        listView.setOnScrollListener(onScrollListener);
        //点击监听器
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            public void onItemClick(AdapterView<?> adapterView,View view,int i,long l){
                // Positions match indexes in szscdData because the list has no header. A position
                // equal to the size is the footer row, so a tap there is ignored.
                if(i>=szscdData.size()){//尾布局没有数据
                    return;
                }
                SZSCD.Item item=szscdData.get(i);
                Intent intent=new Intent();
                intent.setClass(getContext(),NewsActivity.class);
                intent.putExtra("NEWSURL",item.link);
                intent.putExtra("ID",""+item.id);
                startActivity(intent);
            }
        });
        // Must run before requestData, because the request sends catid as tagid. This throws if
        // the fragment was created without arguments.
        catid=getArguments().getString("ID");
        requestData();
        return view;
    }

    /**更新UI*/
    public void upUi(SZSCD szscd){
        // Appends the new items after the existing ones. Items are not checked for duplicates, so
        // a page fetched twice shows twice.
        for(int i=0;i<szscd.data.size();i++){
            szscdData.add(szscd.data.get(i));
        }
        collectAdapter.notifyDataSetChanged();
    }

    /**请求数据*/
    private void requestData(){
        ParamBody paramBody=new ParamBody();
        // pageIndex is 1 on the first call and after a refresh, and goes up by one after each
        // successful page. For example, two successful loads leave it at 3, so the next bottom
        // scroll requests p=3.
        paramBody.addGetParam("p",pageIndex);
        paramBody.addGetParam("tagid",catid);
        // uid and userToken are sent only when login data is held, so anonymous users get the
        // plain tag list.
        if(JsApp.isLogin()){
            paramBody.addGetParam("uid",JsApp.loginD.data.uid);
            paramBody.addGetParam("userToken",JsApp.loginD.data.user_token);
        }
        OkHttpUtils.getInstance().getParamBody(handler,U.HOT_TAG_NEWS,paramBody);
    }

    //用于通知数据请求情况
    private Handler handler=new Handler(new Handler.Callback(){
        public boolean handleMessage(Message msg){
            // The reply can arrive after the fragment has left its activity. In that case all view
            // updates are skipped.
            if(getActivity()==null){//界面已关闭
                return false;
            }
            if(swipeRefreshLayout.isRefreshing()){
                swipeRefreshLayout.setRefreshing(false);
            }
            // A finished load-more clears the flag here, whether it succeeded or failed, so the
            // next bottom scroll can request again.
            if(isAddFootView==true){
                isAddFootView=false;
                footView.setVisibility(View.GONE);
                listView.scrollTo(scrolledX,scrolledY);
            }
            switch (msg.arg1){
                case HttpConst.ACTION_SUCCESS:{
                    final String jsonString=msg.obj.toString();
                    Gson gson=new Gson();
                    SZSCD szscd=gson.fromJson(jsonString,SZSCD.class);
                    // If the server code is not SUCCESS, nothing is appended and pageIndex is not
                    // advanced, so the same page is requested next time.
                    if(szscd.code==ServerCode.SUCCESS){
                        upUi(szscd);
                        if(swipeRefreshLayout.isRefreshing()){
                            swipeRefreshLayout.setRefreshing(false);
                        }
                        pageIndex++;//页序号加1
                    }
                    break;
                }
                case HttpConst.ACTION_FAIL:{
                    // On failure pageIndex stays the same, so scrolling to the bottom again
                    // retries the same page.
                    Toast.makeText(getActivity(),R.string.getDataFail,Toast.LENGTH_SHORT).show();
                    break;
                }
                default:{}
            }
            return false;
        }
    });

    //拉动监听器
    private AbsListView.OnScrollListener onScrollListener=new AbsListView.OnScrollListener(){
        public void onScrollStateChanged(AbsListView absListView, int scrollState) {
            switch(scrollState){
                case SCROLL_STATE_IDLE:{
                    // getCount includes the footer row, so this matches when the footer, the final
                    // row, is visible after scrolling stops.
                    if(absListView.getLastVisiblePosition()==absListView.getCount()-1){
                        // While a load-more is pending, the flag is true, so stopping at the
                        // bottom again sends no new request.
                        if(isAddFootView==false){//尚未显示尾布局
                            isAddFootView=true;
                            footView.setVisibility(View.VISIBLE);
                            requestData();
                        }
                        scrolledX=listView.getScrollX();//记录ListView当前位置
                        scrolledY=listView.getScrollY();
                    }
                    break;
                }
                default:{}
            }
        }

        public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        }
    };

    //下拉刷新监听器
    private SwipeRefreshLayout.OnRefreshListener onRefreshListener=new SwipeRefreshLayout.OnRefreshListener(){
        public void onRefresh(){
            // The list is cleared before the reply arrives, so it stays empty until page 1 comes
            // back or the request fails.
            szscdData.clear();
            collectAdapter.notifyDataSetChanged();
            pageIndex=1;
            requestData();
        }
    };
}
