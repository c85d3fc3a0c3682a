/*
 * Requests one profile by the numeric id set through setUserId, parses the JSON reply into an
 * MXZYD and flattens it into typed list rows that MingXingInfoAdapter draws. onCreateView builds
 * the list and sends the request. The reply comes back as a Message to the handler, whose callback
 * parses it and hands it to upUI, which appends rows and notifies the adapter. setUserId has to
 * run before onCreateView, since the request reads id there. Tapping a news row opens
 * NewsActivity, and scrolling pauses the adapter's loading until the list is idle.
 */
package com.ys.js;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.ys.data.MXZYD;
import com.ys.http.HttpConst;
import com.ys.http.OkHttpUtils;
import com.ys.http.ParamBody;
import com.ys.url.ServerCode;
import com.ys.url.U;

import java.util.ArrayList;

public class MingXingFragment extends UMengFragment {

    /**
     * Sent as the "id" query parameter; it stays 0 if setUserId is not called before the view is
     * created.
     */
    private int                id                      = 0;
    private ListView           listView                = null;
    private ArrayList<MingXingInfoItem> dataList       = null;
    private MingXingInfoAdapter mingXingInfoAdapter    = null;

    public void setUserId(int id){
        this.id = id;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ming_xing_item, container, false);
        // A new list is made for every created view, so a recreated view starts empty instead of
        // holding rows from an earlier reply; the adapter and upUI share this one list.
        dataList = new ArrayList<>();
        mingXingInfoAdapter = new MingXingInfoAdapter(this, dataList);
        listView = (ListView) view.findViewById(R.id.listView);
        listView.setAdapter(mingXingInfoAdapter);
        listView = (ListView)view.findViewById(R.id.listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // type 4 is a news item, which opens the article page
                if( dataList.get(position).type == MingXingQuanType.MING_XING_NEWS ){
                    // The cast holds because upUI only builds rows of the news type as
                    // MingXingNewsItem.
                    MingXingNewsItem mingXingNewsItem = (MingXingNewsItem)dataList.get(position);
                    Intent intent = new Intent();
                    intent.setClass(getContext(), NewsActivity.class);
                    intent.putExtra("NEWSURL", mingXingNewsItem.news.data.content_url);
                    // The content id is turned into a string by concatenation, so NewsActivity
                    // receives it as a String extra.
                    intent.putExtra("ID", "" + mingXingNewsItem.news.data.content_id);
                    startActivity(intent);
                }
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Loading in the adapter is paused during any touch scroll or fling and resumed
                // once the list is idle.
                if( scrollState == SCROLL_STATE_IDLE ){
                    mingXingInfoAdapter.resumeLoad();
                }else{
                    mingXingInfoAdapter.pauseLoad();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        // The request is sent on every view creation; rows appear later, when the reply reaches
        // the handler.
        getData(id);
        return view;
    }

    /**
     * The message carries the outcome in arg1 and the response body in obj; other arg1 values are
     * ignored.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // the fragment has left its activity
            if (getActivity() == null) {
                return false;
            }
            switch (msg.arg1) {
                case HttpConst.ACTION_SUCCESS:
                    String str = msg.obj.toString();
                    Gson gson = new Gson();
                    // A body that is not valid JSON makes Gson throw JsonSyntaxException here.
                    MXZYD mxzyD = gson.fromJson(str, MXZYD.class);
                    // Replies with any other server code are dropped without a message, leaving
                    // the list as it was.
                    if (mxzyD.code == ServerCode.SUCCESS) {
                        upUI(mxzyD);
                    }
                    break;
                case HttpConst.ACTION_FAIL:
                    Toast.makeText(getActivity(), R.string.getDataFail, Toast.LENGTH_SHORT).show();
                    break;
            }
            // Returning false lets the Handler's own handleMessage run too, which does nothing
            // since the Handler is not subclassed.
            return false;
        }
    });

    private void getData(int id) {
        ParamBody paramBody = new ParamBody();
        paramBody.addGetParam("id", id);
        if (JsApp.isLogin()) {
            paramBody.addGetParam("uid", JsApp.loginD.data.uid);
            paramBody.addGetParam("userToken", JsApp.loginD.data.user_token);
        }
        OkHttpUtils.getInstance().getParamBody(handler, U.MXZY, paramBody);
    }

    /**
     * Rows are appended in a fixed order: profile, spacer, then a titled loved section and a
     * titled news section, each header only when its list has entries. For example, 2 loved and 3
     * news entries give 1 + 1 + 1 + 2 + 1 + 3 = 9 rows; with both lists empty only the profile and
     * spacer rows are added.
     */
    public void upUI(MXZYD mxzyD) {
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

        for( int i = 0; i < mxzyD.data.news.size(); i ++ ){
            MingXingNewsItem mingXingNewsItem = new MingXingNewsItem(MingXingQuanType.MING_XING_NEWS);
            mingXingNewsItem.news = mxzyD.data.news.get(i);
            dataList.add(mingXingNewsItem);
        }
        // The adapter redraws only after all rows are in place.
        mingXingInfoAdapter.notifyDataSetChanged();
    }

}
