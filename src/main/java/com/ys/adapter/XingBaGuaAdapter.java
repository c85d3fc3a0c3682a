/*
 * Binds a mixed list of feed entries (articles, picture news, two-option polls, GIF posts and
 * videos) to list rows, choosing a layout from each entry's type_id and reusing rows through view
 * holders kept in each row's tag. Images load through the fragment's requestManager. Poll votes,
 * GIF favourites and GIF bullet-comment fetches are sent with OkHttpUtils, and their replies come
 * back to Handlers that change the entry's fields and then redraw or update the row. Favourite
 * replies all go to one shared handler, which finds the entry and icon to change in the
 * tempGifItem and mCollect fields set on the latest click.
 */
package com.ys.adapter;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.ys.custom.view.GifDanMuLayout;
import com.ys.data.JsType;
import com.ys.data.RootD;
import com.ys.data.Xbg_GifD;
import com.ys.data.Xbg_GifDanMuD;
import com.ys.data.Xbg_ImgNewsD;
import com.ys.data.Xbg_NewsD;
import com.ys.data.Xbg_TouPiaoD1;
import com.ys.data.Xbg_ToupiaoD;
import com.ys.data.Xbg_VideoD;
import com.ys.http.HttpConst;
import com.ys.http.OkHttpUtils;
import com.ys.http.ParamBody;
import com.ys.js.GifShareDialog;
import com.ys.js.JsApp;
import com.ys.js.R;
import com.ys.js.ThirdLoginActivity;
import com.ys.js.XingBaGuaBaseFragment;
import com.ys.tools.T;
import com.ys.url.ServerCode;
import com.ys.url.U;

import java.util.List;

public class XingBaGuaAdapter extends BaseAdapter {
    /**
     * The caller's list is kept by reference, so entries added to it appear once the caller calls
     * notifyDataSetChanged.
     */
    private List<JsType> dataList = null;
    private LayoutInflater layoutInflater = null;

    /**
     * Supplies the activity for inflating views, dialogs and starting activities, and the
     * requestManager used for every image load.
     */
    private XingBaGuaBaseFragment fragment = null;
    /**
     * Screen-derived sizes, computed once in the constructor and reused for every row.
     */
    private int mScreenW = 0,
            mImgH = 0,
            touPiaoW = 0;

    /**
     * Set by the most recent favourite click and read by the shared handler when that request's
     * reply arrives. Only one pair is held, so the reply always changes the entry and icon from
     * the latest click.
     */
    private ImageView mCollect = null;
    private Xbg_GifD tempGifItem = null;

    /**
     * COLLECT comes back as msg.what, and the shared handler acts only on it. GIF_DAN_MU is passed
     * with the bullet-comment request.
     */
    private final int
            COLLECT = 101,  //收藏
            GIF_DAN_MU = 103;   //GIF弹幕

    /**
     * The fragment must already be attached, because its activity is used here to read the display
     * size.
     */
    public XingBaGuaAdapter(XingBaGuaBaseFragment fragment, List<JsType> data) {
        this.fragment = fragment;
        dataList = data;
        layoutInflater = LayoutInflater.from(fragment.getActivity());

        //获取手机分辨率
        WindowManager wm = fragment.getActivity().getWindowManager();
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        mScreenW = dm.widthPixels;
        // Fixed-ratio picture height. For example, a 1080 px wide screen gives 1080 / 1.46 =
        // 739.7, which truncates to 739 px.
        mImgH = (int) (mScreenW / 1.46f);
        // Full width of a poll result bar: the screen width less 11 dp converted to pixels.
        touPiaoW = mScreenW - T.dip2px(fragment.getActivity(), 11.0f);
    }

    @Override
    public int getItemViewType(int position) {
        JsType item = getItem(position);
        // ListView recycles rows by this value, so each type_id must be between 0 and
        // getViewTypeCount() - 1.
        return item != null ? item.type_id : super.getItemViewType(position);
    }

    @Override
    public int getViewTypeCount() {
        // Six kinds are declared, so type_id values 0 to 5 are accepted.
        return XingBaGuaType.TYPE_COUNT;
    }


