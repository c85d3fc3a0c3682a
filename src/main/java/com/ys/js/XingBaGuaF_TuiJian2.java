/*
 * Shows a paged feed fragment: a list header holds an auto-advancing image slideshow and a
 * horizontal cover-flow strip of featured people, above a list of news, image-news, poll, GIF and
 * video items. onCreate sends the first request for the category id taken from the arguments. Each
 * reply reaches the main-thread handler, which sorts the parsed items into the list data or the
 * two header fields and then calls updateUI to rebuild the header and refresh the list.
 * Pull-to-refresh resets the page counter, and scrolling to the footer loads the next page after a
 * short delay. The isDestory flag gates both the reply handler and updateUI, so replies that
 * arrive after onDestroyView touch no views.
 */
package com.ys.js;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ys.adapter.XingBaGuaAdapter;
import com.ys.adapter.XingBaGua_TuiJian_MingXingAdapter;
import com.ys.custom.view.FancyCoverFlow;
import com.ys.data.JsType;
import com.ys.data.TypeResultDeserializer;
import com.ys.data.XbgD;
import com.ys.data.Xbg_GifD;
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

public class XingBaGuaF_TuiJian2 extends XingBaGuaBaseFragment {
    /**
     * Slideshow pages, rebuilt from mViewPagerData on every updateUI call and shared by reference
     * with the ViewPagerAdapter and the auto-advance handler, which wraps around at its size.
     */
    private ArrayList<ImageView> mImageViewList = new ArrayList<ImageView>();
    /**
     * Indicator dots, one per slide, filled only when there are at least two slides;
     * setImageBackground indexes it by pager position.
     */
    private ArrayList<ImageView> mDotList = new ArrayList<>();
    private int mScreenW = 0;
    /**
     * Slideshow header height, derived in onCreate as screen width / 1.46, so a 1080 px wide
     * screen gives (int) 739.7 = 739 px.
     */
    private int mImgH = 0;
    private ViewPager viewPager = null;         // 幻灯片 content
    private LinearLayout indent = null;         // 幻灯片 圆点
    private TextView title = null;              // 幻灯片 标题
    private FancyCoverFlow fancyCoverFlow = null;
    private RelativeLayout fancyCoverFlowLayout = null;
    /**
     * Only the latest slideshow block from any page is kept; a later page that carries one
     * replaces it.
     */
    private Xbg_ViewPagerD mViewPagerData = null;
    private Xbg_MingXingTjD mMingXingTuijianData = null;
    /**
     * Backing list for tuiJianAdapter: every page's feed items are appended here, and
     * pull-to-refresh clears it.
     */
    private List<JsType> mNewsData = new ArrayList<JsType>();
    private XingBaGuaAdapter tuiJianAdapter = null;
    /**
     * Set once the auto-advance message is queued, so repeated updateUI calls do not stack extra
     * timers; cleared in onDestroyView so a rebuilt view can start it again.
     */
    private boolean hasHandlerBegin = false;
    private SwipeRefreshLayout swipeRefreshLayout = null;
    /**
     * Category id from the "ID" argument; 0 selects the recommendation endpoint in getData, and
     * any other value selects the list endpoint.
     */
    private int typeId = 0;
    /**
     * True between onDestroyView and the next onCreateView, while the header and list views must
     * not be touched.
     */
    private boolean isDestory = false;
    private SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // Clearing and notifying before the request empties the list at once, and page 1 is
            // requested again, because getData sends the current pageIndex.
            pageIndex = 1;
            mNewsData.clear();
            tuiJianAdapter.notifyDataSetChanged();
            getData(typeId);
        }
    };
    private ListView mListView = null;
    /**
     * Guards against a second load-more while one is pending; set by the scroll listener and
     * cleared when any reply arrives.
     */
    private boolean isAddFootView = false;
    private View footView = null;
    /**
     * Scroll offsets captured when load-more starts, restored after the reply so the list stays
     * where the user left it.
     */
    private int scrolledX = 0;
    private int scrolledY = 0;
    /**
     * Next page to request; starts at 1 and grows by one after each reply whose code is
     * ServerCode.SUCCESS.
     */
    private int pageIndex = 1;
    /**
     * The Handler is created during field initialisation on the thread that builds the fragment,
     * so its callbacks run on that looper and may touch views.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (!isDestory) {//页面未销毁
                // Any reply, whatever its outcome, ends the refresh spinner and the load-more
                // footer.
                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }
                if (isAddFootView) {
                    isAddFootView = false;
                    footView.setVisibility(View.GONE);
                    // Returns the list to the offsets captured when load-more began, after the
                    // footer is hidden.
                    mListView.scrollTo(scrolledX, scrolledY);
                }
                // arg1 carries the request outcome; only HttpConst.ACTION_SUCCESS is parsed, and
                // other outcomes only clear the loading state above.
                switch (msg.arg1) {
                    case HttpConst.ACTION_SUCCESS:
                        String str = msg.obj.toString();
                        if (str != null) {
                            try {
                                JSONObject obj = new JSONObject(str);
                                // Only a success code advances the page; for example, after page 1
                                // succeeds pageIndex is 2, and if page 2 then returns another code
                                // the counter stays at 2 and the "all loaded" toast is shown.
                                if (obj.getInt("code") == ServerCode.SUCCESS) {
                                    pageIndex++;
                                    GsonBuilder gsonb = new GsonBuilder();
                                    // The custom deserializer lets Gson build the polymorphic
                                    // JsType subclasses that the instanceof chain below sorts by
                                    // type.
                                    gsonb.registerTypeAdapter(XbgD.class,
                                            new TypeResultDeserializer());
                                    gsonb.serializeNulls();
                                    Gson gson = gsonb.create();
                                    XbgD data = gson.fromJson(str, XbgD.class);
                                    List<JsType> dataList = data.data;
                                    // Feed-type items are appended in server order, while the
                                    // slideshow and featured-people blocks are stored in their own
                                    // fields and rendered in the header instead of as list rows.
                                    for (JsType item : dataList) {
                                        if (item instanceof Xbg_NewsD) {
                                            T.showLog("Xbg_NewsD " + item.type_id);
                                            mNewsData.add(item);
                                        } else if (item instanceof Xbg_ImgNewsD) {
                                            T.showLog("Xbg_ImgNewsD " + item.type_id);
                                            mNewsData.add(item);
                                        } else if (item instanceof Xbg_ViewPagerD) {
                                            T.showLog("Xbg_ViewPagerD " + item.type_id);
                                            mViewPagerData = (Xbg_ViewPagerD) item;
                                        } else if (item instanceof Xbg_MingXingTjD) {
                                            T.showLog("Xbg_MingXingTjD " + item.type_id);
                                            mMingXingTuijianData = (Xbg_MingXingTjD) item;
                                        } else if (item instanceof Xbg_ToupiaoD) {
                                            T.showLog("Xbg_ToupiaoD " + item.type_id);
                                            mNewsData.add(item);
                                        } else if (item instanceof Xbg_GifD) {
                                            mNewsData.add(item);
                                        } else if (item instanceof Xbg_VideoD) {
                                            mNewsData.add(item);
                                        }
                                    }
                                    updateUI();
                                } else {
                                    // A non-success reply on page 1 shows nothing; from page 2 on
                                    // it is taken to mean there is no more data.
                                    if (pageIndex > 1) {
                                        Toast.makeText(getActivity(), R.string.allLoadOver, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            } catch (JSONException e) {
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
            // Returning false lets the Handler continue its normal dispatch after this callback.
            return false;
        }
    });

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WindowManager wm = getActivity().getWindowManager();
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        mScreenW = dm.widthPixels;        //手机屏幕宽度x
        // Fixed width-to-height ratio for the slideshow; listHeader sizes the pager container with
        // these two values, so they must be set before onCreateView.
        mImgH = (int) (mScreenW / 1.46f);

        // The adapter is created once per fragment and wraps mNewsData by reference, so later
        // appends only need notifyDataSetChanged.
        tuiJianAdapter = new XingBaGuaAdapter(this, mNewsData);

        // The first request can be sent before the view exists; if its reply arrives early, the
        // handler uses views that onCreateView has not created yet.
        typeId = getArguments().getInt("ID");
        getData(typeId);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.xbg_tuijian2, container, false);

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeLayout);
        swipeRefreshLayout.setOnRefreshListener(onRefreshListener);

        mListView = (ListView) view.findViewById(R.id.tuijian_listView);
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Image loading through requestManager is paused while the list scrolls and
                // resumed when it settles, so fast flings do not start loads for rows that leave
                // the screen.
                if (scrollState == SCROLL_STATE_IDLE) {//闲置状态
                    requestManager.resumeRequests();
                    // getCount includes the header and footer, so the last position is the footer
                    // row, and this fires only when the footer itself is on screen.
                    if (view.getLastVisiblePosition() == view.getCount() - 1) {
                        if (!isAddFootView) {
                            isAddFootView = true;
                            footView.setVisibility(View.VISIBLE);
                            // With the header at position 0, feed items sit at 1..size, so
                            // selecting size scrolls to the last feed item just above the footer.
                            mListView.setSelection(mNewsData.size());
                            // The request is delayed by 750 ms so the footer's loading view is
                            // seen; the reply handler hides it again and clears isAddFootView.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    getData(typeId);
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
        // The header must be added before setAdapter; listHeader also assigns the slideshow and
        // cover-flow views that updateUI uses.
        mListView.addHeaderView(listHeader());
        // footer
        FrameLayout footLayout = new FrameLayout(getActivity());
        // The footer view is hidden until load-more shows it, while its FrameLayout wrapper stays
        // in the list as the last row.
        footView = LayoutInflater.from(getActivity()).inflate(R.layout.list_foot_layout, null);
        footView.setVisibility(View.GONE);
        footLayout.addView(footView);
        mListView.addFooterView(footLayout);
        mListView.setAdapter(tuiJianAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the header and position size + 1 is the footer, so position - 1
                // maps only feed rows onto mNewsData; items of other types are ignored.
                if ((position - 1) >= 0 && (position - 1) < mNewsData.size() && getActivity() != null && isAdded()) {
                    JsType jsType = mNewsData.get(position - 1);
                    if (jsType instanceof Xbg_NewsD) {
                        Xbg_NewsD news = (Xbg_NewsD) jsType;
                        Intent intent = new Intent(getActivity(), NewsActivity.class);
                        intent.putExtra("NEWSURL", news.data.content_url);
                        // The content id is sent as a String extra here, while the slideshow click
                        // passes data.id unchanged.
                        intent.putExtra("ID", "" + news.data.content_id);
                        intent.putExtra("TITLE", news.data.title);
                        startActivity(intent);
                    } else if (jsType instanceof Xbg_ImgNewsD) {
                        Xbg_ImgNewsD imgNews = (Xbg_ImgNewsD) jsType;
                        Intent intent = new Intent(getActivity(), NewsActivity.class);
                        intent.putExtra("NEWSURL", imgNews.data.content_url);
                        intent.putExtra("ID", "" + imgNews.data.content_id);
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
            }
        });

        // Re-enables UI updates for the new view hierarchy after a previous onDestroyView.
        isDestory = false;
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        isDestory = true;
        // 停止幻灯片轮播，视图重建时由updateUI重新开始
        timeHandler.removeMessages(1);
        hasHandlerBegin = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds the header each time the fragment resumes, so the slideshow and cover flow are
        // created again from the stored data.
        updateUI();
    }

    /**
     * 获取数据
     */
    private void getData(int id) {
        // Category 0 uses the recommendation endpoint with only the page; other categories also
        // send their id to the list endpoint. Both add the user id and token when logged in.
        if (id == 0) {
            ParamBody paramBody = new ParamBody();
            paramBody.addGetParam("p", pageIndex);
            if (JsApp.isLogin()) {
                paramBody.addGetParam("uid", JsApp.loginD.data.uid);
                paramBody.addGetParam("userToken", JsApp.loginD.data.user_token);
            }
            // The handler and id are passed to the HTTP helper; the reply handler reads the
            // outcome from msg.arg1 and the body from msg.obj.
            OkHttpUtils.getInstance().getParamBody(handler, id, U.XBGTJ, paramBody);
        } else {
            ParamBody paramBody = new ParamBody();
            paramBody.addGetParam("id", id);
            paramBody.addGetParam("p", pageIndex);
            if (JsApp.isLogin()) {
                paramBody.addGetParam("uid", JsApp.loginD.data.uid);
                paramBody.addGetParam("userToken", JsApp.loginD.data.user_token);
            }
            OkHttpUtils.getInstance().getParamBody(handler, id, U.XBGLIST, paramBody);
        }
    }

    /**
     * 更新界面
     */
    public void updateUI() {
        // The whole header is rebuilt from stored data on each call, so stale slides and dots are
        // cleared first and the pager stays hidden unless there is at least one slide.
        if (!isDestory) {//Fragment未被销毁
            mImageViewList.clear();
            mDotList.clear();
            indent.removeAllViews();
            viewPager.setVisibility(View.GONE);
            if (mViewPagerData != null) {
                if (mViewPagerData.data.size() > 0) {
                    viewPager.setVisibility(View.VISIBLE);
                }
                for (int i = 0; i < mViewPagerData.data.size(); i++) {
                    final Xbg_ViewPagerD.Item data = mViewPagerData.data.get(i);
                    ImageView iv = new ImageView(getContext());
                    iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    requestManager.load(mViewPagerData.data.get(i).img_url)
                            .placeholder(R.drawable.default_img0)
                            .error(R.drawable.default_img0)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .crossFade()
                            .into(iv);
                    // Only slides with a non-empty content URL become clickable and open the news
                    // page.
                    if (data.content_url != null && !data.content_url.equals("")) {
                        iv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(getActivity(), NewsActivity.class);
                                intent.putExtra("NEWSURL", data.content_url);
                                intent.putExtra("ID", data.id);
                                startActivity(intent);
                            }
                        });
                    }
                    mImageViewList.add(iv);
                    // A single slide gets no dots; from two slides on, each slide adds one dot,
                    // with 15 dp left padding on all but the first, and the first is marked
                    // selected.
                    if (mViewPagerData.data.size() > 1) {
                        ImageView div = new ImageView(getActivity());
                        div.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT));
                        if (i != 0) {
                            div.setPadding(T.dip2px(getActivity(), 15), 0, 0, 0);
                        }
                        mDotList.add(div);
                        if (i == 0) {
                            mDotList.get(i).setImageResource(R.drawable.indent_chose);
                        } else {
                            mDotList.get(i).setImageResource(R.drawable.indent_nochose);
                        }
                        indent.addView(div);
                    }
                }
                if (mViewPagerData.data.size() > 0) {
                    title.setText(mViewPagerData.data.get(0).title);
                }
                // A new adapter is set over the freshly filled mImageViewList on every rebuild.
                viewPager.setAdapter(new ViewPagerAdapter(mImageViewList));
                viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    }

                    @Override
                    public void onPageSelected(int position) {
                        // title 和 indent(圆点) 跟随ViewPager 跳转
                        title.setText(mViewPagerData.data.get(position).title);
                        setImageBackground(position);
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {
                    }
                });
                // The shared touch listener stops pull-to-refresh from taking over horizontal
                // swipes on the slideshow.
                viewPager.setOnTouchListener(onTouchListener);

                // Handler 开始自动轮播
                if (hasHandlerBegin == false && mImageViewList != null && mImageViewList.size() > 0) {
                    // Starts auto-advance six seconds after the first rebuild that has slides;
                    // timeHandler then reschedules itself.
                    timeHandler.sendEmptyMessageDelayed(1, 6000);
                    hasHandlerBegin = true;
                }
            }
            // The featured-people strip is shown only when a reply has supplied its data.
            fancyCoverFlowLayout.setVisibility(View.GONE);
            if (mMingXingTuijianData != null) {
                fancyCoverFlowLayout.setVisibility(View.VISIBLE);
                XingBaGua_TuiJian_MingXingAdapter xingBaGua_tuiJian_mingXingAdapter = new XingBaGua_TuiJian_MingXingAdapter(this, mMingXingTuijianData);
                fancyCoverFlow.setAdapter(xingBaGua_tuiJian_mingXingAdapter);
                fancyCoverFlow.setUnselectedAlpha(4.0f);
                fancyCoverFlow.setUnselectedSaturation(0.0f);
                fancyCoverFlow.setUnselectedScale(0.5f);
                fancyCoverFlow.setSpacing(T.dip2px(getActivity(), 5));
                fancyCoverFlow.setMaxRotation(0);
                fancyCoverFlow.setScaleDownGravity(0.5f);
                fancyCoverFlow.setActionDistance(Integer.MAX_VALUE);
                fancyCoverFlow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        T.showLog("FancyCoverFlow position=" + position);
                        Intent intent = new Intent(getActivity(), MingXingGeRenActivity.class);
                        // The position is reduced modulo the data size before lookup, so adapter
                        // positions past the end of the list map back onto it; with 4 people,
                        // position 9 opens entry 1.
                        intent.putExtra("ID", mMingXingTuijianData.data.get(position % mMingXingTuijianData.data.size()).id);
                        intent.putExtra("NAME", mMingXingTuijianData.data.get(position % mMingXingTuijianData.data.size()).name);
                        startActivity(intent);
                    }
                });
                fancyCoverFlow.setOnTouchListener(onTouchListener);
                // Starts the cover flow at the middle of the adapter's count rather than at
                // position 0.
                fancyCoverFlow.setSelection(xingBaGua_tuiJian_mingXingAdapter.getCount() / 2);
            }
            tuiJianAdapter.notifyDataSetChanged();
        }
    }

    private View.OnTouchListener onTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Pull-to-refresh is disabled while a finger moves across the slideshow or cover flow
            // and re-enabled on up or cancel, so horizontal drags are not read as a pull.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    break;
                case MotionEvent.ACTION_MOVE:
                    swipeRefreshLayout.setEnabled(false);
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    swipeRefreshLayout.setEnabled(true);
                    break;
            }
            // Returning false leaves the event unconsumed, so the pager and cover flow still
            // receive it and scroll normally.
            return false;
        }
    };

    private View listHeader() {
        View header = LayoutInflater.from(getActivity()).inflate(R.layout.xbg_tui_jian_head_layout, null);
        RelativeLayout viewPagerLay = (RelativeLayout) header.findViewById(R.id.xbg_header_viewPagerLay);
        // Gives the slideshow container the full screen width and the height computed in onCreate.
        viewPagerLay.setLayoutParams(new LinearLayout.LayoutParams(mScreenW, mImgH));
        viewPager = (ViewPager) header.findViewById(R.id.type_viewpager_pager);
        indent = (LinearLayout) header.findViewById(R.id.type_viewpager_indicator);
        title = (TextView) header.findViewById(R.id.type_viewpager_title);
        fancyCoverFlow = (FancyCoverFlow) header.findViewById(R.id.xingbagua_tuijian_type_tuijian_lay);
        fancyCoverFlowLayout = (RelativeLayout) header.findViewById(R.id.fancyCoverFlowLayout);
        return header;
    }

    /**
     * Marks the dot at the selected pager index and resets the rest; with no dots (one slide) the
     * loop does nothing.
     */
    private void setImageBackground(int selectItemsIndex) {
        for (int i = 0; i < mDotList.size(); i++) {
            if (i == selectItemsIndex) {
                mDotList.get(i).setImageResource(R.drawable.indent_chose);
            } else {
                mDotList.get(i).setImageResource(R.drawable.indent_nochose);
            }
        }
    }

    /**
     * Each page is one of the prepared ImageViews, so the page object returned by instantiateItem
     * is the view itself, and isViewFromObject compares by identity.
     */
    private class ViewPagerAdapter extends PagerAdapter {
        private ArrayList<ImageView> viewList;

        public ViewPagerAdapter(ArrayList<ImageView> viewList) {
            this.viewList = viewList;
        }

        @Override
        public int getCount() {
            return viewList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The view is added on instantiate and removed in destroyItem, since one ImageView
            // cannot have two parents.
            container.addView(viewList.get(position));
            return viewList.get(position);
        }
    }

    private Handler timeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (viewPager != null) {
                        // Advances one slide and wraps to the first after the last; with 3 slides,
                        // current item 2 gives page 3, which is at least the size, so it returns
                        // to 0.
                        int page = viewPager.getCurrentItem() + 1;
                        if (page >= mImageViewList.size()) {
                            viewPager.setCurrentItem(0, true);
                        } else {
                            viewPager.setCurrentItem(page, true);
                        }
                        // Requeues itself every six seconds while the pager exists; onDestroyView
                        // removes pending messages to stop the cycle.
                        sendEmptyMessageDelayed(1, 6000);
                    }
                    break;
            }
        }
    };
}
