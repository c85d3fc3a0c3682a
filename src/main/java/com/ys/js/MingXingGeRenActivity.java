/*
 * Shows a profile page whose id arrives as the "ID" string extra, using the same row model as the
 * fragment but adding paging and pull-to-refresh. Each getData call sends the current pageIndex.
 * The handler callback first hides the refresh spinner and footer, then parses the reply and
 * passes it to upUI, which builds the profile and section rows only for page 1, appends news rows
 * for every page and advances pageIndex. Pull-to-refresh clears the rows and restarts at page 1,
 * and stopping at the end of the list shows a footer and requests the next page 750 ms later.
 * Tapping a loved entry opens another instance of this activity for that entry's id.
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
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.google.gson.Gson;
import com.ys.data.MXZYD;
import com.ys.http.HttpConst;
import com.ys.http.OkHttpUtils;
import com.ys.http.ParamBody;
import com.ys.url.ServerCode;
import com.ys.url.U;

import java.util.ArrayList;

public class MingXingGeRenActivity extends UMengActivity {

    /**
     * Read from the "ID" extra in onCreate and sent unchanged as the "id" query parameter.
     */
    private String                      id                      = "";
    private ArrayList<MingXingInfoItem> dataList    = new ArrayList<>();
    private MingXingInfoAdapter         mingXingInfoAdapter     = null;
    private RequestManager              requestManager          = null;
    private ListView                    listView                = null;
    private SwipeRefreshLayout          swipeRefreshLayout      = null;
    private View                        footView                = null;
    /**
     * True while a next-page request started from the footer is pending; it blocks a second one
     * and is cleared by the handler on any reply.
     */
    private boolean                     isAddFootView           = false;
    /**
     * Scroll offsets of the list recorded when its end was reached, restored by the handler after
     * the reply.
     */
    private int                         scrolledX               = 0;
    private int                         scrolledY               = 0;
    /**
     * Page to request next: it starts at 1, goes up by one in upUI after each successful reply and
     * goes back to 1 on refresh.
     */
    private int                         pageIndex               = 1;

    private SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // Rows are cleared and the adapter notified before the request. pageIndex is reset so
            // that upUI rebuilds the profile and section rows from page 1 instead of appending to
            // the old ones.
            dataList.clear();
            mingXingInfoAdapter.notifyDataSetChanged();
            pageIndex = 1;
            getData(id);
        }
    };

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.backView:
                    finish();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestManager = Glide.with(this);
        id = getIntent().getStringExtra("ID");
        setContentView(R.layout.ming_xing_geren_layout);

        ImageView backImageView = (ImageView) findViewById(R.id.backView);
        backImageView.setOnClickListener(onClickListener);

        swipeRefreshLayout = (SwipeRefreshLayout)findViewById(R.id.swipeLayout);
        swipeRefreshLayout.setOnRefreshListener(onRefreshListener);

        listView = (ListView)findViewById(R.id.listView);
        // The footer content sits inside a wrapper so its visibility can be switched between GONE
        // and VISIBLE while the footer row itself stays in the list.
        FrameLayout footLayout = new FrameLayout(this);
        footView = LayoutInflater.from(this).inflate(R.layout.list_foot_layout, null);
        footView.setVisibility(View.GONE);
        footLayout.addView(footView);
        // Added before setAdapter, which older Android versions require for footer views.
        listView.addFooterView(footLayout);

        mingXingInfoAdapter = new MingXingInfoAdapter(this,dataList);
        listView.setAdapter(mingXingInfoAdapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if( scrollState == SCROLL_STATE_IDLE ){
                    requestManager.resumeRequests();

                    // reaching the end shows the footer and loads the next page
                    if( view.getLastVisiblePosition() == view.getCount() - 1 ){
                        // Only the first idle stop at the end starts a request; later stops do
                        // nothing until the handler clears the flag.
                        if( !isAddFootView ){
                            isAddFootView = true;
                            footView.setVisibility(View.VISIBLE);
                            // The footer's position equals dataList.size(), since it follows all
                            // data rows; with 9 rows it sits at position 9.
                            listView.setSelection(dataList.size());
                            // The next page is requested 750 ms later, with the footer shown in
                            // the meantime.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    getData(id);
                                    handler.removeCallbacks(this);
                                }
                            }, 750);
                        }
                        scrolledX = listView.getScrollX();
                        scrolledY = listView.getScrollY();
                    }

                }else{
                    requestManager.pauseRequests();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // the footer view has no entry in dataList
                if( position >= dataList.size() ) return;
                // List positions map straight onto dataList indexes because the list has no header
                // views.
                MingXingInfoItem infoItem = dataList.get(position);
                if( infoItem instanceof MingXingNewsItem ) {
                    MingXingNewsItem mingXingNewsItem = (MingXingNewsItem)infoItem;
                    Intent intent = new Intent();
                    intent.setClass(MingXingGeRenActivity.this, NewsActivity.class);
                    intent.putExtra("NEWSURL", mingXingNewsItem.news.data.content_url);
                    intent.putExtra("ID", "" + mingXingNewsItem.news.data.content_id);
                    startActivity(intent);
                }else if( infoItem instanceof MingXingLoveInfoItem ){
                    MingXingLoveInfoItem mingXingLoveInfoItem = (MingXingLoveInfoItem)infoItem;
                    Intent intent = new Intent();
                    intent.putExtra("ID","" + mingXingLoveInfoItem.loved.id);
                    intent.putExtra("NAME", mingXingLoveInfoItem.loved.name);
                    intent.setClass(MingXingGeRenActivity.this,MingXingGeRenActivity.class);
                    startActivity(intent);
                }
            }
        });
        getData(id);
    }

    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            // This cleanup runs for every reply, success or failure, so the spinner and footer are
            // hidden before the rows change.
            if( swipeRefreshLayout.isRefreshing() ) swipeRefreshLayout.setRefreshing(false);
            if( isAddFootView ) {
                isAddFootView = false;
                footView.setVisibility(View.GONE);
                listView.scrollTo(scrolledX, scrolledY);
            }

            switch (msg.arg1 ) {
                case HttpConst.ACTION_SUCCESS:
                    String str = msg.obj.toString();
                    Gson gson = new Gson();
                    MXZYD mxzyD = gson.fromJson(str, MXZYD.class);
                    // On any other code, and on failure below, pageIndex is not advanced, so the
                    // next stop at the end asks for the same page again.
                    if( mxzyD.code == ServerCode.SUCCESS ){
                        upUI(mxzyD);
                    }
                    break;
                case HttpConst.ACTION_FAIL:
                    Toast.makeText(MingXingGeRenActivity.this, R.string.getDataFail, Toast.LENGTH_SHORT).show();
                    break;
            }
            return false;
        }
    });

    private void getData(String id) {
        ParamBody paramBody = new ParamBody();
        paramBody.addGetParam("id", id);
        // Page number sent as "p"; upUI has already advanced it past the last page received.
        paramBody.addGetParam("p", pageIndex);
        if( JsApp.isLogin() ) {
            paramBody.addGetParam("uid", JsApp.loginD.data.uid);
            paramBody.addGetParam("userToken", JsApp.loginD.data.user_token);
        }
        OkHttpUtils.getInstance().getParamBody(handler, U.MXZY, paramBody);
    }

    public void upUI(MXZYD mxzyD) {
        // Only page 1 gets the profile, spacer and section headers. For example, page 1 with 2
        // loved and 3 news entries adds 9 rows and sets pageIndex to 2; a page 2 reply with 3 news
        // entries adds just those 3 rows and sets it to 3.
        if( pageIndex == 1 ) {
            MingXingSelfInfoItem mingXingSelfInfoItem = new MingXingSelfInfoItem(MingXingQuanType.MING_XING_SELF);
            mingXingSelfInfoItem.id = mxzyD.data.id;
            mingXingSelfInfoItem.desc = mxzyD.data.desc;
            mingXingSelfInfoItem.name = mxzyD.data.name;
            mingXingSelfInfoItem.img_url = mxzyD.data.img_url;
            mingXingSelfInfoItem.star_sign = mxzyD.data.star_sign;
            mingXingSelfInfoItem.likes = mxzyD.data.likes;
            mingXingSelfInfoItem.is_liked = mxzyD.data.is_liked;
            mingXingSelfInfoItem.totalPage = mxzyD.data.totalPage;
            dataList.add(mingXingSelfInfoItem);

            dataList.add(new MingXingInfoItem(MingXingQuanType.MING_XING_INTERVAL));

            if( mxzyD.data.loved.size() > 0 ){
                MingXingIntervalType mingXingIntervalType = new MingXingIntervalType(MingXingQuanType.MING_XING_TYPE);
                mingXingIntervalType.title = getResources().getString(R.string.mingXingZhuye_1);
                dataList.add(mingXingIntervalType);
            }

            for( int i = 0; i < mxzyD.data.loved.size(); i ++ ){
                MingXingLoveInfoItem mingXingLoveInfoItem = new MingXingLoveInfoItem(MingXingQuanType.MING_XING_QIN_MI);
                mingXingLoveInfoItem.loved = mxzyD.data.loved.get(i);
                dataList.add(mingXingLoveInfoItem);
            }

            if( mxzyD.data.news.size() > 0 ){
                MingXingIntervalType mingXingIntervalType1 = new MingXingIntervalType(MingXingQuanType.MING_XING_TYPE);
                mingXingIntervalType1.title = getResources().getString(R.string.mingXingZhuye_2);
                dataList.add(mingXingIntervalType1);
            }
        }

        // Advanced on every successful reply, even one with no news entries.
        pageIndex ++;

        // When a page has no news list, the null check ends the loop at once, so nothing is added.
        for( int i = 0; mxzyD.data.news != null && i < mxzyD.data.news.size(); i++ ){
            MingXingNewsItem mingXingNewsItem = new MingXingNewsItem(MingXingQuanType.MING_XING_NEWS);
            mingXingNewsItem.news = mxzyD.data.news.get(i);
            dataList.add(mingXingNewsItem);
        }
        mingXingInfoAdapter.notifyDataSetChanged();
    }

}
