/*
 * Shows a paged list with pull-to-refresh, fetched from the U.DTTS endpoint and filtered by a type
 * picked in a dialog. The user can open an item or go to a posting screen. requestData sends
 * pageIndex and type, and the reply comes back to handler as a GET_DATA message. There, a
 * successful parse appends items to dataList and moves pageIndex forward. A refresh, a type change
 * and a successful return from the posting screen all reset pageIndex to 1 and clear dataList
 * before requesting again. Reaching the bottom instead shows a footer and requests the next page
 * after a short delay.
 */
package com.ys.js;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.google.gson.Gson;
import com.ys.data.DttsD;
import com.ys.http.HttpConst;
import com.ys.http.OkHttpUtils;
import com.ys.http.ParamBody;
import com.ys.url.ServerCode;
import com.ys.url.U;

import java.util.ArrayList;

public class XingBaPiFrgment0 extends UMengFragment {

    private TextView typeView = null;

    private LinearLayout baoLiaoLayout = null;

    private RequestManager requestManager = null;

    /**
     * Next page number to request. It starts at 1 and rises only after a reply whose code is
     * ServerCode.SUCCESS, so a page that fails is requested again on the next bottom scroll.
     */
    private int pageIndex = 1;

    /**
     * Filter sent as the appraisal parameter; the dialog in openTypeLayout sets it to 0, 1 or 2.
     */
    private int type = 0;

    /**
     * Backing list shared with infoAdapter. It is cleared and appended in place, never replaced,
     * so the adapter keeps the same list and only needs notifyDataSetChanged.
     */
    private ArrayList<DttsD.Item> dataList = new ArrayList<DttsD.Item>();

    private FaBuInfoAdapter infoAdapter = null;

    private ListView listView = null;

    private View footView = null;

    private SwipeRefreshLayout swipeRefreshLayout = null;

    /**
     * The what code that marks the list reply; handler ignores messages with any other code.
     */
    private final int GET_DATA = 100;

