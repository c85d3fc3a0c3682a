/*
 * Shows a paged list of hot tags grouped into rows, with a search box over it, and both are fed by
 * the same endpoint through OkHttpUtils, whose replies arrive as messages on one Handler. The tag
 * list loads page 1 in onCreate, loads further pages when the list comes to rest at its footer,
 * and starts again from page 1 on pull-to-refresh. Each page is cut into rows of 5 to 7 tags that
 * are appended to dataList, the list hotTagAdapter shows. A search is sent on each edit of the box
 * or tap of the search icon, and its answer fills an overlay list or, for a single hit, opens
 * HotTagNewsActivity at once. Message what tells the two kinds of reply apart, and isDestory keeps
 * the handler off the views between onDestroyView and the next onCreateView.
 */
package com.ys.js;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.ys.adapter.HotTagAdapter;
import com.ys.data.HotTagD;
import com.ys.data.HotTagItem;
import com.ys.data.SearchHotTagAdapter;
import com.ys.http.HttpConst;
import com.ys.http.OkHttpUtils;
import com.ys.http.ParamBody;
import com.ys.url.ServerCode;
import com.ys.url.U;

import java.util.ArrayList;
import java.util.Random;

public class XingBaPiFrgment3 extends UMengFragment {
    /**
     * Rows shown by hotTagAdapter, which is built on this same list, so rows added here appear
     * after notifyDataSetChanged.
     */
    private ArrayList<HotTagItem> dataList = new ArrayList<>();
    /**
     * Tags from the latest page that did not fill a whole row; they are put in front of the next
     * page's tags.
     */
    private ArrayList<HotTagD.Item> restList = new ArrayList<>();
    private HotTagAdapter hotTagAdapter = null;
    private ListView listView = null;
    /**
     * Next page to request: it rises only on a successful page and goes back to 1 on refresh.
     */
    private int pageIndex = 1;
    private View footView = null;
    private SwipeRefreshLayout swipeRefreshLayout = null;
    /**
     * True from the start of a footer load until the HOT_TAG reply arrives, so a second load
     * cannot start meanwhile.
     */
    private boolean isAddFootView = false;

    private EditText searchEditView = null;
    private ImageView searchView = null;
    private LinearLayout searchListLayout = null;
    private ListView searchListView = null;
    private ArrayList<HotTagD.Item> searchList = new ArrayList<>();
    private SearchHotTagAdapter searchHotTagAdapter = null;

