/*
 * Shows a paged list of topics, each with a banner image, a title and a date line, and opens
 * NewsActivity for a tapped topic. requestData asks U.NET_STAR_NETTOPIC for page pageIndex and
 * tags the request with that number. handler appends a success reply whose tag matches and moves
 * pageIndex on. Reaching the bottom while idle shows a footer and loads the next page, and
 * isAddFootView keeps a second bottom load from starting while one is pending. Pull-to-refresh
 * goes back to page 1 with an empty list.
 */
package com.ys.js;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.ys.data.NetTopIcD;
import com.ys.http.HttpConst;
import com.ys.http.OkHttpUtils;
import com.ys.http.ParamBody;
import com.ys.url.ServerCode;
import com.ys.url.U;

import java.util.ArrayList;

public class XingBaGuaWangHongSpecialActivity extends UMengActivity {

    private ListView listView = null;
    /**
     * Next page to request, starting at 1. Only a matching success reply moves it on, so a page
     * that failed is asked for again on the next bottom load.
     */
    private int pageIndex = 1;
    /**
     * Loading row inside the list footer, shown only while a bottom load is pending.
     */
    private View footView = null;
    private SwipeRefreshLayout swipeRefreshLayout = null;
    /**
     * Set when a bottom load starts and cleared by the next reply of any kind; while it is set,
     * further bottom loads are blocked. Pull-to-refresh does not set it.
     */
    private boolean isAddFootView = false;

    private ArrayList<NetTopIcD.Item> dataList = new ArrayList<>();
    private SpecialAdapter specialAdapter = null;

    private int mScreenW = 0;
    private int mImgH = 0;

    /**
     * List scroll offsets, saved when the bottom is reached and restored once the footer is hidden
     * again.
     */
    private int scrolledX = 0;
    private int scrolledY = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowManager wm = this.getWindowManager();
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        mScreenW = dm.widthPixels;

        // Banner height keeps a 1.93:1 width-to-height ratio: a 1080-pixel-wide screen gives
        // (int)(1080 / 1.93) = 559.
        mImgH = (int) (mScreenW / 1.93F);

