/*
 * Shows a pull-to-refresh, paged list of GIF posts for the category id passed in the fragment
 * arguments. Each row can play its GIF, show or hide a danmu overlay, collect or uncollect the
 * post, share it, or open an input bar to send a danmu. onCreate requests page 1. Page, collect
 * and send replies all arrive on one shared handler, keyed by message code. Pages are appended to
 * gifDataList, the same list the adapter reads, and pageIndex moves forward only when a page
 * succeeds. Click handlers store the target item, icon or playing row in fragment fields that the
 * later replies and clicks read, and isDestory stops both handlers once the view is gone.
 */
package com.ys.js;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ys.custom.view.GifDanMuLayout;
import com.ys.data.JsType;
import com.ys.data.RootD;
import com.ys.data.TypeResultDeserializer;
import com.ys.data.XbgD;
import com.ys.data.Xbg_GifD;
import com.ys.data.Xbg_GifDanMuD;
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

public class XingBaGuaGif1 extends XingBaGuaBaseFragment {
    /**
     * This exact list instance is handed to GifAdapter and is never reassigned, so rows change
     * only by clearing or adding here and then calling notifyDataSetChanged.
     */
    private ArrayList<Xbg_GifD> gifDataList = new ArrayList<>();

    private GifAdapter mAdapter = null;
    private ListView mListView = null;
    private SwipeRefreshLayout swipeRefreshLayout = null;

    /**
     * Category id read from the "ID" argument and sent as "id" with every page request.
     */
    private int id = 0;
    private int mScreenW = 0;
    private RelativeLayout editLayout = null;
    private EditText editText = null;
    private TextView sendView = null;

    private View footView = null;
    /**
     * Next page to request. It starts at 1, goes up only after a page reply with the success code,
     * and is reset to 1 on pull-to-refresh. For example, a refresh followed by one good load
     * leaves it at 2.
     */
    private int pageIndex = 1;
    /**
     * List scroll offsets saved when the list goes idle at the bottom, and restored when the page
     * reply hides the footer again.
     */
    private int scrolledX = 0;
    private int scrolledY = 0;
    /**
     * True while the footer is shown and a page request is pending. It stops repeated bottom-idle
     * events from queuing more requests until the handler clears it.
     */
    private boolean isAddFootView = false;

    private int firstVisibleItem = 0;
    private int visibleItemCount = 0;
    private int totalItemCount = 0;