    /**
     * True from the moment a bottom scroll shows the footer until the next GET_DATA reply is
     * handled; while it is set, further bottom scrolls do not queue another request.
     */
    private boolean isAddFootView = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter and the first page request start here, before any view exists; the adapter
        // is attached to the list later, in onCreateView.
        infoAdapter = new FaBuInfoAdapter(getActivity(), dataList);
        requestData();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        requestManager = Glide.with(this);
        View view = inflater.inflate(R.layout.xing_ba_pi_tab0, container, false);
        typeView = (TextView) view.findViewById(R.id.typeView);
        typeView.setOnClickListener(onClickListener);
        baoLiaoLayout = (LinearLayout) view.findViewById(R.id.baoLiaoLayout);
        baoLiaoLayout.setOnClickListener(onClickListener);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeLayout);
        swipeRefreshLayout.setOnRefreshListener(onRefreshListener);
        // Only footView inside this wrapper is shown or hidden, so the wrapper is added once as
        // the list's footer row and never removed.
        FrameLayout footLayout = new FrameLayout(getActivity());
        footView = LayoutInflater.from(getActivity()).inflate(R.layout.list_foot_layout, null);
        footView.setVisibility(View.GONE);
        footLayout.addView(footView);
        listView = (ListView) view.findViewById(R.id.listView);
        listView.addFooterView(footLayout);
        listView.setAdapter(infoAdapter);
        listView.setOnScrollListener(onScrollListener);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The footer row has no data item behind it
                if (position >= dataList.size()) {
                    return;
                }
                DttsD.Item item = dataList.get(position);
                Intent intent = new Intent();
                intent.setClass(getActivity(), NewsActivity.class);
                // Builds the detail page URL from the item id and passes the same id as a string
                // under ID, with TID set to 2, to NewsActivity.
                String url = U.IP + "/broke/info?id=" + item.id;
                intent.putExtra("NEWSURL", url);
                intent.putExtra("ID", "" + item.id);
                intent.putExtra("TID", 2);
                startActivity(intent);
            }
        });
        return view;
    }

    /**
     * Sends page and filter as p and appraisal, plus uid and userToken only when logged in. The
     * reply is handled on handler under GET_DATA.
     */
    private void requestData() {
        ParamBody paramBody = new ParamBody();
        paramBody.addGetParam("p", pageIndex);
        paramBody.addGetParam("appraisal", type);
        if (JsApp.isLogin()) {
            paramBody.addGetParam("uid", JsApp.loginD.data.uid);
            paramBody.addGetParam("userToken", JsApp.loginD.data.user_token);
        }
        OkHttpUtils.getInstance().getParamBody(handler, GET_DATA, U.DTTS, paramBody);
    }

    private SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // Going back to page 1 and clearing the list first means the reply rebuilds the list
            // instead of appending to the old items.
            pageIndex = 1;
            dataList.clear();
            infoAdapter.notifyDataSetChanged();
            requestData();
        }
    };

    /**
     * Scroll offsets saved when a bottom load starts; handler restores them once the reply is
     * handled.
     */
    private int scrolledX = 0;

    private int scrolledY = 0;

    private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            switch (scrollState) {
                case SCROLL_STATE_IDLE:
                    // getCount includes the footer row, so this holds only when the footer is in
                    // view. For example, with 20 items the count is 21 and the last visible
                    // position must be 20.
                    if (view.getLastVisiblePosition() == view.getCount() - 1) {
                        if (!isAddFootView) {
                            isAddFootView = true;
                            footView.setVisibility(View.VISIBLE);
                            // Position dataList.size() is the footer row, so selecting it brings
                            // the loading view on screen.
                            listView.setSelection(dataList.size());
                            // The request is sent 750 ms after the footer appears; isAddFootView
                            // stays set until the reply is handled.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    requestData();
                                    handler.removeCallbacks(this);
                                }
                            }, 750);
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

    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // the screen has closed
            if (getActivity() == null) {
                return false;
            }
            if (msg.what == GET_DATA) {
                // The spinner and footer are cleared before the result is checked, so neither
                // stays visible after a failure.
                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }
                if (isAddFootView) {
                    isAddFootView = false;
                    footView.setVisibility(View.GONE);
                    listView.scrollTo(scrolledX, scrolledY);
                }
                switch (msg.arg1) {
                    case HttpConst.ACTION_SUCCESS:
                        String str = msg.obj.toString();
                        Gson gson = new Gson();
                        DttsD dttsD = gson.fromJson(str, DttsD.class);
                        // A success code appends the page and moves pageIndex forward. Any other
                        // code beyond page 1 shows allLoadOver; on page 1 nothing is shown.
                        if (dttsD.code == ServerCode.SUCCESS) {
                            pageIndex++;
                            dataList.addAll(dttsD.data);
                            infoAdapter.notifyDataSetChanged();
                        } else {
                            if (pageIndex > 1) {
                                Toast.makeText(getActivity(), R.string.allLoadOver, Toast.LENGTH_SHORT).show();
                            }
                        }
                        break;
                    case HttpConst.ACTION_FAIL:
                        Toast.makeText(getActivity(), R.string.getDataFail, Toast.LENGTH_SHORT).show();
                        break;
                }
            }
            return false;
        }
    });

    /**
     * typeView opens the filter dialog. baoLiaoLayout opens the posting screen with request code
     * 100 when logged in, and otherwise opens the login screen without waiting for a result.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.typeView:
                    openTypeLayout();
                    break;
                case R.id.baoLiaoLayout:
                    if (JsApp.isLogin()) {
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), XingBaPiBaoLiaoActivity.class);
                        startActivityForResult(intent,100);
                    }else{
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), ThirdLoginActivity.class);
                        startActivity(intent);
                    }
                    break;
            }
        }
    };

    /**
     * Shows a fullscreen dialog with no title and three choices. Picking a type other than the
     * current one updates the label, resets page and list, and reloads. Picking the current type,
     * or tapping typeLayout, only dismisses the dialog.
     */
    private void openTypeLayout() {
        final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        alertDialog.show();
        alertDialog.getWindow().setContentView(R.layout.select_type_layout);
        LinearLayout typeLayout = (LinearLayout) alertDialog.findViewById(R.id.typeLayout);
        final TextView typeView0 = (TextView) alertDialog.findViewById(R.id.typeView0);
        final TextView typeView1 = (TextView) alertDialog.findViewById(R.id.typeView1);
        final TextView typeView2 = (TextView) alertDialog.findViewById(R.id.typeView2);
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.typeView0:
                        if (type != 0) {
                            typeView.setText(typeView0.getText().toString());
                            type = 0;
                            pageIndex = 1;
                            dataList.clear();
                            infoAdapter.notifyDataSetChanged();
                            requestData();
                        }
                        alertDialog.dismiss();
                        break;
                    case R.id.typeView1:
                        if (type != 1) {
                            typeView.setText(typeView1.getText().toString());
                            type = 1;
                            pageIndex = 1;
                            dataList.clear();
                            infoAdapter.notifyDataSetChanged();
                            requestData();
                        }
                        alertDialog.dismiss();
                        break;
                    case R.id.typeView2:
                        if (type != 2) {
                            typeView.setText(typeView2.getText().toString());
                            type = 2;
                            pageIndex = 1;
                            dataList.clear();
                            infoAdapter.notifyDataSetChanged();
                            requestData();
                        }
                        alertDialog.dismiss();
                        break;
                    case R.id.typeLayout:
                        alertDialog.dismiss();
                        break;
                }
            }
        };
        typeLayout.setOnClickListener(onClickListener);
        typeView0.setOnClickListener(onClickListener);
        typeView1.setOnClickListener(onClickListener);
        typeView2.setOnClickListener(onClickListener);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 100 matches the posting screen started from baoLiaoLayout. A RESULT_OK
        // return reloads from page 1 through the same path as pull-to-refresh, without showing the
        // refresh spinner.
        if(resultCode== Activity.RESULT_OK&&requestCode==100){
            onRefreshListener.onRefresh();
        }
    }
}
