/*
 * Shows the feed for one entry whose ID comes from the launching intent's "ID" extra, and opens a
 * web or news screen when a row is tapped. onCreate wires the back button, pull-to-refresh and the
 * scroll and click listeners, then calls getData. getData sends the ID, plus uid and userToken
 * when signed in, to U.NET_STAR_INFO and names handler as the reply target. handler stops the
 * refresh spinner, parses a success reply with Gson and NetStarDeserializer, and replaces
 * dataInfoList with the entries. The refresh listener, handler and click listener all share
 * dataInfoList, and all of them run on the main thread.
 */
package com.ys.js;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ys.adapter.XingBaGuaWangHongAdapter;
import com.ys.data.NetStarDeserializer;
import com.ys.data.NetStarInfo;
import com.ys.data.NetStarInfoCommdity;
import com.ys.data.NetStarInfoImageNews;
import com.ys.data.NetStarInfoNews;
import com.ys.data.NetStarInfoShop;
import com.ys.data.NetStarInfoVideo;
import com.ys.data.XbgWangHongRoot;
import com.ys.http.HttpConst;
import com.ys.http.OkHttpUtils;
import com.ys.http.ParamBody;
import com.ys.url.ServerCode;
import com.ys.url.U;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class XingBaGuaWangHongInfoActivity extends UMengActivity {

    /**
     * Entry ID read from the intent in onCreate and sent again on every refresh; it is null if the
     * intent carried no "ID" extra.
     */
    private String id = "";

    /**
     * Rows behind the list: each successful reply replaces them and a pull-to-refresh clears them.
     * The click listener reads them by list position, so their order must match the adapter's
     * rows.
     */
    private ArrayList<XbgWangHongRoot> dataInfoList = new ArrayList<>();
    private XingBaGuaWangHongAdapter mingXingInfoAdapter = null;
    private SwipeRefreshLayout swipeRefreshLayout = null;

    /**
     * Glide request manager handed to the adapter; the scroll listener pauses and resumes it.
     */
    private RequestManager requestManager = null;
    private ListView listView = null;

    private SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {

        @Override
        public void onRefresh() {
            // Emptying first removes the old rows while the new request is in flight; the reply
            // then refills the list.
            dataInfoList.clear();
            mingXingInfoAdapter.notifyDataSetChanged();
            getData(id);
        }

    };

    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.backView:
                    finish();
                    break;
            }
        }

    };

    /**
     * Built without an explicit Looper, so it is bound to the thread that creates the activity,
     * the main thread, and may touch views. Each request's result arrives here with arg1 set to
     * ACTION_SUCCESS or ACTION_FAIL, and on success the JSON body is in obj.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        @SuppressWarnings("deprecation")
        @Override
        public boolean handleMessage(Message msg) {
            // Any reply, success or failure, ends the pull-to-refresh spinner.
            if (swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(false);
            }
            switch (msg.arg1) {
                case HttpConst.ACTION_SUCCESS:
                    String str = msg.obj.toString();
                    if (str != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(str);
                            // Only a reply whose code equals ServerCode.SUCCESS changes the list;
                            // any other code leaves the current rows as they are.
                            if (jsonObject.getInt("code") == ServerCode.SUCCESS) {
                                GsonBuilder gsonb = new GsonBuilder();
                                // Registering NetStarDeserializer for NetStarInfo makes Gson hand
                                // the whole reply to it instead of mapping fields by reflection.
                                gsonb.registerTypeAdapter(NetStarInfo.class, new NetStarDeserializer());
                                gsonb.serializeNulls();
                                Gson gson = gsonb.create();
                                NetStarInfo data = gson.fromJson(str, NetStarInfo.class);
                                // Each reply holds the whole page, so it replaces the list: a pull
                                // answered after the opening load adds no second copy.
                                dataInfoList.clear();
                                dataInfoList.addAll(data.data);
                                mingXingInfoAdapter.notifyDataSetChanged();
                            }
                        } catch (JSONException e) {

                        }
                    }
                    break;
                case HttpConst.ACTION_FAIL:
                    // On failure the rows stay as they are; after a pull-to-refresh they were
                    // already cleared, so the list stays empty until the next successful load.
                    Toast.makeText(XingBaGuaWangHongInfoActivity.this, R.string.getDataFail, Toast.LENGTH_SHORT).show();
                    break;
            }
            // Returning false lets Handler.handleMessage run as well; this plain Handler does
            // nothing more with the message.
            return false;
        }

    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Glide.with(this) ties image loads to this activity's lifecycle.
        requestManager = Glide.with(this);

        id = getIntent().getStringExtra("ID");

        setContentView(R.layout.xbg_wang_hong_info_layout);
        ImageView backImageView = (ImageView) findViewById(R.id.backView);
        backImageView.setOnClickListener(onClickListener);
        TextView titleView = (TextView) findViewById(R.id.titleView);
        // INVISIBLE hides the title but keeps its space in the layout.
        titleView.setVisibility(View.INVISIBLE);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeLayout);
        swipeRefreshLayout.setOnRefreshListener(onRefreshListener);
        listView = (ListView) findViewById(R.id.listView);
        mingXingInfoAdapter = new XingBaGuaWangHongAdapter(this, requestManager, dataInfoList);
        listView.setAdapter(mingXingInfoAdapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Image loads wait while the list moves and restart once it settles, so rows that
                // only fly past do not start downloads.
                if (scrollState == SCROLL_STATE_IDLE) {
                    requestManager.resumeRequests();
                } else {
                    requestManager.pauseRequests();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

            }

        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The list has no header or footer, so position indexes dataInfoList directly.
                XbgWangHongRoot wangHongItem = dataInfoList.get(position);

                // The entry's runtime subtype picks the screen. Shop, commodity and video rows
                // open NetStarWebActivity with a title and URL, and news and image-news rows open
                // NewsActivity; a row of any other subtype does nothing.
                if (wangHongItem instanceof NetStarInfoShop) {
                    NetStarInfoShop shopItem = (NetStarInfoShop) wangHongItem;
                    Intent intent = new Intent();
                    intent.setClass(XingBaGuaWangHongInfoActivity.this, NetStarWebActivity.class);
                    intent.putExtra("TITLE", shopItem.data.shop_title);
                    intent.putExtra("URL", shopItem.data.shop_url);
                    startActivity(intent);
                } else if (wangHongItem instanceof NetStarInfoCommdity) {
                    NetStarInfoCommdity commdityItem = (NetStarInfoCommdity) wangHongItem;
                    Intent intent = new Intent();
                    intent.setClass(XingBaGuaWangHongInfoActivity.this, NetStarWebActivity.class);
                    intent.putExtra("TITLE", commdityItem.data.name);
                    intent.putExtra("URL", commdityItem.data.url);
                    startActivity(intent);
                } else if (wangHongItem instanceof NetStarInfoNews) {
                    NetStarInfoNews netStarInfoNews = (NetStarInfoNews) wangHongItem;
                    Intent intent = new Intent(XingBaGuaWangHongInfoActivity.this, NewsActivity.class);
                    intent.putExtra("NEWSURL", netStarInfoNews.data.content_url);
                    // Appending an empty string sends content_id as a string extra.
                    intent.putExtra("ID", netStarInfoNews.data.content_id + "");
                    intent.putExtra("TITLE", netStarInfoNews.data.title);
                    startActivity(intent);
                } else if (wangHongItem instanceof NetStarInfoImageNews) {
                    NetStarInfoImageNews netStarInfoImageNews = (NetStarInfoImageNews) wangHongItem;
                    Intent intent = new Intent(XingBaGuaWangHongInfoActivity.this, NewsActivity.class);
                    intent.putExtra("NEWSURL", netStarInfoImageNews.data.content_url);
                    intent.putExtra("ID", netStarInfoImageNews.data.content_id + "");
                    intent.putExtra("TITLE", netStarInfoImageNews.data.title);
                    startActivity(intent);
                } else if (wangHongItem instanceof NetStarInfoVideo) {
                    NetStarInfoVideo starInfoVideo = (NetStarInfoVideo) wangHongItem;
                    Intent intent = new Intent();
                    intent.setClass(XingBaGuaWangHongInfoActivity.this, NetStarWebActivity.class);
                    intent.putExtra("TITLE", starInfoVideo.data.title);
                    intent.putExtra("URL", starInfoVideo.data.link_url);
                    startActivity(intent);
                }
            }

        });

        // The first load comes last in onCreate because handler uses swipeRefreshLayout and the
        // adapter, which are set up above.
        getData(id);

    }

    /**
     * Builds a GET query holding the entry ID and, when JsApp reports a login, the user's uid and
     * userToken. The request goes through OkHttpUtils and its result comes back to handler.
     */
    private void getData(String id) {
        ParamBody paramBody = new ParamBody();
        paramBody.addGetParam("id", id);
        if (JsApp.isLogin()) {
            paramBody.addGetParam("uid", JsApp.loginD.data.uid);
            paramBody.addGetParam("userToken", JsApp.loginD.data.user_token);
        }
        OkHttpUtils.getInstance().getParamBody(handler, U.NET_STAR_INFO, paramBody);
    }

}
