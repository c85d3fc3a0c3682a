/*
 * Shows a paged list of the signed-in user's favourited stars, loaded from the server one page at
 * a time through OkHttpUtils. Responses come back on one Handler and are told apart by the
 * GET_DATA and PET what-codes. Pull-to-refresh resets to page 1, and stopping at the list bottom
 * asks for the next page while a footer is shown. The adapter reads the activity's own dataList,
 * so any change to it plus notifyDataSetChanged redraws the rows. Tapping a row opens one of two
 * detail screens by item type, and a row's pet button sends an un-collect request that removes the
 * row on success.
 */
package com.ys.js;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.ys.data.RootD;
import com.ys.data.WoPetStarD;
import com.ys.http.HttpConst;
import com.ys.http.OkHttpUtils;
import com.ys.http.ParamBody;
import com.ys.url.ServerCode;
import com.ys.url.U;

import java.util.ArrayList;

/**
 * 我宠的明星
 */
public class WoPetStarActivity extends UMengActivity {

    private TextView titleTextView = null;

    private ImageView backImageView = null;
    /**
     * Glide manager bound to this activity's lifecycle; the adapter reaches it through its context
     * field to load avatars.
     */
    private RequestManager requestManager = null;
    private CollectAdapter collectAdapter = null;
    /**
     * The same list object is handed to CollectAdapter, so items added or removed here are what
     * the ListView shows.
     */
    private ArrayList<WoPetStarD.Item> dataList = new ArrayList<>();
    private ListView listView = null;
    private View footView = null;
    private SwipeRefreshLayout swipeRefreshLayout = null;

    private void init() {
        setContentView(R.layout.wo_pet_star_layout);
        requestManager = Glide.with(this);
        titleTextView = (TextView) findViewById(R.id.titleView);
        titleTextView.setText(getResources().getString(R.string.Patronize));
        TextView rightTextView = (TextView)findViewById(R.id.rightTextView);
        rightTextView.setVisibility(View.INVISIBLE);

        //下拉刷新控件
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeLayout);
        swipeRefreshLayout.setOnRefreshListener(onRefreshListener);

        //退出
        backImageView = (ImageView)findViewById(R.id.backView);
        backImageView.setOnClickListener(onClickListener);

        // The adapter must exist before the refresh and scroll callbacks fire, since they call
        // notifyDataSetChanged on it.
        collectAdapter = new CollectAdapter(this, dataList);

        // footView sits inside a FrameLayout, so setting it GONE collapses the footer while the
        // footer row itself stays in the list.
        FrameLayout footLayout = new FrameLayout(this);
        footView = LayoutInflater.from(this).inflate(R.layout.list_foot_layout, null);
        footView.setVisibility(View.GONE);
        footLayout.addView(footView);