    /**
     * Sends the input text as a danmu for gifItem. The input bar is made visible only by the reply
     * button, and that button also sets gifItem. Only the exact empty string is rejected, so text
     * made only of spaces is still sent.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String str = editText.getText().toString();
            if(str.equals("")) {
                Toast.makeText(getContext(),"发送内容不能为空",Toast.LENGTH_SHORT).show();
                return;
            }
            submitDanmu(""+gifItem.data.content_id,str);
        }
    };

    /**
     * Clears the list and notifies the adapter before requesting, so old rows disappear at once.
     * The page-1 reply then fills the list and stops the spinner.
     */
    private SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            pageIndex = 1;
            gifDataList.clear();
            mAdapter.notifyDataSetChanged();
            getData(id);
        }
    };

    /**
     * Values for msg.what. The first three are handled by the shared handler, while GIF_DAN_MU is
     * handled only by the per-request handler built in getGifDanMu.
     */
    private final int GET_GIF_DATA = 100;
    private final int COLLECT = 101;
    private final int SEND_DAN_MU = 102;
    private final int GIF_DAN_MU = 103;

    /**
     * Danmu layout of the row whose GIF was started last. Its danmu is cleared when another row
     * starts playing.
     */
    private GifDanMuLayout tempGifDanMuLayout = null;

    private ImageView mCollect = null;
    /**
     * gifItem is the post targeted by the pending collect or danmu send, and mCollect is the
     * collect icon that the collect reply updates. Every click overwrites both, so a reply applies
     * to the most recently clicked post.
     */
    private Xbg_GifD gifItem = null;

    /**
     * Set in onDestroyView and cleared in onCreateView. Both handlers ignore messages while it is
     * true, because their view fields then belong to a destroyed view.
     */
    private boolean isDestory = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowManager wm = this.getActivity().getWindowManager();
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        mScreenW = dm.widthPixels;

        // The fragment must be given arguments. Bundle.getInt returns 0 when "ID" is absent.
        id = getArguments().getInt("ID");
        // The first page is requested before any view exists, and the reply is handled by the
        // shared handler.
        getData(id);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.xbg_gif_layout,container,false);
        editLayout = (RelativeLayout)view.findViewById(R.id.editLayout);
        editText = (EditText)view.findViewById(R.id.editView);
        // T.openSoftKeyBoard is called on every focus change, because hasFocus is not checked.
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                T.openSoftKeyBoard(getActivity());
            }
        });
        sendView = (TextView)view.findViewById(R.id.sendView);
        sendView.setOnClickListener(onClickListener);

        swipeRefreshLayout = (SwipeRefreshLayout)view.findViewById(R.id.swipeLayout);
        swipeRefreshLayout.setOnRefreshListener(onRefreshListener);
        mListView = (ListView)view.findViewById(R.id.tuijian_listView);
        mAdapter = new GifAdapter(this,gifDataList);
        // Any drag hides the input bar. Returning false leaves the touch unconsumed, so the list
        // still scrolls normally.
        mListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_MOVE) {
                    editLayout.setVisibility(View.GONE);
                    T.closeProgressDialog();
                }
                return false;
            }
        });
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // scrolled to the bottom: show the footer and load the next page
                if(scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount()-1) {
                    if(!isAddFootView) {
                        isAddFootView = true;
                        footView.setVisibility(View.VISIBLE);
                        // The footer row comes right after the data rows, so its position equals
                        // the data size. With 10 posts, position 10 is the footer.
                        mListView.setSelection(gifDataList.size());

                        // The next page is requested 750 ms after the footer appears. getData uses
                        // the current pageIndex.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                getData(id);
                                handler.removeCallbacks(this);
                            }
                        },750);
                    }
                    // The offsets are saved on every idle-at-bottom event, even when a request is
                    // already pending.
                    scrolledX = mListView.getScrollX();
                    scrolledY = mListView.getScrollY();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                XingBaGuaGif1.this.firstVisibleItem = firstVisibleItem;
                XingBaGuaGif1.this.visibleItemCount = visibleItemCount;
                XingBaGuaGif1.this.totalItemCount = totalItemCount;
            }
        });

        // The footer is wrapped in a FrameLayout, so hiding footView empties the footer row while
        // the row itself stays in the list. addFooterView is called before setAdapter, the order
        // that older ListView versions require.
        FrameLayout footLayout = new FrameLayout(getContext());
        footView = LayoutInflater.from(getContext()).inflate(R.layout.list_foot_layout,null);
        footView.setVisibility(View.GONE);
        footLayout.addView(footView);
        mListView.addFooterView(footLayout);
        mListView.setAdapter(mAdapter);
        // Reset so the handlers act again when the view is recreated.
        isDestory = false;
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        isDestory = true;
    }

    /**
     * GET request for the current pageIndex, with uid and token added only when logged in. The
     * reply arrives on the shared handler as GET_GIF_DATA, and pageIndex is changed only there.
     */
    private void getData(int id) {
        ParamBody paramPart = new ParamBody();
        paramPart.addGetParam("id",id);
        paramPart.addGetParam("p",pageIndex);
        if(JsApp.isLogin()) {
            paramPart.addGetParam("uid",JsApp.loginD.data.uid);
            paramPart.addGetParam("userToken",JsApp.loginD.data.user_token);
        }
        OkHttpUtils.getInstance().getParamBody(handler,GET_GIF_DATA, U.XBGLIST,paramPart);
    }

    /**
     * Reads the login data without checking it, so callers check JsApp.isLogin first. The same
     * request serves both collect and uncollect. The reply handler decides which one happened from
     * the post's local is_collect value.
     */
    private void collectNews(String newsId) {
        ParamBody paramBody = new ParamBody();
        paramBody.addGetParam("tid",1);
        paramBody.addGetParam("nid",newsId);
        paramBody.addGetParam("userToken",JsApp.loginD.data.user_token);
        paramBody.addGetParam("uid",JsApp.loginD.data.uid);
        OkHttpUtils.getInstance().getParamBody(handler,COLLECT,U.XBG_COLLECT_NEWS,paramBody);
        T.openProgressDialog(getActivity());
    }

    /**
     * The post id, parent id, type and content go in the POST body, while uid and token go in the
     * query. As in collectNews, login is checked by the caller.
     */
    private void submitDanmu(String newsId,String content) {
        ParamBody paramBody = new ParamBody();
        paramBody.addPostParam("nid",newsId);
        paramBody.addPostParam("pid",0);
        paramBody.addPostParam("tid",1);
        paramBody.addPostParam("content",content);
        paramBody.addGetParam("uid",JsApp.loginD.data.uid);
        paramBody.addGetParam("userToken",JsApp.loginD.data.user_token);
        OkHttpUtils.getInstance().postParamBody(handler,SEND_DAN_MU, U.XBG_SUBMIT_DANMU,paramBody);
        T.openProgressDialog(getActivity());
    }

    private void getGifDanMu(final Xbg_GifD item, final GifDanMuLayout gifDanMuLayout) {
        ParamBody paramBody = new ParamBody();
        paramBody.addGetParam("id",""+item.data.content_id);
        if(JsApp.isLogin()) {
            paramBody.addGetParam("uid",JsApp.loginD.data.uid);
            paramBody.addGetParam("userToken",JsApp.loginD.data.user_token);
        }
        // each request keeps its own item and row, so a reply never lands on a later request's row
        Handler danMuHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if(isDestory) return false;
                switch (msg.arg1) {
                    case HttpConst.ACTION_SUCCESS:
                        String str = msg.obj.toString();
                        Gson gson = new Gson();
                        // The result is cached on the item. Later plays and danmu toggles reuse it
                        // instead of fetching again.
                        item.gifDanMu = gson.fromJson(str,Xbg_GifDanMuD.class);
                        // The list is shown only if danmu is switched on for this item and the
                        // row's tag is still this exact item. getView re-tags recycled rows, so a
                        // row rebound to another post is left alone.
                        if(item.isDanMuOpen && gifDanMuLayout.getTag() == item)
                            gifDanMuLayout.setDanMuList(item.gifDanMu.data);
                        break;
                    case HttpConst.ACTION_FAIL:
                        break;
                }
                return false;
            }
        });
        OkHttpUtils.getInstance().getParamBody(danMuHandler,GIF_DAN_MU, U.GIF_DANMU,paramBody);
    }

    // arg1: 100 = request succeeded, 101 = request failed
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if(isDestory) return false;
            if(msg.what == GET_GIF_DATA) {
                // The spinner and footer are reset for every page reply, success or failure,
                // before the body is parsed.
                if(swipeRefreshLayout.isRefreshing())
                    swipeRefreshLayout.setRefreshing(false);

                if(isAddFootView) {
                    isAddFootView = false;
                    footView.setVisibility(View.GONE);
                    mListView.scrollTo(scrolledX,scrolledY);
                }

                switch (msg.arg1) {
                    case HttpConst.ACTION_SUCCESS: {
                        String str = msg.obj.toString();
                        if(str != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(str);
                                int code = jsonObject.getInt("code");
                                // Any code other than success is treated as the end of the pages,
                                // and the toast appears only beyond page 1. If page 3 fails,
                                // pageIndex stays 3, and the next bottom scroll asks for page 3
                                // again.
                                if(code == ServerCode.SUCCESS) {
                                    pageIndex ++;
                                    XbgD data = null;
                                    // TypeResultDeserializer is registered for XbgD, so data.data
                                    // comes back as JsType entries. Only entries that are Xbg_GifD
                                    // are kept.
                                    GsonBuilder gsonb = new GsonBuilder();
                                    gsonb.registerTypeAdapter(XbgD.class, new TypeResultDeserializer());
                                    gsonb.serializeNulls();
                                    Gson gson = gsonb.create();
                                    data = gson.fromJson(str, XbgD.class);
                                    List<JsType> dataList = data.data;
                                    for(int i=0;i<dataList.size();i++) {
                                        JsType item = dataList.get(i);
                                        if(item instanceof Xbg_GifD) {
                                            Xbg_GifD xbg_gifD = (Xbg_GifD)item;
                                            // i counts every entry, so isAuto is set only when a
                                            // page's first entry is itself a GIF. If entry 0 is
                                            // another type, no post on that page is flagged.
                                            if(i==0) xbg_gifD.isAuto = true;
                                            gifDataList.add(xbg_gifD);
                                        }
                                    }
                                    mAdapter.notifyDataSetChanged();
                                } else {
                                    if(pageIndex > 1)
                                        Toast.makeText(getActivity(),R.string.allLoadOver,Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {}
                        }
                        break;
                    }
                    case HttpConst.ACTION_FAIL:
                        break;
                }
            } else if (msg.what == COLLECT) {
                T.closeProgressDialog();
                switch (msg.arg1) {
                    case HttpConst.ACTION_SUCCESS:
                        String str = msg.obj.toString();
                        Gson gson = new Gson();
                        RootD rootD = gson.fromJson(str,RootD.class);
                        if (rootD.code == ServerCode.SUCCESS) {
                            // The result is taken from the local state. A post at 0 becomes 1 and
                            // shows the collected icon, and the reverse happens for a post at 1.
                            if (gifItem.data.is_collect == 0) {
                                gifItem.data.is_collect = 1;
                                Toast.makeText(getContext(),"收藏成功!",Toast.LENGTH_SHORT).show();
                                mCollect.setImageResource(R.drawable.gif_collected);
                            } else {
                                gifItem.data.is_collect = 0;
                                Toast.makeText(getContext(),"已取消收藏!",Toast.LENGTH_SHORT).show();
                                mCollect.setImageResource(R.drawable.gif_no_collect);
                            }
                        } else {
                            Toast.makeText(getContext(),"收藏失败!",Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case HttpConst.ACTION_FAIL:
                        Toast.makeText(getContext(),"网络异常!",Toast.LENGTH_SHORT).show();
                        break;
                }

            } else if(msg.what == SEND_DAN_MU) {
                T.closeProgressDialog();
                switch (msg.arg1) {
                    case HttpConst.ACTION_SUCCESS:
                        String str = msg.obj.toString();
                        Gson gson = new Gson();
                        RootD result = gson.fromJson(str,RootD.class);
                        if(result.code == ServerCode.SUCCESS) {
                            Toast.makeText(getContext(),"弹幕发送成功!",Toast.LENGTH_SHORT).show();
                            editLayout.setVisibility(View.GONE);
                            editText.setText("");
                            T.closeProgressDialog();
                        } else
                            Toast.makeText(getContext(),result.info,Toast.LENGTH_SHORT).show();
                        break;
                    case HttpConst.ACTION_FAIL:
                        Toast.makeText(getContext(),"弹幕发送失败",Toast.LENGTH_SHORT).show();
                        break;
                }
            }
            return false;
        }
    });

    /**
     * The playing row's static-preview view, its GIF view and the running GIF drawable. The next
     * GIF click uses them to stop the drawable and put that row back to its preview state.
     */
    private ImageView tempGifView = null;
    private ImageView tempImageView1 = null;
    private GlideDrawable tempGlideDrawable = null;

    /**
     * Binds each post row and routes its image, reply, collect, share and danmu clicks to the
     * fragment's fields and requests.
     */
    private class GifAdapter extends BaseAdapter {

        private LayoutInflater layoutInflater = null;
        private ArrayList<Xbg_GifD> gifDataList = null;
        /**
         * The adapter reads the screen width itself in its constructor and uses it to size each
         * preview.
         */
        private int mScreenW = 0;

        public GifAdapter(XingBaGuaGif1 fragment,ArrayList<Xbg_GifD> gifDataList) {
            this.layoutInflater = LayoutInflater.from(fragment.getContext());
            this.gifDataList = gifDataList;
            WindowManager wm = fragment.getActivity().getWindowManager();
            DisplayMetrics dm = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(dm);
            mScreenW = dm.widthPixels;
        }

        @Override
        public int getCount() {
            return gifDataList != null ? gifDataList.size() : 0;
        }

        @Override
        public Xbg_GifD getItem(int position) {
            return gifDataList != null ? gifDataList.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            View view;
            final Xbg_GifD item = getItem(position);
            ViewHolder viewHolder;
            // New rows are inflated once and their views stored in a ViewHolder tag. Recycled rows
            // reuse that holder.
            if(convertView == null) {
                viewHolder = new ViewHolder();
                view = layoutInflater.inflate(R.layout.gif_item,null);
                viewHolder.imageView = (ImageView)view.findViewById(R.id.imageView);
                viewHolder.imageView1 = (ImageView)view.findViewById(R.id.imageView1);
                viewHolder.gifView = (ImageView)view.findViewById(R.id.gifView);
                viewHolder.gifDanMuLayout = (GifDanMuLayout)view.findViewById(R.id.gifDanMuLayout);

                viewHolder.titleView = (TextView)view.findViewById(R.id.titleView);
                viewHolder.replyView = (ImageView)view.findViewById(R.id.replyView);
                viewHolder.collectView = (ImageView)view.findViewById(R.id.collectView);
                viewHolder.shareView = (ImageView)view.findViewById(R.id.shareView);
                viewHolder.danMuView = (ImageView)view.findViewById(R.id.danmuView);
                view.setTag(viewHolder);
            } else {
                view = convertView;
                viewHolder = (ViewHolder)view.getTag();
            }
            final ViewHolder holder = viewHolder;

            // scale the preview image to the screen width, keeping its aspect ratio
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)holder.imageView.getLayoutParams();
            layoutParams.width = mScreenW;
            // For example, a 400x300 image on a 1080-pixel-wide screen gives a scale of about
            // 1.333 and a height of 810.
            float scale = (float)item.data.img_width/item.data.img_height;
            layoutParams.height = (int)(mScreenW/scale);
            holder.imageView.setLayoutParams(layoutParams);

            holder.gifDanMuLayout.setRequestManager(requestManager);
            holder.gifView.setVisibility(View.VISIBLE);
            holder.titleView.setText(item.data.title);
            // Icons are reset on every bind, because a recycled row still shows the previous
            // post's state.
            holder.collectView.setImageResource(R.drawable.gif_no_collect);
            if(item.data.is_collect == 1) {
                holder.collectView.setImageResource(R.drawable.gif_collected);
            }
            holder.danMuView.setImageResource(R.drawable.gif_un_danmu);
            if(item.isDanMuOpen) {
                holder.danMuView.setImageResource(R.drawable.gif_danmued);
            }

            // Clears leftover danmu and tags the layout with this item. getGifDanMu compares
            // against this tag before showing a reply.
            holder.gifDanMuLayout.clearDanMu();
            holder.gifDanMuLayout.setTag(item);
            // A recycled row that was playing a GIF is put back to its preview state, with the GIF
            // view hidden and gifView shown.
            holder.imageView1.setVisibility(View.GONE);
            holder.gifView.setVisibility(View.VISIBLE);
            requestManager.load(item.data.img)
                    .override(item.data.img_width,item.data.img_height)
                    .into(holder.imageView);

            // A new listener is built on each bind, holding this holder and position. It reads the
            // item again through getItem(position) when clicked.
            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Xbg_GifD item = getItem(position);
                    switch (v.getId()) {
                        case R.id.imageView:
                            // stop the previously playing gif before starting this one
                            if(tempGlideDrawable != null)
                                tempGlideDrawable.stop();
                            if(tempGifView != null)
                                tempGifView.setVisibility(View.VISIBLE);
                            if(tempImageView1 != null)
                                tempImageView1.setVisibility(View.GONE);
                            if(tempGifDanMuLayout != null)
                                tempGifDanMuLayout.clearDanMu();

                            // Records this row as the one playing, so the next GIF click can undo
                            // it.
                            tempGifView = holder.gifView;
                            tempImageView1 = holder.imageView1;
                            tempGifDanMuLayout = holder.gifDanMuLayout;

                            // The GIF view is shown and gifView is hidden before the GIF arrives.
                            holder.imageView1.setVisibility(View.VISIBLE);
                            holder.gifView.setVisibility(View.GONE);
                            requestManager.load(item.data.gif)
                                    .override(item.data.img_width,item.data.img_height)
                                    .into(new SimpleTarget<GlideDrawable>() {
                                        @Override
                                        public void onResourceReady(GlideDrawable glideDrawable, GlideAnimation<? super GlideDrawable> animation) {
                                            // The loaded drawable is kept so a later click on
                                            // another row can stop it.
                                            tempGlideDrawable = glideDrawable;
                                            glideDrawable.start();
                                            holder.imageView1.setImageDrawable(glideDrawable);
                                            // On the first play the danmu is fetched, and it is
                                            // shown only if danmu is switched on. Later plays
                                            // reuse the cached list, and only when danmu is on.
                                            if(item.gifDanMu == null) {
                                                tempGifDanMuLayout = holder.gifDanMuLayout;
                                                getGifDanMu(item,holder.gifDanMuLayout);
                                            } else if(item.isDanMuOpen) {
                                                holder.gifDanMuLayout.setDanMuList(item.gifDanMu.data);
                                            }
                                        }
                                    });
                            break;
                        case R.id.replyView:
                            if(JsApp.isLogin()) {
                                editLayout.setVisibility(View.VISIBLE);
                                editText.requestFocus();
                                // A danmu sent from the input bar targets this post. Users who are
                                // not logged in are sent to ThirdLoginActivity.
                                gifItem = item;
                            } else {
                                Intent intent = new Intent();
                                intent.setClass(getActivity(), ThirdLoginActivity.class);
                                startActivity(intent);
                            }
                            break;
                        case R.id.collectView:
                            if(JsApp.isLogin()) {
                                gifItem = item;
                                // The collect reply updates this row's icon and this post's
                                // is_collect.
                                mCollect = holder.collectView;
                                collectNews(""+item.data.content_id);
                            } else {
                                Intent intent = new Intent();
                                intent.setClass(getActivity(),ThirdLoginActivity.class);
                                startActivity(intent);
                            }
                            break;
                        case R.id.shareView:
                            new GifShareDialog(getActivity(),item).show();
                            break;
                        case R.id.danmuView:
                            // The switch is stored on the item, so rebinding keeps the right icon.
                            // If no danmu has been fetched yet, turning it on shows nothing until
                            // the GIF is played.
                            item.isDanMuOpen = !item.isDanMuOpen;
                            if(item.isDanMuOpen) {
                                if(item.gifDanMu != null)
                                    holder.gifDanMuLayout.setDanMuList(item.gifDanMu.data);
                                holder.danMuView.setImageResource(R.drawable.gif_danmued);
                            } else {
                                holder.gifDanMuLayout.clearDanMu();
                                holder.danMuView.setImageResource(R.drawable.gif_un_danmu);
                            }
                            break;
                    }
                }
            };
            holder.imageView.setOnClickListener(onClickListener);
            holder.replyView.setOnClickListener(onClickListener);
            holder.collectView.setOnClickListener(onClickListener);
            holder.shareView.setOnClickListener(onClickListener);
            holder.danMuView.setOnClickListener(onClickListener);

            return view;
        }

        /**
         * Cached child views of one row, stored as the row view's tag.
         */
        private class ViewHolder {
            public ImageView imageView;
            public ImageView imageView1;
            public ImageView gifView;
            public GifDanMuLayout gifDanMuLayout;

            public TextView titleView;
            public ImageView replyView;
            public ImageView collectView;
            public ImageView shareView;
            public ImageView danMuView;
        }
    }
}
