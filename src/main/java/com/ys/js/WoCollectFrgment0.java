/*
 * Shows the user's collected items of the combined category as a paged list with pull-to-refresh
 * and load-more at the bottom. Each page is requested with the page number plus the uid and token
 * from JsApp.loginD. The reply comes back to the handler, which parses it with Gson, appends its
 * items to szscdData and advances pageIndex. Pull-to-refresh clears the list and restarts from
 * page 1, while reaching the end of the list shows the footer and asks for the next page after a
 * 700 ms delay. isAddFootView blocks a second load-more until the handler has received a reply,
 * and tapping a row opens NewsActivity with that item's link and id.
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
import com.google.gson.JsonSyntaxException;
import com.ys.adapter.CollectAdapter;
import com.ys.data.SZSCD;
import com.ys.http.HttpConst;
import com.ys.http.OkHttpUtils;
import com.ys.http.ParamBody;
import com.ys.url.ServerCode;
import com.ys.url.U;

import java.util.ArrayList;

/** 我 --> 收藏  综合 **/
public class WoCollectFrgment0 extends XingBaGuaBaseFragment {
    /**
     * Backing list shared with the adapter; it is only appended to in upUi and cleared on refresh,
     * and each change is followed by notifyDataSetChanged.
     */
    private ArrayList<SZSCD.Item> szscdData = new ArrayList<SZSCD.Item>();
    private SwipeRefreshLayout swipeRefreshLayout = null;
    private View footView = null;
    /**
     * True while a load-more request is pending; set by the scroll listener and cleared by the
     * handler on any reply, success or failure, so a failed page can be asked for again by
     * scrolling to the end.
     */
    private boolean isAddFootView = false;
    private CollectAdapter collectAdapter = null;
    /**
     * Next page to request: starts at 1, rises by one per successful reply (1 becomes 2 after the
     * first page) and is reset to 1 on refresh.
     */
    private int pageIndex = 1;
    /**
     * Scroll offsets saved when load-more starts and restored by the handler once the reply
     * arrives and the footer is hidden.
     */
    private int scrolledX = 0;
    private int scrolledY = 0;
    private ListView listView = null;
    private Handler handler = new Handler(new Handler.Callback() {
        public boolean handleMessage(Message message) {
            if(getActivity() == null){
                return false; //界面已关闭
            }
            if(swipeRefreshLayout.isRefreshing()){
                swipeRefreshLayout.setRefreshing(false);
            }

            // Done before the result is examined, so the footer is hidden even when the reply is a
            // failure or not JSON.
            if(isAddFootView){
                isAddFootView = false;
                footView.setVisibility(View.GONE);
                listView.scrollTo(scrolledX, scrolledY);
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
                    // Only a success code adds items and moves to the next page; any other code
                    // leaves both the list and pageIndex unchanged.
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
                    // getCount includes the footer, so with 10 items the count is 11 and this
                    // fires when position 10, the footer, is the last visible.
                    if (absListView.getLastVisiblePosition() == (absListView.getCount() - 1) ) {  //滑动到最后一条时加载更多数据
                        if(!isAddFootView){
                            isAddFootView = true;
                            footView.setVisibility(View.VISIBLE);
                            listView.setSelection(szscdData.size()); //list的指向移动到底部加载提示
                            // The request waits 700 ms so the footer is seen first; the flag set
                            // above blocks repeat triggers during that time.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    requestData();
                                    handler.removeCallbacks(this);
                                }
                            },700);
                        }
                        scrolledX = listView.getScrollX();
                        scrolledY = listView.getScrollY();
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
            // Clearing before the request means the first reply after a refresh rebuilds the list
            // from page 1 instead of appending to the old rows.
            szscdData.clear();
            collectAdapter.notifyDataSetChanged();
            pageIndex = 1;
            requestData();
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,@Nullable ViewGroup container,@Nullable Bundle savedInstanceState){
        // requestManager belongs to the base class; it is set here before the adapter is built and
        // given this fragment.
        requestManager = Glide.with(this);
        View view = inflater.inflate(R.layout.wo_collect_fragment_layout0,container,false);
        swipeRefreshLayout = (SwipeRefreshLayout)view.findViewById(R.id.swipeLayout);
        swipeRefreshLayout.setOnRefreshListener(onRefreshListener);

        collectAdapter = new CollectAdapter(this,szscdData);
        listView = (ListView)view.findViewById(R.id.listView);
        FrameLayout footLayout = new FrameLayout(getActivity());
        footView = LayoutInflater.from(getActivity()).inflate(R.layout.list_foot_layout,null);
        footView.setVisibility(View.GONE);
        footLayout.addView(footView);
        // The footer sits inside a FrameLayout wrapper, so footView can be switched to GONE while
        // the wrapper stays in the list.
        listView.addFooterView(footLayout);
        listView.setAdapter(collectAdapter);
        listView.setOnScrollListener(onScrollListener);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // With 10 items the footer is at position 10, which equals the size and is
                // ignored.
                if(position >= szscdData.size()){
                    return; // 点击的是底部加载提示
                }
                SZSCD.Item dataItem = szscdData.get(position);
                Intent intent = new Intent();
                intent.setClass(getContext(),NewsActivity.class);
                intent.putExtra("NEWSURL",dataItem.link);
                // The id is passed as a string by joining it to an empty string.
                intent.putExtra("ID",""+dataItem.id);
                startActivity(intent);
            }
        });
        // The first page is requested as soon as the view and listeners exist.
        requestData();
        return view;
    }

    /**
     * Appends one reply's items to the end in the order the server sent them, then refreshes the
     * list once.
     */
    public void upUi(SZSCD szscd){
        for(int i=0;i<szscd.data.size();i++){
            SZSCD.Item item = szscd.data.get(i);
            szscdData.add(item);
        }
        collectAdapter.notifyDataSetChanged();
    }

    /** 获取收藏综合信息 **/
    private void requestData(){
        ParamBody paramPart = new ParamBody();
        paramPart.addGetParam("p",pageIndex);
        paramPart.addGetParam("uid",JsApp.loginD.data.uid);
        paramPart.addGetParam("userToken",JsApp.loginD.data.user_token);
        OkHttpUtils.getInstance().getParamBody(handler,U.SCTP,paramPart);
    }
}