    /**
     * Search requests use SEARCH + 1 and up and only ever rise, so they never share a what with
     * HOT_TAG.
     */
    private final int HOT_TAG = 100;
    private final int SEARCH = 101;
    // each search goes out as the next number after SEARCH; only the answer to the latest one is
    // shown, and none once the text is cleared
    private int searchWhat = SEARCH;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The first page is requested once per fragment instance, not again each time the view is
        // rebuilt.
        requestData();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.xing_ba_pi_tab3, container, false);
        searchListLayout = (LinearLayout) view.findViewById(R.id.searchListLayout);
        // Tapping the overlay around the result list closes the search.
        searchListLayout.setOnClickListener(onClickListener);
        searchListView = (ListView) view.findViewById(R.id.searchListView);
        searchHotTagAdapter = new SearchHotTagAdapter(getContext(), searchList);
        searchListView.setAdapter(searchHotTagAdapter);
        searchEditView = (EditText) view.findViewById(R.id.editView);
        searchEditView.addTextChangedListener(textWatcher);
        searchView = (ImageView) view.findViewById(R.id.searchView);
        searchView.setOnClickListener(onClickListener);

        hotTagAdapter = new HotTagAdapter(this, dataList);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeLayout);
        swipeRefreshLayout.setOnRefreshListener(onRefreshListener);
        // footView sits inside a FrameLayout that stays as the list footer, so only footView's
        // visibility is toggled to show or hide the loading row.
        FrameLayout footLayout = new FrameLayout(getActivity());
        footView = LayoutInflater.from(getActivity()).inflate(R.layout.list_foot_layout, null);
        footView.setVisibility(View.GONE);
        footLayout.addView(footView);
        listView = (ListView) view.findViewById(R.id.listView);
        // The footer is added before setAdapter, which older Android versions require.
        listView.addFooterView(footLayout);
        listView.setAdapter(hotTagAdapter);
        listView.setOnScrollListener(onScrollListener);
        // Lets the handler use the views again after a previous onDestroyView set the flag.
        isDestory = false;
        return view;
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.searchListLayout:
                    searchListLayout.setVisibility(View.GONE);
                    searchListView.setVisibility(View.GONE);
                    // Clearing the text also runs the watcher's empty branch, which empties
                    // searchList and moves searchWhat on.
                    searchEditView.setText("");
                    break;
                case R.id.searchView:
                    String str = searchEditView.getText().toString();
                    // Sends whatever is in the box, even empty text.
                    searchHotTag(str);
                    break;
                default:
                    break;
            }
        }
    };

    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            String inputStr = searchEditView.getText().toString();
            if (!inputStr.equals("")) {
                // Each edit with text sends a new query; replies to earlier ones no longer match
                // searchWhat and are dropped.
                searchHotTag(inputStr);
            } else {
                searchListLayout.setVisibility(View.INVISIBLE);
                searchListView.setVisibility(View.INVISIBLE);
                searchList.clear();
                searchHotTagAdapter.notifyDataSetChanged();
                // drops the answer of a search still in flight
                searchWhat++;
            }
        }
    };

    private boolean isDestory = false;
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Replies that arrive after onDestroyView are ignored, because the views they touch
            // belong to a destroyed view.
            if (!isDestory) {
                if (msg.what == HOT_TAG) {
                    // Any HOT_TAG reply, success or failure, ends the refresh spinner and the
                    // footer load.
                    if (swipeRefreshLayout.isRefreshing())
                        swipeRefreshLayout.setRefreshing(false);
                    if (isAddFootView) {
                        isAddFootView = false;
                        footView.setVisibility(View.GONE);
                        // Goes back to the offsets saved when the footer load began.
                        listView.scrollTo(scrolledX, scrolledY);
                    }
                    switch (msg.arg1) {
                        case HttpConst.ACTION_SUCCESS:
                            String str = msg.obj.toString();
                            Gson gson = new Gson();
                            final HotTagD hotTagD = gson.fromJson(str, HotTagD.class);
                            if (hotTagD.code == ServerCode.SUCCESS) {
                                pageIndex++;
                                // The carried tags must be prepended before restList is cleared,
                                // or they would be lost.
                                hotTagD.data.addAll(0, restList);
                                restList.clear();

                                // Group tags into rows of random layout types; leftovers carry over to the next page
                                int itemNum = hotTagD.data.size() / 6;
                                Random random = new Random();
                                int[] typeNumArr = new int[]{5, 7, 6, 6, 5};
                                int tempType = -1;
                                int dataLen = 0;
                                int index = 0;
                                for (int j = 0; j < itemNum; j++) {
                                    // nextInt() % 5 lies in -4..4, so its absolute value is an
                                    // index 0..4 into typeNumArr.
                                    int type = Math.abs(random.nextInt() % 5);
                                    if (tempType == -1) {
                                        tempType = type;
                                    } else {
                                        type = Math.abs(random.nextInt() % 5);
                                        // Re-rolls until the type differs from the row before, so
                                        // no two adjacent rows share a layout.
                                        while (type == tempType) {
                                            type = Math.abs(random.nextInt() % 5);
                                        }
                                        tempType = type;
                                    }
                                    dataLen = typeNumArr[type];
                                    // Stops once the tags left cannot fill the chosen row; with 3
                                    // tags left and a size of 5, the loop ends and the 3 carry
                                    // over.
                                    if (hotTagD.data.size() >= index + dataLen) {
                                        HotTagItem hotTagItem = new HotTagItem();
                                        hotTagItem.type = type;
                                        hotTagItem.tagList.addAll(hotTagD.data.subList(index, index + dataLen));
                                        dataList.add(hotTagItem);
                                        index += dataLen;
                                    } else {
                                        break;
                                    }
                                }
                                // Every tag not put in a row is copied into restList, including
                                // all of them when itemNum is 0.
                                restList.addAll(hotTagD.data.subList(index, hotTagD.data.size()));


                                hotTagAdapter.notifyDataSetChanged();

                            } else {
                                // No page follows: the carried leftovers make the last rows
                                for (int i = 0; i < restList.size(); i += 7) {
                                    HotTagItem hotTagItem = new HotTagItem();
                                    hotTagItem.type = 1;
                                    hotTagItem.tagList.addAll(restList.subList(i, Math.min(i + 7, restList.size())));
                                    dataList.add(hotTagItem);
                                }
                                restList.clear();
                                hotTagAdapter.notifyDataSetChanged();
                                // The end-of-list toast shows only after at least one page has
                                // loaded, not on a first request that returns no page.
                                if (pageIndex > 1) {
                                    Toast.makeText(getActivity(), R.string.allLoadOver, Toast.LENGTH_SHORT).show();
                                }
                            }
                            break;
                        case HttpConst.ACTION_FAIL:
                            Toast.makeText(getActivity(), "获得数据失败", Toast.LENGTH_SHORT).show();
                            break;
                        default:
                            break;
                    }
                } else if (msg.what == searchWhat) {
                    switch (msg.arg1) {
                        case HttpConst.ACTION_SUCCESS:
                            String str = msg.obj.toString();
                            Gson gson = new Gson();
                            final HotTagD searchD = gson.fromJson(str, HotTagD.class);
                            if (searchD.code == ServerCode.SUCCESS) {
                                searchListLayout.setVisibility(View.VISIBLE);
                                searchListView.setVisibility(View.VISIBLE);

                                // A single hit opens its news page directly, and clearing the text
                                // here also closes the search through the watcher.
                                if (searchD.data.size() == 1) {
                                    searchListLayout.setVisibility(View.INVISIBLE);
                                    searchListView.setVisibility(View.INVISIBLE);
                                    searchEditView.setText("");
                                    Intent intent = new Intent();
                                    intent.putExtra("TITLE", searchD.data.get(0).name);
                                    intent.putExtra("CATID", searchD.data.get(0).id);
                                    intent.setClass(getContext(), HotTagNewsActivity.class);
                                    getContext().startActivity(intent);
                                } else {
                                    searchList.clear();
                                    searchList.addAll(searchD.data);
                                    searchHotTagAdapter.notifyDataSetChanged();
                                    searchListView.setAdapter(searchHotTagAdapter);
                                    // The listener keeps this reply's searchD, whose items are in
                                    // the same order as searchList, so a row position picks the
                                    // matching tag.
                                    searchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                            searchListLayout.setVisibility(View.INVISIBLE);
                                            searchListView.setVisibility(View.INVISIBLE);
                                            searchEditView.setText("");
                                            Intent intent = new Intent();
                                            intent.putExtra("TITLE", searchD.data.get(position).name);
                                            intent.putExtra("CATID", searchD.data.get(position).id);
                                            intent.setClass(getContext(), HotTagNewsActivity.class);
                                            getContext().startActivity(intent);
                                        }
                                    });
                                }
                            } else {
                                // A non-success code empties and hides the overlay and reports no
                                // data.
                                searchList.clear();
                                searchHotTagAdapter.notifyDataSetChanged();

                                searchListLayout.setVisibility(View.GONE);
                                searchListView.setVisibility(View.GONE);
                                Toast.makeText(getContext(), R.string.haveNotData, Toast.LENGTH_SHORT).show();
                            }

                            break;
                        case HttpConst.ACTION_FAIL:
                            Toast.makeText(getContext(), R.string.getDataFail, Toast.LENGTH_SHORT).show();
                            break;
                        default:
                            break;
                    }
                }

            }
            // Returning false lets the Handler's own handleMessage run too; this Handler is not
            // subclassed, so that does nothing more.
            return false;
        }
    });

    private SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // Refresh starts over from page 1 with an empty list.
            pageIndex = 1;
            dataList.clear();
            hotTagAdapter.notifyDataSetChanged();
            // Leftovers from the old list are dropped so they are not prepended to the new first
            // page.
            restList.clear();
            requestData();
        }
    };

    private int scrolledX = 0;
    private int scrolledY = 0;
    private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            switch (scrollState) {
                case SCROLL_STATE_IDLE:
                    // getCount includes the footer row, so this holds when the footer is the last
                    // visible row.
                    if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
                        if (!isAddFootView) {
                            isAddFootView = true;
                            footView.setVisibility(View.VISIBLE);
                            // The loading footer shows first, and the request is sent 750 ms
                            // later.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    requestData();
                                    handler.removeCallbacks(this);
                                }
                            }, 750);
                        }

                        // Saved on each rest at the bottom, even while a load is running, and
                        // restored when the reply arrives.
                        scrolledX = listView.getScrollX();
                        scrolledY = listView.getScrollY();
                    }
                    break;
                case SCROLL_STATE_FLING:
                    break;
                case SCROLL_STATE_TOUCH_SCROLL:
                    break;
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                             int totalItemCount) {

        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // From here on the handler ignores replies until onCreateView resets the flag.
        isDestory = true;
    }

    /**
     * Queries page 1 of the same endpoint as the tag pages, filtered by the name parameter, and
     * adds the login fields when a user is signed in.
     */
    private void searchHotTag(String str) {
        ParamBody paramBody = new ParamBody();
        paramBody.addGetParam("p", 1);
        paramBody.addGetParam("name", str);
        if (JsApp.isLogin()) {
            paramBody.addGetParam("uid", JsApp.loginD.data.uid);
            paramBody.addGetParam("userToken", JsApp.loginD.data.user_token);
        }
        // The counter rises before sending, so each query has its own what and only the newest can
        // match in the handler.
        searchWhat++;
        OkHttpUtils.getInstance().getParamBody(handler, searchWhat, U.DTTS_HOT_TAG, paramBody);
    }

    /**
     * Requests the page in pageIndex; pageIndex only changes when a reply succeeds, so calls made
     * before a reply ask for the same page.
     */
    private void requestData() {
        ParamBody paramBody = new ParamBody();
        paramBody.addGetParam("p", pageIndex);
        if (JsApp.isLogin()) {
            paramBody.addGetParam("uid", JsApp.loginD.data.uid);
            paramBody.addGetParam("userToken", JsApp.loginD.data.user_token);
        }
        OkHttpUtils.getInstance().getParamBody(handler, HOT_TAG, U.DTTS_HOT_TAG, paramBody);
    }
}
