/*
 * A pull-to-refresh, paged list screen that fetches pages of items over HTTP, parses each JSON
 * reply with Gson into LyxzD and appends its items to dataList, which CollectAdapter shows as
 * full-width image rows with a name. Requests go out through requestData, and every reply comes
 * back to the single handler. The handler stops the refresh spinner, hides the load-more footer,
 * appends data and advances pageIndex. The scroll listener starts a load-more when the footer row
 * is reached, guarded by isAddFootView. The refresh listener clears the list and restarts from
 * page 1. Tapping a row opens NewsActivity for that item.
 */
package com.ys.js;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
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
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.ys.data.LyxzD;
import com.ys.http.HttpConst;
import com.ys.http.OkHttpUtils;
import com.ys.http.ParamBody;
import com.ys.url.ServerCode;
import com.ys.url.U;

import java.util.ArrayList;

public class XingBaPiFrgment1 extends UMengFragment {
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The first page is requested here, with pageIndex still 1, so it is fetched per fragment
        // instance rather than on every onCreateView; the adapter built next wraps the same
        // dataList the handler appends to.
        requestData();
        requestManager = Glide.with(this);
        // The adapter's constructor calls getActivity() for its inflater and screen metrics, which
        // is why it is built in onCreate, after the fragment is attached.
        collectAdapter = new CollectAdapter(this, dataList);
    }

    private RequestManager requestManager = null;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.xing_ba_pi_tab1, container, false);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeLayout);
        swipeRefreshLayout.setOnRefreshListener(onRefreshListener);
        // The FrameLayout is the real footer row, and only the inner footView is switched between
        // VISIBLE and GONE by the scroll listener and the handler.
        FrameLayout footLayout = new FrameLayout(getActivity());
        footView = LayoutInflater.from(getActivity()).inflate(R.layout.list_foot_layout, null);
        footView.setVisibility(View.GONE);
        footLayout.addView(footView);
        listView = (ListView) view.findViewById(R.id.listView);
        listView.setOnScrollListener(onScrollListener);
        // The footer is added before setAdapter, which older platform versions require; it also
        // makes the list count one larger than dataList, which the click guard and the
        // bottom-of-list check depend on.
        listView.addFooterView(footLayout);
        listView.setAdapter(collectAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // the footer row has no data item behind it
                if (position >= dataList.size()) {
                    return;
                }
                LyxzD.Item item = dataList.get(position);
                Intent intent = new Intent();
                intent.setClass(getActivity(), NewsActivity.class);
                // The detail page address is built from the server base and the item id, and the
                // id is also passed on its own as a string extra.
                String url = U.IP + "/Concert/info?id=" + item.id;
                intent.putExtra("NEWSURL", url);
                intent.putExtra("ID", "" + item.id);
                startActivity(intent);
            }
        });
        // Cleared on each view rebuild so the handler applies replies again; onDestroyView sets it
        // back to true.
        isDestory = false;
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // From here on the handler ignores replies, because the views it would touch belong to the
        // destroyed view.
        isDestory = true;
    }

    private ArrayList<LyxzD.Item> dataList = new ArrayList<LyxzD.Item>();
    private CollectAdapter collectAdapter = null;
    private ListView listView = null;
    /**
     * The next page number to request, sent as "p"; it moves forward only on a successful reply
     * and is reset to 1 by pull-to-refresh.
     */
    private int pageIndex = 1;
    private View footView = null;
    private SwipeRefreshLayout swipeRefreshLayout = null;
    /**
     * True from the moment a load-more is started until its reply reaches the handler.
     */
    private boolean isAddFootView = false;
    private boolean isDestory = false;
    private SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // The order matters: the page is reset and the list emptied before requestData, so the
            // reply for page 1 is appended to an empty list.
            pageIndex = 1;
            dataList.clear();
            collectAdapter.notifyDataSetChanged();
            requestData();
        }
    };
    private int scrolledX = 0;
    private int scrolledY = 0;
    private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView absListView, int scrollState) {
            switch (scrollState){
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                    // getCount includes the footer row, so this holds when the footer is the last
                    // visible row; with 10 items the count is 11 and the last visible position
                    // must be 10.
                    if (absListView.getLastVisiblePosition() == absListView.getCount() - 1) {
                        // Only one load-more at a time. The flag is cleared when the response
                        // arrives, whether it succeeded or failed.
                        if(!isAddFootView) {
                            isAddFootView = true;
                            footView.setVisibility(View.VISIBLE);
                            // Position dataList.size() is the footer row, so this scrolls the now
                            // visible loading footer into view.
                            listView.setSelection(dataList.size());
                            // The request goes out 750 ms later, leaving the footer on screen
                            // meanwhile; it still uses the pageIndex in force when the runnable
                            // runs.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    requestData();
                                    handler.removeCallbacks(this);
                                }
                            },750);
                        }
                        // Saved so the handler can scroll the list back to this offset after
                        // hiding the footer.
                        scrolledX = listView.getScrollX();
                        scrolledY = listView.getScrollY();
                    }
                    break;
            }
        }

        @Override
        public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        }
    };
    /**
     * arg1 ACTION_SUCCESS means the body is in msg.obj, and ACTION_FAIL means the request failed.
     * Created during field initialisation, so it runs on the thread that created the fragment.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if(!isDestory) {
                if(swipeRefreshLayout.isRefreshing()){
                    swipeRefreshLayout.setRefreshing(false);
                }
                // This clears isAddFootView whether the reply is a success or a failure, which
                // lets the next load-more start.
                if(isAddFootView){
                    isAddFootView = false;
                    footView.setVisibility(View.GONE);
                    listView.scrollTo(scrolledX,scrolledY);
                }
                switch (msg.arg1){
                    case HttpConst.ACTION_SUCCESS:
                        String str = msg.obj.toString();
                        Gson gson = new Gson();
                        LyxzD lyxzD = gson.fromJson(str,LyxzD.class);
                        if(lyxzD.code == ServerCode.SUCCESS){
                            // Example: after page 1 succeeds pageIndex becomes 2, so the next
                            // load-more asks for p=2.
                            pageIndex ++;
                            dataList.addAll(lyxzD.data);
                            collectAdapter.notifyDataSetChanged();
                        }else{
                            // A non-success code after the first page is taken as the end of the
                            // data; on page 1 nothing is shown.
                            if(pageIndex > 1){
                                Toast.makeText(getActivity(), R.string.allLoadOver, Toast.LENGTH_SHORT).show();
                            }
                        }
                        break;
                    case HttpConst.ACTION_FAIL:
                        Toast.makeText(getActivity(), "获得数据失败", Toast.LENGTH_SHORT).show();
                        break;
                }
            }
            return false;
        }
    });

    /**
     * Sends the current pageIndex as the "p" query parameter, and the result is delivered to
     * handler as an ACTION_SUCCESS or ACTION_FAIL message.
     */
    private void requestData(){
        ParamBody paramBody = new ParamBody();
        paramBody.addGetParam("p", pageIndex);
        OkHttpUtils.getInstance().getParamBody(handler, U.LYXZ, paramBody);
    }

    /**
     * Rows show an image sized to the full screen width and the item name, with images loaded
     * through the fragment's Glide RequestManager.
     */
    private class CollectAdapter extends BaseAdapter {
        public CollectAdapter(XingBaPiFrgment1 fragment,ArrayList<LyxzD.Item> mList){
            layoutInflater = LayoutInflater.from(fragment.getActivity());
            Activity activity = fragment.getActivity();
            WindowManager wm = activity.getWindowManager();
            DisplayMetrics outMetrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(outMetrics);
            headBgW = outMetrics.widthPixels;
            // image spans the screen width with a fixed 1.818:1 aspect ratio
            headBgH = (int)(headBgW / 1.818f);
            dataList = mList;
            this.fragment = fragment;
        }
        private LayoutInflater layoutInflater = null;
        private ArrayList<LyxzD.Item> dataList = null;
        private XingBaPiFrgment1 fragment = null;
        private int headBgW = 0;
        private int headBgH = 0;
        @Override
        public int getCount() {
            return dataList!=null? dataList.size():0;
        }

        @Override
        public LyxzD.Item getItem(int position) {
            return dataList!=null? dataList.get(position):null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            ViewItem viewItem = null;
            // The row layout and its image size are set up only when a row is first inflated, and
            // recycled rows reuse the ViewItem stored as the tag.
            if(view == null) {
                viewItem = new ViewItem();
                view = layoutInflater.inflate(R.layout.xing_ba_pi_item_1, null);
                viewItem.bjView = (ImageView) view.findViewById(R.id.headView);
                viewItem.name = (TextView)view.findViewById(R.id.nameView);
                ViewGroup.LayoutParams layoutParams = viewItem.bjView.getLayoutParams();
                layoutParams.width = headBgW;
                layoutParams.height = headBgH;
                viewItem.bjView.setLayoutParams(layoutParams);
                view.setTag(viewItem);
            }else{
                viewItem = (ViewItem)view.getTag();
            }
            LyxzD.Item item = getItem(position);
            viewItem.name.setText(item.name);
            // Glide shows the placeholder until the title image loads, and caches both the source
            // and the resized result on disk.
            fragment.requestManager
                    .load(item.titleimg)
                    .placeholder(R.drawable.default_img0)
                    .diskCacheStrategy(DiskCacheStrategy.ALL).crossFade()
                    .into(viewItem.bjView);
            return view;
        }
    }

    private class ViewItem{
        public TextView name;
        public ImageView bjView;
    }
}