        listView = (ListView) findViewById(R.id.listView);
        // Adding the footer before setAdapter keeps it working on older platform versions, where
        // footers must precede the adapter.
        listView.addFooterView(footLayout);
        listView.setAdapter(collectAdapter);
        listView.setOnScrollListener(onScrollListener);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {//点击收藏内容
                // The footer is the last position: with 10 items the footer is position 10 and is
                // ignored here.
                if (position >= dataList.size()) {
                    return; // 点击的是底部加载提示
                }
                WoPetStarD.Item item = dataList.get(position);
                // Type 1 and type 2 open different screens; any other type does nothing.
                if (item.type == 1) {
                    Intent intent = new Intent();
                    intent.putExtra("ID", item.id);
                    intent.putExtra("NAME", item.name);
                    intent.setClass(WoPetStarActivity.this, MingXingGeRenActivity.class);
                    startActivity(intent);
                } else if(item.type == 2){
                    Intent intent = new Intent();
                    intent.putExtra("ID", item.id);
                    intent.putExtra("NAME", item.name);
                    intent.setClass(WoPetStarActivity.this, XingBaGuaWangHongInfoActivity.class);
                    startActivity(intent);
                }
            }
        });
        // Loads page 1 as soon as the screen is built.
        requestData();
    }

    private SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // The list is emptied before the request, so the page-1 response is appended to an
            // empty list rather than after old rows.
            pageIndex = 1;
            dataList.clear();
            collectAdapter.notifyDataSetChanged();
            requestData();
        }
    };

    /**
     * Set while a load-more request is pending, so further idle events at the bottom don't send
     * duplicate page requests.
     */
    private boolean isAddFootView = false;
    private int scrolledX = 0;
    private int scrolledY = 0;
    private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            switch (scrollState) {
                case SCROLL_STATE_FLING:
                    break;
                case SCROLL_STATE_TOUCH_SCROLL:
                    break;
                case SCROLL_STATE_IDLE:
                    int lastItem = view.getLastVisiblePosition();
                    // getCount includes the footer row: with 10 items the count is 11, so this
                    // holds when position 10 (the footer) is the last visible.
                    if (lastItem == view.getCount() - 1) {
                        if (isAddFootView == false) {
                            isAddFootView = true;
                            footView.setVisibility(View.VISIBLE);
                            requestData();
                        }
                        // Saved offsets are restored by the handler after the footer is hidden
                        // again.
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

    /**
     * Next page to request; raised only after a successful page response.
     */
    private int pageIndex = 1;
    private final int GET_DATA = 101;

    private void requestData() {
        ParamBody paramBody = new ParamBody();
        paramBody.addGetParam("p", pageIndex);//页数
        // Requires JsApp.loginD and its data to be set, as every request here reads uid and
        // user_token from it.
        paramBody.addGetParam("uid", JsApp.loginD.data.uid);
        paramBody.addGetParam("userToken", JsApp.loginD.data.user_token);
        //获取明星挚爱
        OkHttpUtils.getInstance().getParamBody(handler, GET_DATA, U.SC_STAR, paramBody);
    }

    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Spinner and footer are reset before arg1 is checked, so both success and failure end
            // the loading state.
            if (msg.what == GET_DATA) {
                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }
                if (isAddFootView == true) {
                    isAddFootView = false;
                    footView.setVisibility(View.GONE);
                    listView.scrollTo(scrolledX, scrolledY);
                }
                switch (msg.arg1) {
                    case HttpConst.ACTION_SUCCESS://请求成功
                        String str = msg.obj.toString();
                        Gson gson = new Gson();
                        WoPetStarD woPetStarD = gson.fromJson(str, WoPetStarD.class);
                        // Only a success code advances the page; any other code appends nothing
                        // and the same page is asked for next time.
                        if (woPetStarD.code == ServerCode.SUCCESS) {
                            // After page 1 arrives pageIndex becomes 2, so the next bottom scroll
                            // requests page 2.
                            pageIndex = pageIndex + 1;
                            dataList.addAll(woPetStarD.data);
                            collectAdapter.notifyDataSetChanged();
                        }
                        break;
                    case HttpConst.ACTION_FAIL://请求失败
                        Toast.makeText(WoPetStarActivity.this, R.string.getDataFail, Toast.LENGTH_SHORT).show();
                        break;
                }
            } else if (msg.what == PET) {
                switch (msg.arg1) {
                    case HttpConst.ACTION_SUCCESS://请求成功
                        String str = msg.obj.toString();
                        Gson gson = new Gson();
                        RootD rootD = gson.fromJson(str, RootD.class);
                        if (rootD.code == ServerCode.SUCCESS) {
                            // Removes the most recently tapped item and redraws; a failed request
                            // leaves the list unchanged and shows no message.
                            dataList.remove(item);
                            collectAdapter.notifyDataSetChanged();
                            Toast.makeText(WoPetStarActivity.this, R.string.uncollect, Toast.LENGTH_SHORT).show();
                        }
                        break;
                }
            }
            // Returning false lets the Handler still run its own handleMessage after this
            // callback.
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    /**
     * Binds each WoPetStarD.Item to a wo_pet_item row; it holds the activity's list, not a copy.
     */
    private class CollectAdapter extends BaseAdapter {
        private LayoutInflater layoutInflater = null;
        private ArrayList<WoPetStarD.Item> dataList = null;
        private WoPetStarActivity context = null;

        public CollectAdapter(WoPetStarActivity context, ArrayList<WoPetStarD.Item> dataList) {
            layoutInflater = LayoutInflater.from(context);
            this.dataList = dataList;
            this.context = context;
        }

        @Override
        public int getCount() {
            // A null list is treated as empty.
            return dataList != null ? dataList.size() : 0;
        }

        @Override
        public WoPetStarD.Item getItem(int position) {
            return dataList != null ? dataList.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so the click listener relies on position instead.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            // A fresh row is inflated and its child views cached in a ViewHolder tag; recycled
            // rows reuse that holder.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = layoutInflater.inflate(R.layout.wo_pet_item, null);
                holder.imageView = (ImageView) convertView.findViewById(R.id.headView);
                holder.petView = (TextView) convertView.findViewById(R.id.petView);
                holder.nameView = (TextView) convertView.findViewById(R.id.qinMiNameView);
                holder.constellationtitleView = (TextView) convertView.findViewById(R.id.constellationtitView);
                holder.qinMinInfoView = (TextView) convertView.findViewById(R.id.qinMinInfoView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final WoPetStarD.Item item = getItem(position);

            // The listener is set again on each bind so a recycled row's button acts on its
            // current item, not an earlier one.
            holder.petView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    petView = holder.petView;
                    // Saved on the activity so the PET response knows which item to remove.
                    WoPetStarActivity.this.item = item;
                    // Type 2 items go to U.NET_STAR_COLLECT and all others to U.COLLECT, with the
                    // PET code so the handler routes the reply.
                    ParamBody paramBody = new ParamBody();
                    paramBody.addGetParam("userToken", JsApp.loginD.data.user_token);
                    paramBody.addGetParam("uid", JsApp.loginD.data.uid);
                    paramBody.addGetParam("id", item.id);
                    //宠明星
                    OkHttpUtils.getInstance().getParamBody(handler, PET, item.type == 2 ? U.NET_STAR_COLLECT : U.COLLECT, paramBody);
                }
            });

            // Background is reset on every bind so a recycled row never keeps another row's look.
            holder.petView.setBackgroundResource(R.drawable.pet_icon0);
                // Avatar is cropped to a circle, shows me_head until loaded, and is cached on disk
                // in all forms.
                context.requestManager.load(item.header)
                        .placeholder(R.drawable.me_head)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .transform(new GlideCircleTransform(context))
                        .crossFade()
                        .into(holder.imageView);
            holder.nameView.setText(item.name);

            holder.qinMinInfoView.setText(item.desc);

            // An unmatched sign code yields an empty string, which hides the sign label for that
            // row.
            String str = getStarSign(item.star_sign);
            if (str.equals("")) {
                holder.constellationtitleView.setVisibility(View.GONE);
            } else {
                holder.constellationtitleView.setVisibility(View.VISIBLE);
                holder.constellationtitleView.setText(str);
            }

            return convertView;
        }

        /**
         * 星座
         */
        private String getStarSign(String index) {
            // Maps string codes "1" to "12" to the display names in this table; for example "3"
            // returns the third entry.
            String[][] arr = new String[][]{
                    {"白羊座", "1"},
                    {"金牛座", "2"},
                    {"双子座", "3"},
                    {"巨蟹座", "4"},
                    {"狮子座", "5"},
                    {"处女座", "6"},
                    {"天秤座", "7"},
                    {"天蝎座", "8"},
                    {"射手座", "9"},
                    {"摩羯座", "10"},
                    {"水瓶座", "11"},
                    {"双鱼座", "12"}
            };
            // Linear scan; a null or unknown code never matches and falls through to "".
            for (String[] item : arr) {
                if (item[1].equals(index)) {
                    return item[0];
                }
            }
            return "";
        }

        /**
         * Caches a row's child views so getView need not search for them again on recycled rows.
         */
        private class ViewHolder {
            public ImageView imageView;// 头像
            private TextView nameView;// 明星名片
            private TextView petView;//宠明星
            private TextView constellationtitleView;//星座
            private TextView qinMinInfoView;//明星情况
        }
    }

    /**
     * petView and item are written by the pet-button listener; item is read when the PET response
     * arrives.
     */
    private TextView petView;
    private WoPetStarD.Item item;
    /**
     * What-code that marks un-collect responses, kept apart from GET_DATA.
     */
    private final int PET = 102;

    /**
     * 退出界面的点击事件
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only the back view uses this listener, and it closes the screen.
            switch (v.getId()) {
                case R.id.backView:
                    finish();
                    break;
            }
        }
    };
}