    @Override
    public int getCount() {
        return dataList != null ? dataList.size() : 0;
    }

    @Override
    public JsType getItem(int position) {
        // With a null list getCount() is 0, so the list never asks for an item and the null branch
        // is only a guard.
        return dataList != null ? dataList.get(position) : null;
    }

    @Override
    public long getItemId(final int position) {
        // Every row reports id 0, so rows cannot be told apart by id.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled convertView is always one built earlier for this same view type, so casting
        // its tag to that type's holder is valid.
        int type = getItemViewType(position);

        switch (type) {
            case XingBaGuaType.NEWS: {  //文章列表
                ViewHolderNews viewHolderNew;
                if (convertView == null) {
                    viewHolderNew = new ViewHolderNews();

                    convertView = layoutInflater.inflate(R.layout.tui_jian_news_item, null);

                    viewHolderNew.newsImageView = (ImageView) convertView.findViewById(R.id.mingXingNewsHeadView);
                    viewHolderNew.title = (TextView) convertView.findViewById(R.id.mingXingNewsTitleView);
                    viewHolderNew.formType = (TextView) convertView.findViewById(R.id.mingXingNewsTypeView);
                    viewHolderNew.formUser = (TextView) convertView.findViewById(R.id.mingXingNewsFromView);
                    viewHolderNew.hasSee = (TextView) convertView.findViewById(R.id.mingXingCollectView);

                    convertView.setTag(viewHolderNew);
                } else {
                    viewHolderNew = (ViewHolderNews) convertView.getTag();
                }

                // The cast depends on entries tagged NEWS being Xbg_NewsD instances. The same
                // holds for the other types' casts below.
                Xbg_NewsD item = (Xbg_NewsD) getItem(position);

                loadImg(viewHolderNew.newsImageView, item.data.image_url);
                viewHolderNew.title.setText(item.data.title);
                viewHolderNew.formType.setText(item.data.cat_name);
                viewHolderNew.formUser.setText(item.data.publisher);
                // The view count is an int, so it is turned into text by concatenation.
                viewHolderNew.hasSee.setText(item.data.view + "");
            }
            break;

            case XingBaGuaType.IMG_NEW: {
                ViewHolderImgNews viewHolderImgNews;
                if (convertView == null) {
                    viewHolderImgNews = new ViewHolderImgNews();
                    convertView = layoutInflater.inflate(R.layout.xbg_imagenews_lay, null);

                    viewHolderImgNews.imageView = (ImageView) convertView.findViewById(R.id.xbg_imagenews_pic);
                    viewHolderImgNews.titleView = (TextView) convertView.findViewById(R.id.titleView);

                    // The picture is sized only when the row is first inflated. Recycled rows keep
                    // that size, which never changes because it depends only on screen width.
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewHolderImgNews.imageView.getLayoutParams();
                    layoutParams.width = mScreenW;
                    layoutParams.height = mImgH;
                    viewHolderImgNews.imageView.setLayoutParams(layoutParams);


                    convertView.setTag(viewHolderImgNews);
                } else {
                    viewHolderImgNews = (ViewHolderImgNews) convertView.getTag();
                }

                Xbg_ImgNewsD imgNews = (Xbg_ImgNewsD) getItem(position);
                // A null title is replaced in the entry itself with an empty string before it is
                // shown.
                if (imgNews.data.title == null) {
                    imgNews.data.title = "";
                }

                viewHolderImgNews.titleView.setText(imgNews.data.title);
                loadImg(viewHolderImgNews.imageView, imgNews.data.image_url);
            }
            break;

            case XingBaGuaType.TOU_PIAO: {
                ViewHolderTouPiao viewHolderTouPiao;
                if (convertView == null) {
                    viewHolderTouPiao = new ViewHolderTouPiao();
                    convertView = layoutInflater.inflate(R.layout.xbg_toupiao_lay, null);
                    viewHolderTouPiao.icon = (ImageView) convertView.findViewById(R.id.xbg_toupiao_icon);
                    viewHolderTouPiao.title = (TextView) convertView.findViewById(R.id.xbg_toupiao_title);


                    viewHolderTouPiao.resultLayout0 = (LinearLayout) convertView.findViewById(R.id.resultLayout0);
                    viewHolderTouPiao.resultLayout1 = (LinearLayout) convertView.findViewById(R.id.resultLayout1);

                    viewHolderTouPiao.touPiaoPercentView0 = (TextView) convertView.findViewById(R.id.percentTextView0);
                    viewHolderTouPiao.touPiaoPercentView1 = (TextView) convertView.findViewById(R.id.percentTextView1);

                    viewHolderTouPiao.touPiaoColorView0 = (TextView) convertView.findViewById(R.id.percentColorView0);
                    viewHolderTouPiao.touPiaoColorView1 = (TextView) convertView.findViewById(R.id.percentColorView1);

                    viewHolderTouPiao.touPiaoTip0 = (TextView) convertView.findViewById(R.id.toupiaoContentView0);
                    viewHolderTouPiao.touPiaoTip1 = (TextView) convertView.findViewById(R.id.toupiaoContentView1);

                    viewHolderTouPiao.btn1 = (Button) convertView.findViewById(R.id.xbg_toupiao_btn1);
                    viewHolderTouPiao.btn2 = (Button) convertView.findViewById(R.id.xbg_toupiao_btn2);

                    convertView.setTag(viewHolderTouPiao);
                } else {
                    viewHolderTouPiao = (ViewHolderTouPiao) convertView.getTag();
                }

                final Xbg_ToupiaoD toupiao = (Xbg_ToupiaoD) getItem(position);

                //加载图标
                fragment
                        .requestManager
                        .load(toupiao.data.icon)
                        .placeholder(R.drawable.xbg_toup_icon)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .crossFade()
                        .into(viewHolderTouPiao.icon);

                viewHolderTouPiao.title.setText(toupiao.data.title);

                // Both branches set all four visibilities because a recycled row may still show
                // the other state.
                if (toupiao.data.voted == 0) {  //还没投票
                    viewHolderTouPiao.btn1.setVisibility(View.VISIBLE);
                    viewHolderTouPiao.btn2.setVisibility(View.VISIBLE);
                    viewHolderTouPiao.resultLayout0.setVisibility(View.GONE);
                    viewHolderTouPiao.resultLayout1.setVisibility(View.GONE);

                    // A final copy is made so the reply handler below can hide this row's buttons.
                    final ViewHolderTouPiao piao = viewHolderTouPiao;
                    // A new handler is made on each bind. On a successful vote it marks the entry
                    // voted and calls notifyDataSetChanged, so the list rebinds and this row takes
                    // the results branch.
                    final Handler handler = new Handler(new Handler.Callback() {
                        @Override
                        public boolean handleMessage(Message msg) {
                            // The progress dialog opened in onClick is closed for every reply,
                            // including failures that are otherwise ignored.
                            T.closeProgressDialog();
                            switch (msg.arg1) {
                                case HttpConst.ACTION_SUCCESS:
                                    String jsonStr = msg.obj.toString();
                                    Gson gson = new Gson();
                                    Xbg_TouPiaoD1 xbgTouPiaoD1 = gson.fromJson(jsonStr, Xbg_TouPiaoD1.class);
                                    if (xbgTouPiaoD1.code == ServerCode.SUCCESS) {   //投票成功
                                        toupiao.data.voted = 1;
                                        notifyDataSetChanged();

                                        piao.btn1.setVisibility(View.GONE);
                                        piao.btn2.setVisibility(View.GONE);
                                    }

                                    break;
                            }

                            return false;
                        }
                    });
                    View.OnClickListener onClickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Logged-out users are sent to the login screen and no vote is sent.
                            if (JsApp.isLogin()) {  //已经登录
                                T.openProgressDialog(fragment.getActivity());
                                ParamBody paramPart = new ParamBody();
                                paramPart.addGetParam("id", toupiao.data.vote_id);
                                paramPart.addGetParam("uid", JsApp.loginD.data.uid);
                                paramPart.addGetParam("userToken", JsApp.loginD.data.user_token);

                                // The option voted for depends on which button was tapped: btn1
                                // sends option 0's id and btn2 sends option 1's id.
                                switch (v.getId()) {
                                    case R.id.xbg_toupiao_btn1:
                                        paramPart.addGetParam("item_id", toupiao.data.content.get(0).id);   //参加投票
                                        break;

                                    case R.id.xbg_toupiao_btn2:
                                        paramPart.addGetParam("item_id", toupiao.data.content.get(1).id);   //参加投票
                                        break;
                                }

                                // The reply is posted to the per-bind handler above, which parses
                                // it as Xbg_TouPiaoD1.
                                OkHttpUtils
                                        .getInstance()
                                        .getParamBody(
                                                handler,
                                                U.XBG_TOU_PIAO,
                                                paramPart);

                            } else {    //未登录
                                Intent intent = new Intent();
                                intent.setClass(fragment.getActivity(), ThirdLoginActivity.class);
                                fragment.getActivity().startActivity(intent);
                            }
                        }
                    };

                    viewHolderTouPiao.btn1.setOnClickListener(onClickListener);
                    viewHolderTouPiao.btn2.setOnClickListener(onClickListener);


                    //设置选项文本
                    if (toupiao.data.content != null && toupiao.data.content.size() >= 2) {
                        viewHolderTouPiao.btn1.setText(toupiao.data.content.get(0).content);
                        viewHolderTouPiao.btn2.setText(toupiao.data.content.get(1).content);
                    }
                } else {    //已经投票
                    viewHolderTouPiao.btn1.setVisibility(View.GONE);
                    viewHolderTouPiao.btn2.setVisibility(View.GONE);
                    viewHolderTouPiao.resultLayout0.setVisibility(View.VISIBLE);
                    viewHolderTouPiao.resultLayout1.setVisibility(View.VISIBLE);

                    if (toupiao.data.content != null
                            && toupiao.data.content.size() >= 2) {
                        viewHolderTouPiao.touPiaoTip0.setText(toupiao.data.content.get(0).content);
                        viewHolderTouPiao.touPiaoTip1.setText(toupiao.data.content.get(1).content);

                        int voteA = toupiao.data.content.get(0).votes,
                                voteB = toupiao.data.content.get(1).votes;

                        // Option A's share is truncated to a whole percent and B gets the rest, so
                        // the two always add up to 100. For example, 3 and 1 votes give 3/4*100 =
                        // 75 and 25. With no votes at all, 0f/0 is NaN, which casts to 0, so A
                        // shows 0% and B 100%.
                        int tempA = (int) (((float) voteA) / (voteA + voteB) * 100);
                        int tempB = 100 - tempA;

                        // Bars are scaled to the full bar width. At 75% of a 1050 px width the bar
                        // is 787 px.
                        viewHolderTouPiao.touPiaoColorView0.setWidth((int) ((tempA / 100.0f) * touPiaoW));
                        viewHolderTouPiao.touPiaoColorView1.setWidth((int) ((tempB / 100.0f) * touPiaoW));

                        viewHolderTouPiao.touPiaoPercentView0.setText(tempA + "%");
                        viewHolderTouPiao.touPiaoPercentView1.setText(tempB + "%");
                    }
                }
            }
            break;

