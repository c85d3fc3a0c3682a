/*
 * Shows one category's items as a paged pull-to-refresh list whose rows open NewsActivity on
 * click. onCreateView builds the list, reads the ID argument as the category and requests the
 * first page. requestData sends p and catid, plus uid and userToken when logged in. The reply
 * returns as a Message on handler, which parses it with Gson and appends rows through upUi.
 * Reaching the bottom shows a footer and requests the next page at once, while pull-to-refresh
 * clears the rows and starts over at page 1.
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
import com.bumptech.glide.RequestManager;
import com.google.gson.Gson;
import com.ys.adapter.CollectAdapter;
import com.ys.data.SZSCD;
import com.ys.http.HttpConst;
import com.ys.http.OkHttpUtils;
import com.ys.http.ParamBody;
import com.ys.url.ServerCode;
import com.ys.url.U;

import java.util.ArrayList;

public class XingBaGuaTypeFragment extends XingBaGuaBaseFragment {
    /**
     * Rows shared with collectAdapter; upUi appends to them and refresh clears them, each followed
     * by notifyDataSetChanged.
     */
    private ArrayList<SZSCD.Item> szscdData = new ArrayList<>();
    /**
     * Glide request manager tied to this fragment's lifecycle, created in onCreateView.
     */
    public RequestManager requestManager = null;
    private SwipeRefreshLayout swipeRefreshLayout = null;
    private View footView_2 = null;
    /**
     * True while a load-more request is pending; it stops further idle events at the bottom from
     * sending repeat requests and tells handler to hide the footer.
     */
    private boolean isAddFootView = false;
    private CollectAdapter collectAdapter = null;
    /**
     * Next page to request; advances only after a success code and is reset to 1 on refresh.
     */
    private int pageIndex = 1;
    private int scrolledX = 0;
    private int scrolledY = 0;
    private ListView listView = null;
    /**
     * Category id from the ID argument, sent as catid.
     */
    private int id = 0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        requestManager = Glide.with(this);
        View view = inflater.inflate(R.layout.wo_collect_fragment_layout0, container, false);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeLayout);
        swipeRefreshLayout.setOnRefreshListener(onRefreshListener);
        collectAdapter = new CollectAdapter(this, szscdData);
        listView = (ListView) view.findViewById(R.id.listView);
        FrameLayout footLayout = new FrameLayout(getActivity());
        footView_2 = LayoutInflater.from(getActivity()).inflate(R.layout.list_foot_layout, null);
        footView_2.setVisibility(View.GONE);
        footLayout.addView(footView_2);
        // The footer is added before setAdapter because on older Android versions a ListView
        // accepts footers only before its adapter is set.
        listView.addFooterView(footLayout);
        listView.setAdapter(collectAdapter);
        listView.setOnScrollListener(onScrollListener);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // the footer row has no data item behind it
                if (position >= szscdData.size()) {
                    return;
                }
                // There is no header row, so list positions map directly onto szscdData indexes.
                SZSCD.Item item = szscdData.get(position);
                Intent intent = new Intent();
                intent.setClass(getContext(), NewsActivity.class);
                intent.putExtra("NEWSURL", item.link);
                intent.putExtra("ID", item.id + "");
                startActivity(intent);
            }
        });
        id = getArguments().getInt("ID");
        requestData();
        return view;
    }

    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // A reply that arrives after the fragment has detached is dropped without touching any
            // views.
            if (getActivity() == null) {    //界面已关闭
                return false;
            }
            // Any reply, success or failure, ends the spinner and any pending load-more footer.
            if (swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(false);
            }
            if (isAddFootView) {
                isAddFootView = false;
                footView_2.setVisibility(View.GONE);
                listView.scrollTo(scrolledX, scrolledY);
            }
            switch (msg.arg1) {
                case HttpConst.ACTION_SUCCESS:
                    String str = msg.obj.toString();
                    Gson gson = new Gson();
                    // The whole body is mapped to SZSCD before its code is checked.
                    SZSCD data = gson.fromJson(str, SZSCD.class);
                    if (data.code == ServerCode.SUCCESS) {
                        upUi(data);
                        if(swipeRefreshLayout.isRefreshing()){
                            swipeRefreshLayout.setRefreshing(false);
                        }
                        // The page advances only on a success code, so a failed page is asked for
                        // again on the next bottom reach or refresh.
                        pageIndex++;
                    }
                    break;

                case HttpConst.ACTION_FAIL:
                    Toast.makeText(getActivity(), R.string.getDataFail, Toast.LENGTH_SHORT).show();
                    break;
            }
            return false;
        }
    });

    private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            switch (scrollState) {
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                    // getCount includes the footer, so this matches when the footer row is on
                    // screen; unlike the delayed load elsewhere, the request goes out immediately.
                    if (view.getLastVisiblePosition() == view.getCount() - 1) {//滑动到底部
                        if (!isAddFootView) {
                            isAddFootView = true;
                            footView_2.setVisibility(View.VISIBLE);
                            requestData();
                        }
                        scrolledX = listView.getScrollX();
                        scrolledY = listView.getScrollY();
                    }
                    break;
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        }
    };

    private SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // Rows are cleared and the adapter notified before page 1 is requested, so old rows
            // are not shown during the request.
            szscdData.clear();
            collectAdapter.notifyDataSetChanged();
            pageIndex = 1;
            requestData();
        }
    };

    /**
     * Appends the page's rows after the existing ones, so each page extends the list.
     */
    public void upUi(SZSCD data) {
        for (int i = 0; i < data.data.size(); i++) {
            szscdData.add(data.data.get(i));
        }
        collectAdapter.notifyDataSetChanged();
    }

    private void requestData() {
        ParamBody paramBody = new ParamBody();
        paramBody.addGetParam("p", pageIndex);
        paramBody.addGetParam("catid", id);
        if (JsApp.isLogin()) {
            paramBody.addGetParam("uid", JsApp.loginD.data.uid);
            paramBody.addGetParam("userToken", JsApp.loginD.data.user_token);
        }
        // Only the handler, the endpoint and the params are passed; the reply comes back on
        // handler.
        OkHttpUtils.getInstance().getParamBody(handler, U.XBG_TYPE_LIST, paramBody);
    }
}