        setContentView(R.layout.xbg_wang_hong_specail_layout);
        TextView titleView = (TextView) findViewById(R.id.titleView);
        titleView.setText("专题");
        ImageView backView = (ImageView) findViewById(R.id.backView);
        backView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }

        });

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeLayout);
        swipeRefreshLayout.setOnRefreshListener(onRefreshListener);

        listView = (ListView) findViewById(R.id.listView);
        // The footer row is a FrameLayout that holds footView, so footView can be hidden with GONE
        // while the footer row stays in the list.
        FrameLayout footLayout = new FrameLayout(this);
        footView = LayoutInflater.from(this).inflate(R.layout.list_foot_layout, null);
        footView.setVisibility(View.GONE);
        footLayout.addView(footView);

        specialAdapter = new SpecialAdapter(this, dataList);
        // The footer is added before setAdapter, which older ListView versions require.
        listView.addFooterView(footLayout);
        listView.setAdapter(specialAdapter);
        listView.setOnScrollListener(onScrollListener);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // the footer row has no data item behind it
                if (position >= dataList.size()) {
                    return;
                }
                // With no header, positions map straight onto dataList; the footer sits at
                // position dataList.size().
                NetTopIcD.Item item = dataList.get(position);
                Intent intent = new Intent(XingBaGuaWangHongSpecialActivity.this, NewsActivity.class);
                intent.putExtra("NEWSURL", item.content_url);
                intent.putExtra("ID", item.id + "");
                startActivity(intent);
            }

        });

        requestData();

    }

    private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            switch (scrollState) {
                case SCROLL_STATE_IDLE:
                    // 判断滚动到底部
                    if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
                        // getCount includes the footer, so the test passes when the footer is in
                        // view: with 20 topics getCount is 21 and position 20 must be showing.
                        if (!isAddFootView) {
                            isAddFootView = true;
                            footView.setVisibility(View.VISIBLE);
                            requestData();
                        }
                        // The offsets are saved even when a load is already pending.
                        scrolledX = listView.getScrollX();
                        scrolledY = listView.getScrollY();
                    }
                    break;
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                             int totalItemCount) {

        }

    };

    private SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {

        @Override
        public void onRefresh() {
            // Paging restarts and the list is emptied before the request, so the page 1 reply
            // becomes the first rows.
            pageIndex = 1;
            dataList.clear();
            specialAdapter.notifyDataSetChanged();
            requestData();
        }

    };

    /**
     * Bound to the main thread's looper because the activity creates it there. arg1 carries
     * ACTION_SUCCESS or ACTION_FAIL, and obj carries the JSON body.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        @SuppressWarnings("deprecation")
        @Override
        public boolean handleMessage(Message msg) {
            if (swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(false);
            }
            // Any reply, whether matching or not and whether success or failure, ends a pending
            // bottom load, hides the footer and restores the saved offsets.
            if (isAddFootView) {
                isAddFootView = false;
                footView.setVisibility(View.GONE);
                listView.scrollTo(scrolledX, scrolledY);
            }
            switch (msg.arg1) {
                case HttpConst.ACTION_SUCCESS:
                    String str = msg.obj.toString();
                    Gson gson = new Gson();
                    NetTopIcD netTopIcD = gson.fromJson(str, NetTopIcD.class);
                    // Entries are appended after earlier pages, and only a code == 1 reply moves
                    // pageIndex on. msg.what is the page that was asked for: a reply to a page that
                    // is no longer the next one (a bottom load overtaken by a pull) is dropped.
                    if (netTopIcD.code == ServerCode.SUCCESS && msg.what == pageIndex) {
                        pageIndex++;

                        dataList.addAll(netTopIcD.data);
                        specialAdapter.notifyDataSetChanged();
                    }

                    break;
                case HttpConst.ACTION_FAIL:
                    // A failed page leaves pageIndex unchanged.
                    Toast.makeText(XingBaGuaWangHongSpecialActivity.this, R.string.getDataFail, Toast.LENGTH_SHORT).show();
                    break;
            }
            return false;
        }

    });

    /**
     * The current pageIndex goes out both as the "p" query parameter and as the request tag that
     * returns in msg.what. For example, a request with p=3 comes back with what=3 and is appended
     * only if pageIndex is still 3.
     */
    private void requestData() {
        ParamBody paramBody = new ParamBody();
        paramBody.addGetParam("p", pageIndex);
        OkHttpUtils.getInstance().getParamBody(handler, pageIndex, U.NET_STAR_NETTOPIC, paramBody);
    }

    /**
     * Holds the same list object the activity fills, so notifyDataSetChanged is enough to show new
     * pages. It sizes banners from the activity's mScreenW and mImgH.
     */
    private class SpecialAdapter extends BaseAdapter {

        private LayoutInflater layoutInflater = null;
        private ArrayList<NetTopIcD.Item> dataList = null;

        public SpecialAdapter(Activity context, ArrayList<NetTopIcD.Item> dataList) {
            layoutInflater = LayoutInflater.from(context);
            this.dataList = dataList;
        }

        @Override
        public int getCount() {
            return dataList != null ? dataList.size() : 0;
        }

        @Override
        public NetTopIcD.Item getItem(int position) {
            return dataList != null ? dataList.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            // A new row is inflated and sized once. A recycled row reuses the ViewHolder kept in
            // its tag and keeps that size.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = layoutInflater.inflate(R.layout.special_item, null);
                viewHolder.imageView = (ImageView) convertView.findViewById(R.id.imageView);
                // The cast requires the image's parent in special_item to be a LinearLayout.
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) viewHolder.imageView.getLayoutParams();
                layoutParams.width = mScreenW;
                layoutParams.height = mImgH;
                viewHolder.imageView.setLayoutParams(layoutParams);
                viewHolder.titleView = (TextView) convertView.findViewById(R.id.titleView);
                viewHolder.dateView = (TextView) convertView.findViewById(R.id.dateView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            NetTopIcD.Item item = getItem(position);
            // default_img0 shows while the image loads and stays if the load fails.
            Glide.with(XingBaGuaWangHongSpecialActivity.this).load(item.image_url).placeholder(R.drawable.default_img0).error(R.drawable.default_img0).into(viewHolder.imageView);
            viewHolder.titleView.setText(item.title);
            // Date and topic share one line, separated by a space.
            viewHolder.dateView.setText(item.date + " " + item.topic);
            return convertView;
        }

    }

    /**
     * Keeps a row's views in its tag so that getView skips findViewById on recycled rows.
     */
    private class ViewHolder {
        public ImageView imageView;
        public TextView titleView;
        public TextView dateView;
    }

}