            case XingBaGuaType.GIF: {
                // The entry is read before the holder because the height and listeners below need
                // it.
                final Xbg_GifD gifItem = (Xbg_GifD) getItem(position);
                final GifViewHolder viewHolder;
                if (convertView == null) {
                    viewHolder = new GifViewHolder();
                    convertView = layoutInflater.inflate(R.layout.gif_item, null);

                    viewHolder.imageView = (ImageView) convertView.findViewById(R.id.imageView);
                    viewHolder.imageView1 = (ImageView) convertView.findViewById(R.id.imageView1);
                    viewHolder.gifView = (ImageView) convertView.findViewById(R.id.gifView);
                    viewHolder.gifDanMuLayout = (GifDanMuLayout) convertView.findViewById(R.id.gifDanMuLayout);
                    viewHolder.titleView = (TextView) convertView.findViewById(R.id.titleView);
                    viewHolder.replyView = (ImageView) convertView.findViewById(R.id.replyView);
                    viewHolder.collectView = (ImageView) convertView.findViewById(R.id.collectView);
                    viewHolder.shareView = (ImageView) convertView.findViewById(R.id.shareView);
                    viewHolder.danMuView = (ImageView) convertView.findViewById(R.id.danmuView);

                    convertView.setTag(viewHolder);
                } else {
                    viewHolder = (GifViewHolder) convertView.getTag();
                }

                //设置控件
                viewHolder.replyView.setVisibility(View.GONE);  //隐藏评论

                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewHolder.imageView.getLayoutParams();
                layoutParams.width = mScreenW;
                // Height keeps the image's aspect ratio at full screen width. For example, 400x300
                // gives a scale of 1.333, and 1080 / 1.333 gives 810 px.
                float scale = ((float) gifItem.data.img_width) / gifItem.data.img_height;
                layoutParams.height = (int) (mScreenW / scale);
                viewHolder.imageView.setLayoutParams(layoutParams);

                viewHolder.gifDanMuLayout.setRequestManager(fragment.requestManager);

                viewHolder.titleView.setText(gifItem.data.title);

                // The icon is reset to the not-favourited image first, because a recycled row may
                // show another entry's state.
                viewHolder.collectView.setImageResource(R.drawable.gif_no_collect);
                if (gifItem.data.is_collect == 1) { //已经收藏
                    viewHolder.collectView.setImageResource(R.drawable.gif_collected);
                }

                viewHolder.danMuView.setImageResource(R.drawable.gif_un_danmu);
                if (gifItem.isDanMuOpen) {
                    viewHolder.danMuView.setImageResource(R.drawable.gif_danmued);
                }

                // Comments from a previous entry are cleared. The tag records which entry this row
                // now shows, so the bullet-comment reply can check it before drawing.
                viewHolder.gifDanMuLayout.clearDanMu();
                viewHolder.gifDanMuLayout.setTag(gifItem);  //此行显示的条目

                // The animated GIF view stays hidden until the still image is tapped.
                viewHolder.imageView1.setVisibility(View.GONE);

                fragment.requestManager
                        .load(gifItem.data.img)
                        .placeholder(R.drawable.default_img0)
                        .override(gifItem.data.img_width, gifItem.data.img_height)
                        .into(viewHolder.imageView);

                // Comments are fetched only while the entry has none cached. A row rebound before
                // the reply arrives sends another request. Cached comments are drawn only when the
                // switch is on.
                if (gifItem.gifDanMu == null) {
                    getGifDanMu(gifItem, viewHolder.gifDanMuLayout);
                } else if (gifItem.isDanMuOpen) {   //弹幕开启时才显示
                    viewHolder.gifDanMuLayout.setDanMuList(gifItem.gifDanMu.data);  //设置弹幕文本
                }

                //点击监听
                final GifViewHolder holder = viewHolder;
                View.OnClickListener onClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The entry is read again by position when the click happens, not captured
                        // from the bind.
                        Xbg_GifD item = (Xbg_GifD) getItem(position);

                        switch (v.getId()) {
                            case R.id.imageView:    //加载GIF
                                // Tapping the still image shows the overlay view and loads the
                                // animated GIF into it at the same size.
                                holder.imageView1.setVisibility(View.VISIBLE);

                                fragment.requestManager
                                        .load(item.data.gif)
                                        .override(item.data.img_width, item.data.img_height)
                                        .into(holder.imageView1);
                                break;

                            case R.id.collectView:  //收藏
                                if (!JsApp.isLogin()) {    //未登录
                                    fragment.getActivity().startActivity(new Intent(fragment.getActivity(), ThirdLoginActivity.class));
                                    break;
                                }
                                // The entry and its icon are stored for the shared handler, which
                                // toggles them when the reply arrives.
                                tempGifItem = item;
                                mCollect = holder.collectView;

                                // The content id is an int, so it is turned into a string for the
                                // request.
                                collectNews(item.data.content_id + "");

                                break;

                            case R.id.shareView:    //分享
                                new GifShareDialog(XingBaGuaAdapter.this.fragment.getActivity(), item).show();
                                break;

                            case R.id.danmuView:    //弹幕开关
                                // The switch state is stored on the entry, so later binds of this
                                // row show the same state.
                                item.isDanMuOpen = !item.isDanMuOpen;

                                if (item.isDanMuOpen) {
                                    // 弹幕数据可能尚未加载
                                    if (item.gifDanMu != null) {
                                        holder.gifDanMuLayout.setDanMuList(item.gifDanMu.data);
                                    }
                                    holder.danMuView.setImageResource(R.drawable.gif_danmued);
                                } else {
                                    holder.gifDanMuLayout.clearDanMu();
                                    holder.danMuView.setImageResource(R.drawable.gif_un_danmu);
                                }

                                break;
                        }
                    }
                };

                // All four views share one listener, which uses the view id to decide what to do.
                viewHolder.imageView.setOnClickListener(onClickListener);
                viewHolder.collectView.setOnClickListener(onClickListener);
                viewHolder.shareView.setOnClickListener(onClickListener);
                viewHolder.danMuView.setOnClickListener(onClickListener);
            }
            break;

            case XingBaGuaType.VIDEO: {
                VideoViewHolder videoViewHolder;
                if (convertView == null) {
                    videoViewHolder = new VideoViewHolder();
                    convertView = layoutInflater.inflate(R.layout.xbg_wang_hong_video_item, null);


                    videoViewHolder.imageView = (ImageView) convertView.findViewById(R.id.videoView);
                    videoViewHolder.titleView = (TextView) convertView.findViewById(R.id.titleView);

                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) videoViewHolder.imageView.getLayoutParams();
                    layoutParams.width = mScreenW;
                    layoutParams.height = mImgH;
                    videoViewHolder.imageView.setLayoutParams(layoutParams);

                    convertView.setTag(videoViewHolder);
                } else {
                    videoViewHolder = (VideoViewHolder) convertView.getTag();
                }

                Xbg_VideoD videoItem = (Xbg_VideoD) getItem(position);
                // The title is cleared first so a recycled row does not keep the last entry's
                // title when this one has none.
                videoViewHolder.titleView.setText("");

                if (videoItem.data.title != null) {
                    videoViewHolder.titleView.setText(videoItem.data.title);
                }

                // The cover image falls back to the default picture both while loading and when
                // the load fails.
                fragment.requestManager
                        .load(videoItem.data.cover_img)
                        .placeholder(R.drawable.default_img0)
                        .error(R.drawable.default_img0)
                        .into(videoViewHolder.imageView);
            }

            break;
        }

        // The row built or refilled above is returned for display.
        return convertView;
    }

    /****************************************收藏*******************************************************/
    private void collectNews(String newsId) {
        ParamBody paramBody = new ParamBody();
        paramBody.addGetParam("tid", 1);
        paramBody.addGetParam("nid", newsId);
        paramBody.addGetParam("userToken", JsApp.loginD.data.user_token);
        paramBody.addGetParam("uid", JsApp.loginD.data.uid);

        OkHttpUtils
                .getInstance()
                .getParamBody(
                        handler,
                        COLLECT,
                        U.XBG_COLLECT_NEWS,
                        paramBody);

        // The dialog is opened after the request is queued and closed by the shared handler for
        // every COLLECT reply.
        T.openProgressDialog(fragment.getActivity());
    }

    /********************************获取GIF弹幕**************************************************************/
    private void getGifDanMu(final Xbg_GifD gifItem, final GifDanMuLayout gifDanMuLayout) {
        ParamBody paramBody = new ParamBody();
        paramBody.addGetParam("id", gifItem.data.content_id + "");

        // uid and userToken are added only for logged-in users. Otherwise only the content id is
        // sent.
        if (JsApp.isLogin()) {   //已经登录
            paramBody.addGetParam("uid", JsApp.loginD.data.uid);
            paramBody.addGetParam("userToken", JsApp.loginD.data.user_token);
        }

        //每个请求记着自己的条目和行，回复不会落到后来请求的行上
        Handler danMuHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // If the fragment has left its activity, the reply is dropped without being
                // stored.
                if (fragment.getActivity() == null) {   //界面已关闭
                    return false;
                }
                switch (msg.arg1) {
                    case HttpConst.ACTION_SUCCESS:   //获取成功
                        String str = msg.obj.toString();
                        Gson gson = new Gson();
                        // The parsed comments are cached on the entry even when they are not shown
                        // now, so turning the switch on later draws them without another request.
                        gifItem.gifDanMu = gson.fromJson(str, Xbg_GifDanMuD.class);   //弹幕数据
                        // Comments are drawn only if the switch is on and the row has not been
                        // rebound to a different entry since the request was sent.
                        if (gifItem.isDanMuOpen && gifDanMuLayout.getTag() == gifItem) {  //弹幕开启且此行仍显示该条
                            gifDanMuLayout.setDanMuList(gifItem.gifDanMu.data);
                        }
                        break;
                }
                return false;
            }
        });
        OkHttpUtils.getInstance().getParamBody(danMuHandler, GIF_DAN_MU, U.GIF_DANMU, paramBody);   //获取GIF弹幕
    }

    /**
     * Shared handler for favourite replies. It reads tempGifItem and mCollect as set by the latest
     * favourite click.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Only COLLECT messages are handled. The dialog is closed before the activity check,
            // so it is dismissed even if the fragment has left its activity.
            if (msg.what == COLLECT) {  //收藏
                T.closeProgressDialog();
                if (fragment.getActivity() == null) {   //界面已关闭
                    return false;
                }
                switch (msg.arg1) {
                    case HttpConst.ACTION_SUCCESS:
                        String str = msg.obj.toString();
                        Gson gson = new Gson();
                        RootD rootD = gson.fromJson(str, RootD.class);
                        if (rootD.code == ServerCode.SUCCESS) { //操作成功
                            // The server's success reply is treated as a toggle: 0 becomes 1 with
                            // a favourited icon, and 1 becomes 0 with the plain icon.
                            if (tempGifItem.data.is_collect == 0) {   //还未收藏
                                tempGifItem.data.is_collect = 1;

                                Toast.makeText(fragment.getContext(), "收藏成功!", Toast.LENGTH_SHORT).show();
                                mCollect.setImageResource(R.drawable.gif_collected);
                            } else { //已经收藏
                                tempGifItem.data.is_collect = 0;

                                Toast.makeText(fragment.getContext(), "已取消收藏!", Toast.LENGTH_SHORT).show();
                                mCollect.setImageResource(R.drawable.gif_no_collect);
                            }
                        } else {
                            Toast.makeText(fragment.getContext(), "收藏失败!", Toast.LENGTH_SHORT).show();
                        }
                        break;

                    // Network failure leaves the favourite state unchanged and only shows a
                    // message.
                    case HttpConst.ACTION_FAIL:
                        Toast.makeText(fragment.getContext(), "网络异常!", Toast.LENGTH_SHORT).show();
                        break;
                }
            }

            return false;
        }
    });


    //加载图片
    private void loadImg(ImageView imageView, String imgUrl) {
        fragment
                .requestManager
                .load(imgUrl)
                .placeholder(R.drawable.default_img0)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .crossFade()
                .into(imageView);
    }

    /******************************************************************************************************************/
    public class VideoViewHolder {
        public ImageView imageView;
        public TextView titleView;
    }

    /**
     * Holds the GIF row's views. gifDanMuLayout's tag names the entry the row currently shows.
     */
    public class GifViewHolder {
        public ImageView imageView,
                gifView,
                imageView1,
                replyView,
                collectView,
                shareView,
                danMuView;

        public TextView titleView;
        public GifDanMuLayout gifDanMuLayout;
    }

    //图片新闻
    private class ViewHolderImgNews {
        public ImageView imageView;
        public TextView titleView;
    }

    //投票
    private class ViewHolderTouPiao {
        public ImageView icon;
        public TextView title;
        public Button btn1, btn2;

        public LinearLayout resultLayout0,
                resultLayout1;

        public TextView touPiaoPercentView0,
                touPiaoPercentView1,
                touPiaoColorView0,
                touPiaoColorView1,
                touPiaoTip0,
                touPiaoTip1;
    }

    //文章
    private class ViewHolderNews {
        public ImageView newsImageView;
        public TextView title, formType, formUser, hasSee;
    }
}
