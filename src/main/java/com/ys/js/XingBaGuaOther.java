/*
 * Shows one paged feed of mixed items in a pull-to-refresh list with an optional banner header,
 * loading pages over HTTP and sorting each returned item by its runtime type. onCreate reads the
 * ID argument and requests the first page. getData picks the endpoint by that id and sends the
 * current pageIndex. The reply arrives as a Message on handler, which parses it, appends list
 * items to mNewsData, keeps the banner item and calls updateUI. Pull-to-refresh resets pageIndex
 * to 1 and clears the list, while reaching the bottom shows the footer and asks for the next page
 * after a short delay.
 */
package com.ys.js;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ys.adapter.XingBaGuaAdapter;
import com.ys.data.JsType;
import com.ys.data.TypeResultDeserializer;
import com.ys.data.XbgD;
import com.ys.data.Xbg_ImgNewsD;
import com.ys.data.Xbg_MingXingTjD;
import com.ys.data.Xbg_NewsD;
import com.ys.data.Xbg_ToupiaoD;
import com.ys.data.Xbg_VideoD;
import com.ys.data.Xbg_ViewPagerD;
import com.ys.http.HttpConst;
import com.ys.http.OkHttpUtils;
import com.ys.http.ParamBody;
import com.ys.tools.T;
import com.ys.url.ServerCode;
import com.ys.url.U;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class XingBaGuaOther extends XingBaGuaBaseFragment {
    /**
     * Backing list handed to the adapter in onCreateView; it is filled in handler and emptied on
     * refresh but never reassigned, so the adapter always sees the same instance, and each change
     * is followed by notifyDataSetChanged.
     */
    private List<JsType> mNewsData = new ArrayList<>();
    private XingBaGuaAdapter mAdapter = null;
    private ListView mListView = null;
    private SwipeRefreshLayout swipeRefreshLayout = null;
    /**
     * Column id from the ID argument; in getData, 0 selects the recommended-feed endpoint and any
     * other value selects the per-column endpoint.
     */
    private int id = 0;
    private int mScreenW = 0;
    /**
     * Banner image height, derived from the screen width in onCreate.
     */
    private int headImageH = 0;
    private ImageView headImageView = null;
    private TextView headTitleView = null;
    /**
     * Latest banner item seen in a reply; refresh does not clear it, so a page without a banner
     * leaves the previous one shown.
     */
    private Xbg_ViewPagerD xbg_ViewPagerD = null;
    /**
     * True while a load-more request started from the bottom of the list is pending; it blocks a
     * second request and tells handler to hide the footer and restore the scroll position.
     */
    private boolean isAddFootView = false;
    private View footView = null;
    /**
     * List scroll offsets captured when the bottom was reached, restored in handler once the next
     * reply arrives.
     */
    private int scrolledX = 0;
    private int scrolledY = 0;
    /**
     * Next page to request; starts at 1, is reset to 1 on refresh and advances only after a reply
     * with the success code.
     */
    private int pageIndex = 1;
    /**
     * Set once the view is destroyed so that late replies skip all view work; cleared again when
     * onCreateView builds a new view.
     */
    private boolean isDestory = false;
    private View headView = null;

    private SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // Page, rows and adapter are reset before page 1 is requested again, so stale rows are
            // not shown while the request is out.
            pageIndex = 1;
            mNewsData.clear();
            mAdapter.notifyDataSetChanged();
            getData(id);
        }
    };

    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Replies can arrive after onDestroyView, when the views below no longer belong to a
            // live screen.
            if (!isDestory) {
                // Any reply, whatever its arg1, ends the refresh spinner and any pending load-more
                // footer.
                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }
                if (isAddFootView) {
                    isAddFootView = false;
                    footView.setVisibility(View.GONE);
                    mListView.scrollTo(scrolledX, scrolledY);
                }

                switch (msg.arg1) {
                    case HttpConst.ACTION_SUCCESS:
                        String str = msg.obj.toString();
                        if (str != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(str);
                                // Only the code field is read with org.json at first; the whole
                                // body is mapped with Gson only when that code equals
                                // ServerCode.SUCCESS.
                                int code = jsonObject.getInt("code");
                                if (code == ServerCode.SUCCESS) {
                                    // Advanced before the items are parsed, so the next load-more
                                    // asks for the following page.
                                    pageIndex++;
                                    GsonBuilder gsonb = new GsonBuilder();
                                    // XbgD is built by the registered TypeResultDeserializer, and
                                    // the instanceof chain below expects its data entries to be
                                    // JsType subclasses.
                                    gsonb.registerTypeAdapter(XbgD.class, new TypeResultDeserializer());
                                    gsonb.serializeNulls();
                                    Gson gson = gsonb.create();
                                    XbgD data = gson.fromJson(str, XbgD.class);
                                    List<JsType> dataList = data.data;
                                    // News, image news, vote and video items join the list; a
                                    // banner item replaces xbg_ViewPagerD; star-recommendation
                                    // items are only logged and never shown; any other type is
                                    // dropped.
                                    for (JsType item : dataList) {
                                        if (item instanceof Xbg_NewsD) {//新闻
                                            T.showLog("Xbg_NewsD " + item.type_id);
                                            mNewsData.add(item);
                                        } else if (item instanceof Xbg_ImgNewsD) {//图片新闻
                                            T.showLog("Xbg_ImgNewsD " + item.type_id);
                                            mNewsData.add(item);
                                        } else if (item instanceof Xbg_ViewPagerD) { //头布局
                                            xbg_ViewPagerD = (Xbg_ViewPagerD) item;
                                        } else if (item instanceof Xbg_MingXingTjD) {//名星推荐
                                            T.showLog("Xbg_MingXingTjD " + item.type_id);

                                        } else if (item instanceof Xbg_ToupiaoD) {//投票
                                            T.showLog("Xbg_ToupiaoD " + item.type_id);
                                            mNewsData.add(item);

                                        } else if (item instanceof Xbg_VideoD) {//视频
                                            mNewsData.add(item);
                                        }
                                    }
                                    updateUI();
                                } else {
                                    // Once at least one page has loaded, a non-success code is
                                    // shown as "all loaded"; for example, after two good pages
                                    // pageIndex is 3, so a failing page 3 shows the toast, while a
                                    // failing first page shows nothing.
                                    if (pageIndex > 1) {
                                        Toast.makeText(getActivity(), R.string.allLoadOver, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            } catch (JSONException e) {
                            }
                        }
                        break;
                }
            }
            return false;
        }
    });

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WindowManager wm = getActivity().getWindowManager();
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);

        mScreenW = dm.widthPixels;
        // For example, a 1080 px wide screen gives a banner height of (int)(1080 / 1.46) = 739 px.
        headImageH = (int) (mScreenW / 1.46f);
        id = getArguments().getInt("ID");
        // The first page is requested once per fragment instance here, not in onCreateView.
        getData(id);
        Log.i("ZVEZDA", "XingBaGuaOther onCreate----------------------------->");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.i("ZVEZDA", "XingBaGuaOther onCreateView----------------------------->");
        View view = inflater.inflate(R.layout.xbg_other_layout, container, false);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeLayout);
        swipeRefreshLayout.setOnRefreshListener(onRefreshListener);
        mListView = (ListView) view.findViewById(R.id.tuijian_listView);

        // The adapter gets mNewsData itself, so it sees every later add and clear.
        mAdapter = new XingBaGuaAdapter(this, mNewsData);

        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Image loads through the base class's requestManager are paused while the list
                // moves and resumed once it settles.
                if (scrollState == SCROLL_STATE_IDLE) {
                    requestManager.resumeRequests();
                    // getCount includes the header and footer rows, so this matches when the
                    // footer row becomes visible.
                    if (view.getLastVisiblePosition() == view.getCount() - 1) {//滑动到底部
                        if (!isAddFootView) {
                            isAddFootView = true;
                            footView.setVisibility(View.VISIBLE);
                            // The header sits at position 0, so position mNewsData.size() is the
                            // last data row, which keeps the newly visible footer in view.
                            mListView.setSelection(mNewsData.size());

                            // The request is sent 750 ms later on the handler's thread, and the
                            // Runnable then removes itself from the handler.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    getData(id);
                                    handler.removeCallbacks(this);
                                }
                            }, 750);
                        }
                        scrolledX = mListView.getScrollX();
                        scrolledY = mListView.getScrollY();
                    }
                } else {
                    requestManager.pauseRequests();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        headView = LayoutInflater.from(getActivity()).inflate(R.layout.xbg_other_head_layout, null);
        // The header stays hidden until updateUI finds banner data.
        headView.setVisibility(View.GONE);

        // Header and footer are wrapped in FrameLayouts so their own visibility can be toggled
        // while the wrapper row stays in the list.
        FrameLayout headLayout = new FrameLayout(getActivity());
        headLayout.addView(headView);
        headImageView = (ImageView) headView.findViewById(R.id.imageView);
        // The cast assumes the image's parent in the header layout is a RelativeLayout; the image
        // is sized to the full screen width and to headImageH.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) headImageView.getLayoutParams();
        layoutParams.height = headImageH;
        layoutParams.width = mScreenW;
        headImageView.setLayoutParams(layoutParams);
        headTitleView = (TextView) headView.findViewById(R.id.titleView);
        mListView.addHeaderView(headLayout);

        FrameLayout footLayout = new FrameLayout(getActivity());
        footView = LayoutInflater.from(getActivity()).inflate(R.layout.list_foot_layout, null);
        footView.setVisibility(View.GONE);
        footLayout.addView(footView);
        mListView.addFooterView(footLayout);

        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions are shifted by one for the header; for example, position 1 maps to
                // mNewsData.get(0), while position 0 (the header) and position size + 1 (the
                // footer) are ignored.
                if ((position - 1) < 0 || (position - 1) >= mNewsData.size()) {  //头部或底部
                    return;
                }
                JsType jsType = mNewsData.get(position - 1);
                // News and image news open NewsActivity with the content URL and the id as a
                // string; videos open NetStarWebActivity with title and link; vote items do
                // nothing on click.
                if (jsType instanceof Xbg_NewsD) {
                    Xbg_NewsD news = (Xbg_NewsD) jsType;
                    Intent intent = new Intent(getActivity(), NewsActivity.class);
                    intent.putExtra("NEWSURL", news.data.content_url);
                    intent.putExtra("ID", news.data.content_id + "");
                    startActivity(intent);

                } else if (jsType instanceof Xbg_ImgNewsD) {
                    Xbg_ImgNewsD imgNews = (Xbg_ImgNewsD) jsType;
                    Intent intent = new Intent(getActivity(), NewsActivity.class);
                    intent.putExtra("NEWSURL", imgNews.data.content_url);
                    intent.putExtra("ID", imgNews.data.content_id + "");
                    startActivity(intent);

                } else if (jsType instanceof Xbg_VideoD) {
                    Xbg_VideoD xbg_videoD = (Xbg_VideoD) jsType;
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), NetStarWebActivity.class);
                    intent.putExtra("TITLE", xbg_videoD.data.title);
                    intent.putExtra("URL", xbg_videoD.data.link_url);
                    startActivity(intent);
                }
            }
        });
        // The view has just been rebuilt, so replies may update it again.
        isDestory = false;
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        isDestory = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplies the banner and the list state to the views on each resume.
        updateUI();
    }

    private void getData(int id) {
        //获取数据
        if (id == 0) {
            //推荐
            ParamBody paramBody = new ParamBody();
            // Only p is sent for the recommended feed; the column request also sends id, and uid
            // and userToken when logged in.
            paramBody.addGetParam("p", pageIndex);
            OkHttpUtils.getInstance().getParamBody(handler, id, U.XBGTJ, paramBody);
        } else {
            //栏目
            ParamBody paramPart = new ParamBody();
            paramPart.addGetParam("id", id);
            paramPart.addGetParam("p", pageIndex);
            if (JsApp.isLogin()) {
                paramPart.addGetParam("uid", JsApp.loginD.data.uid);
                paramPart.addGetParam("userToken", JsApp.loginD.data.user_token);
            }
            OkHttpUtils.getInstance().getParamBody(handler, id, U.XBGLIST, paramPart);
        }
    }

    /**
     * Only the first banner entry is shown; an empty banner list hides the header, and a null
     * banner leaves the header as it is; clicking the image opens NewsActivity with that entry's
     * URL and id.
     */
    public void updateUI() {//刷新UI
        if (xbg_ViewPagerD != null) {
            if (xbg_ViewPagerD.data.size() > 0) {
                headView.setVisibility(View.VISIBLE);
                requestManager.load(xbg_ViewPagerD.data.get(0).img_url)
                        .placeholder(R.drawable.default_img0).crossFade().into(headImageView);
                headTitleView.setText(xbg_ViewPagerD.data.get(0).title);
                headImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), NewsActivity.class);
                        intent.putExtra("NEWSURL", xbg_ViewPagerD.data.get(0).content_url);
                        intent.putExtra("ID", xbg_ViewPagerD.data.get(0).id);
                        startActivity(intent);
                    }
                });
            } else {
                headView.setVisibility(View.GONE);
            }
        }
        mAdapter.notifyDataSetChanged();
    }
}
