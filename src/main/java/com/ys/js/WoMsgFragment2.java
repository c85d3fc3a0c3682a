/*
 * Shows a paged list of notices fetched from a server, with pull-to-refresh, load-more when
 * scrolled to the bottom, and a tip view for an empty page. requestData sends pageIndex with the
 * uid and token from JsApp.loginD through OkHttpUtils, and replies come back to handler. The
 * handler parses each reply into WoNoticeD, appends its items to dataList and advances pageIndex.
 * NoticeAdapter holds the same dataList by reference and renders the appended items after
 * notifyDataSetChanged.
 */
package com.ys.js;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.ys.data.WoNoticeD;
import com.ys.http.HttpConst;
import com.ys.http.OkHttpUtils;
import com.ys.http.ParamBody;
import com.ys.url.ServerCode;
import com.ys.url.U;

import java.util.ArrayList;

public class WoMsgFragment2 extends UMengFragment {

    /**
     * Backing list shared by reference with NoticeAdapter; the handler appends to it and a refresh
     * empties it.
     */
    private ArrayList<WoNoticeD.Item> dataList = new ArrayList<WoNoticeD.Item>();
    private NoticeAdapter noticeAdapter = null;
    private ListView listView = null;
    /**
     * One-based page number sent as "p". It advances only after a successful reply and resets to 1
     * on refresh.
     */
    private int pageIndex = 1;
    private View footView = null;
    private SwipeRefreshLayout swipeRefreshLayout = null;
    /**
     * True while the loading footer is shown and a load-more is pending. It stops further
     * load-mores until the next reply.
     */
    private boolean isAddFootView = false;
    /**
     * Visible only when the most recent successful page came back with no items.
     */
    private TextView tipView = null;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The first request starts in onCreate, before the list view exists.
        noticeAdapter = new NoticeAdapter(getActivity(),dataList);
        requestData();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wo_msg_layout2,container,false);
        tipView = (TextView) view.findViewById(R.id.tipView);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeLayout);
        swipeRefreshLayout.setOnRefreshListener(onRefreshListener);

        // The footer sits inside a FrameLayout so it can be hidden while the wrapper stays a
        // registered footer and is counted in getCount.
        FrameLayout footLayout = new FrameLayout(getActivity());
        footView = LayoutInflater.from(getActivity()).inflate(R.layout.list_foot_layout,null);
        footView.setVisibility(View.GONE);
        footLayout.addView(footView);
        listView = (ListView) view.findViewById(R.id.listView);
        listView.addFooterView(footLayout);
        listView.setAdapter(noticeAdapter);
        listView.setOnScrollListener(onScrollListener);

        return view;
    }

    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // A reply after detach finds getActivity() null and is dropped before any view is
            // touched.
            if(getActivity() == null) {
                return false; //界面已关闭
            }
            // msg.what is not checked, so every message is treated as a list reply. The spinner
            // and the footer are cleared whatever the outcome.
            if( swipeRefreshLayout.isRefreshing())
                swipeRefreshLayout.setRefreshing(false);
            if(isAddFootView) {
                isAddFootView = false;
                footView.setVisibility(View.GONE);
                listView.scrollTo(scrolledX,scrolledY);
            }
            switch (msg.arg1) {
                case HttpConst.ACTION_SUCCESS://获得数据
                    String str = msg.obj.toString();
                    Gson gson = new Gson();
                    WoNoticeD woNoticeD;
                    try {
                        woNoticeD = gson.fromJson(str,WoNoticeD.class);
                    } catch (JsonSyntaxException e) {
                        break; //返回的不是JSON
                    }
                    // On success the page is appended and pageIndex advances. tipView follows the
                    // size of the page just received, not of the whole list. Example: ten items on
                    // page 1 and then an empty page 2 leaves ten rows with the tip visible.
                    if(woNoticeD.code == ServerCode.SUCCESS) {
                        pageIndex++;
                        dataList.addAll(woNoticeD.data);
                        noticeAdapter.notifyDataSetChanged();
                        if(woNoticeD.data.size()>0) {
                            tipView.setVisibility(View.GONE);
                        } else {
                            tipView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // A non-success code is reported as allLoadOver and pageIndex stays, so
                        // the next bottom scroll requests the same page again.
                        Toast.makeText(getActivity(),R.string.allLoadOver,Toast.LENGTH_SHORT).show();
                    }
                    break;
                case HttpConst.ACTION_FAIL://获得数据失败
                    Toast.makeText(getActivity(),"获得数据失败",Toast.LENGTH_SHORT).show();
                    break;
            }
            return false;
        }
    });

    private SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // Restarts at page 1 with an empty list, so the reply rebuilds the list rather than
            // adding to it.
            pageIndex = 1;
            dataList.clear();
            noticeAdapter.notifyDataSetChanged();
            requestData();
        }
    };

    private int scrolledX = 0;//记住滚动位置
    private int scrolledY = 0;  //记住滚动位置
    private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            switch (scrollState) {
                case SCROLL_STATE_IDLE:
                    int lastItem = view.getLastVisiblePosition();
                    // getCount includes the footer, so the last position is the footer row. With
                    // 10 notices the match is lastItem == 10.
                    if(lastItem == view.getCount()-1){
                        if(!isAddFootView) {
                            isAddFootView = true;
                            footView.setVisibility(View.VISIBLE);
                            // Position dataList.size() is the footer, so this scrolls the loading
                            // footer into view before the request sent 700 ms later.
                            listView.setSelection(dataList.size());
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    requestData();
                                    handler.removeCallbacks(this);
                                }
                            },700);
                        }
                        // Saved offsets are restored by the handler after the reply.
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

    private void requestData() {
        ParamBody paramBody = new ParamBody();
        paramBody.addGetParam("p",pageIndex);
        paramBody.addGetParam("uid", JsApp.loginD.data.uid);
        paramBody.addGetParam("userToken",JsApp.loginD.data.user_token);
        // No what value is passed here, unlike WoMsgFragment1, and the handler does not look at
        // msg.what.
        OkHttpUtils.getInstance().getParamBody(handler,U.WO_NOTICE,paramBody);
    }



    private class NoticeAdapter extends BaseAdapter {
        private LayoutInflater layoutInflater = null;
        private ArrayList<WoNoticeD.Item> dataList = null;
        /**
         * The inflater comes from the context given in onCreate, so it must be built while the
         * fragment is attached.
         */
        public NoticeAdapter(Context context, ArrayList<WoNoticeD.Item> dataList) {
            layoutInflater = LayoutInflater.from(context);
            this.dataList = dataList;
        }

        @Override
        public int getCount() {
            return dataList==null?0:dataList.size();
        }

        @Override
        public WoNoticeD.Item getItem(int i) {
            return dataList==null?null:dataList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder = null;
            // A new row is inflated only when none is recycled, and its child views are cached in
            // a ViewHolder tag.
            if(view == null) {
                view = layoutInflater.inflate(R.layout.wo_notice_item,null);
                viewHolder = new ViewHolder();
                viewHolder.titleView = (TextView) view.findViewById(R.id.titleView);
                viewHolder.dateView = (TextView) view.findViewById(R.id.dateView);
                viewHolder.contentView = (TextView) view.findViewById(R.id.contentView);
                viewHolder.imageView = (ImageView) view.findViewById(R.id.imageView);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            WoNoticeD.Item item = getItem(i);
            viewHolder.titleView.setText(item.title);
            // addtime is shown exactly as received, with no conversion.
            viewHolder.dateView.setText(item.addtime);
            viewHolder.contentView.setText(item.content);
            // The image is loaded through Glide tied to this fragment and cropped by
            // GlideCircleTransform. The placeholder shows until it loads and covers any image a
            // recycled row was still showing.
            Glide.with(WoMsgFragment2.this).load(item.img).placeholder(R.drawable.wo_notice_icon).transform(new GlideCircleTransform(getContext())).into(viewHolder.imageView);
            return view;
        }
    }

    /**
     * Child views of one notice row, looked up once and reused through the row's tag.
     */
    private class ViewHolder {
        public TextView titleView;
        public TextView dateView;
        public TextView contentView;
        public ImageView imageView;
    }
}
