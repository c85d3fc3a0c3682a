/*
 * Shows a paged list of the items returned by U.WO_FA_BU, with a back button, pull-to-refresh and
 * load-more at the bottom. requestData sends the page number plus the uid and token from
 * JsApp.loginD. The handler parses the reply into DttsD, appends its items, hides the tip text and
 * advances pageIndex. Scrolling to the footer shows it and asks for the next page after 700 ms,
 * with isAddFootView blocking repeats until a reply arrives. Tapping a row opens NewsActivity with
 * a detail URL built from the item's id.
 */
package com.ys.js;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.ys.data.DttsD;
import com.ys.http.HttpConst;
import com.ys.http.OkHttpUtils;
import com.ys.http.ParamBody;
import com.ys.url.ServerCode;
import com.ys.url.U;

import java.util.ArrayList;

public class WoFaBuActivity extends UMengActivity {
    private TextView tipView = null;
    /**
     * Next page to request: 1 after creation or refresh, plus one per successful reply.
     */
    private int pageIndex = 1;
    /**
     * Backing list for FaBuInfoAdapter, appended per page and cleared on refresh.
     */
    private ArrayList<DttsD.Item> dataList = new ArrayList<DttsD.Item>();
    private FaBuInfoAdapter infoAdapter = null;
    private ListView listView = null;
    private View footView  = null;
    private SwipeRefreshLayout swipeRefreshLayout = null;
    /**
     * Set while a load-more is pending; the handler clears it on any reply and hides the footer at
     * the same time.
     */
    private boolean isAddFootView = false;
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()){
                case R.id.backView:
                    finish();
                    break;
            }
        }
    };

    private SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // The page is reset and the list cleared before the request, so the reply fills the
            // list from the first page.
            pageIndex = 1;
            dataList.clear();
            infoAdapter.notifyDataSetChanged();
            requestData();
        }
    };

    /**
     * Scroll offsets saved when load-more starts and restored once the reply arrives.
     */
    private int scrolledX = 0;
    private int scrolledY = 0;
    private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView absListView, int state) {
            switch (state) {
                case SCROLL_STATE_IDLE:{ //屏幕静止时
                    // getCount includes the footer, so with 10 rows the count is 11 and this fires
                    // when the footer at position 10 is the last visible.
                    if (absListView.getLastVisiblePosition() == (absListView.getCount() - 1) ) {  //滑动到最后一条时加载更多数据
                        if(!isAddFootView){
                            isAddFootView = true;
                            footView.setVisibility(View.VISIBLE);
                            listView.setSelection(dataList.size()); //list的指向移动到底部加载提示
                            // The delay lets the footer show before the fetch starts.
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

    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            // Both the refresh spinner and the footer are stopped on any reply, so a failed
            // request leaves neither showing.
            if(swipeRefreshLayout.isRefreshing()){
                swipeRefreshLayout.setRefreshing(false);
            }

            if(isAddFootView){
                isAddFootView = false;
                footView.setVisibility(View.GONE);
                listView.scrollTo(scrolledX, scrolledY);
            }
            switch (message.arg1){
                case HttpConst.ACTION_SUCCESS:
                    String jsonStr = message.obj.toString();
                    Gson gson = new Gson();
                    DttsD dttsD = gson.fromJson(jsonStr,DttsD.class);
                    if(dttsD.code ==ServerCode.SUCCESS){
                        // The tip view stays visible until the first successful reply and is not
                        // shown again on refresh or on a later failure.
                        tipView.setVisibility(View.GONE);
                        pageIndex++;
                        // addAll appends the page in server order after the rows already shown.
                        dataList.addAll(dttsD.data);
                        infoAdapter.notifyDataSetChanged();
                    }
                    break;
                case HttpConst.ACTION_FAIL:
                    Toast.makeText(WoFaBuActivity.this,R.string.getDataFail,Toast.LENGTH_SHORT).show();
                    break;
            }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wo_fabu_layout);
        ImageView backImageView = (ImageView)findViewById(R.id.backView);
        backImageView.setOnClickListener(onClickListener);

        ((TextView)findViewById(R.id.titleView)).setText("发布");
        tipView = (TextView)findViewById(R.id.tipView);

        infoAdapter = new FaBuInfoAdapter(this,dataList);
        swipeRefreshLayout = (SwipeRefreshLayout)findViewById(R.id.swipeLayout);
        swipeRefreshLayout.setOnRefreshListener(onRefreshListener);
        // The footer sits inside a FrameLayout wrapper, so footView can be switched to GONE while
        // the wrapper stays in the list.
        FrameLayout footLayout = new FrameLayout(this);
        footView = LayoutInflater.from(this).inflate(R.layout.list_foot_layout,null);
        footView.setVisibility(View.GONE);
        footLayout.addView(footView);

        listView = (ListView)findViewById(R.id.listView);
        listView.addFooterView(footLayout);
        listView.setAdapter(infoAdapter);
        listView.setOnScrollListener(onScrollListener);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // With 10 rows the footer is at position 10, which equals the size and is ignored.
                if(position >= dataList.size()){
                    return; // 点击的是底部加载提示
                }
                DttsD.Item dataItem = dataList.get(position);
                Intent intent = new Intent();
                intent.setClass(WoFaBuActivity.this,NewsActivity.class);
                // The detail URL is built from U.IP and the item's id rather than taken from the
                // item.
                String url = U.IP + "/broke/info?id="+dataItem.id;
                intent.putExtra("NEWSURL",url);
                intent.putExtra("ID",""+dataItem.id);
                // TID is passed as the int 2.
                intent.putExtra("TID",2);
                startActivity(intent);
            }
        });
        // The first page is requested once the views and listeners are set.
        requestData();
    }

    private void requestData(){
        ParamBody paramPart = new ParamBody();
        paramPart.addGetParam("p", pageIndex);
        paramPart.addGetParam("uid",JsApp.loginD.data.uid);
        paramPart.addGetParam("userToken",JsApp.loginD.data.user_token);
        OkHttpUtils.getInstance().getParamBody(handler,U.WO_FA_BU,paramPart);
    }
}
