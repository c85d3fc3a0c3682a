/*
 * Shows a news page in a WebView with a bottom bar for sending danmu (bullet comments), collecting
 * the story and opening its reply list. The page talks back through a JavaScript bridge: share()
 * posts its JSON string to the main-thread handler, and the JS_ACTION branch dispatches on actType
 * to update the collect icon and reply badge, start a share, open other screens or prepare a
 * reply. Collect, submit and experience requests go through OkHttpUtils with this handler and a
 * what code, and each reply comes back as a message whose arg1 holds success or failure. A
 * layout-change listener on the toolbar infers whether the soft keyboard is open by comparing
 * bottoms, and swaps the danmu input views with the reply and collect buttons. Share results reach
 * a second handler through a PlatformActionListener, which shows a toast and, after a completed
 * share, posts experience.
 */
package com.ys.js;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.ys.data.RootD;
import com.ys.http.HttpConst;
import com.ys.http.OkHttpUtils;
import com.ys.http.ParamBody;
import com.ys.tools.T;
import com.ys.url.ServerCode;
import com.ys.url.U;

import java.util.HashMap;

import okhttp3.HttpUrl;

import org.json.JSONObject;

public class NewsActivity extends Activity {
    /**
     * Read from the "ID" extra; sent as nid with collect and submit requests and passed on to the
     * reply list.
     */
    private String mNewsId; // 新闻id
    private RelativeLayout replayLayout = null;
    private TextView replyNumView = null;
    private WebView mWebView = null;  // webview
    private EditText mEditText = null; // 评论编辑框
    /**
     * Id of the danmu being replied to, sent as pid; starts as "0", is set from danMuId when the
     * page asks for a reply, and is set to empty when the keyboard is seen closing.
     */
    private String huiFuId = "0";  // 回复id
    /**
     * Read from the "TID" extra, defaulting to 1; sent as tid with collect and submit requests and
     * forwarded to the reply list.
     */
    private int tId = 1;
    private ImageView mCollect = null;
    /**
     * 0 means not collected, anything else collected; set by the page through actType 1 and
     * flipped after each successful collect reply, which decides the toast and the icon.
     */
    private int isCollect = 0; // 是否已收藏
    /**
     * Shown only while the keyboard counts as open; tapping it closes the keyboard.
     */
    private LinearLayout danmuLayout = null;
    /**
     * Bubble previewing the danmu being replied to; its background must be a GradientDrawable
     * because the reply case casts and recolors it.
     */
    private LinearLayout danMuBgLayout = null;
    private TextView sendView = null;
    /**
     * URL actually loaded, which for API pages has the login query parameters appended to NEWSURL.
     */
    private String openUrl = null;

    /**
     * Toolbar bottom with the keyboard closed, captured from oldBottom on the first layout change;
     * 0 means no baseline yet.
     */
    private int tempBottom = 0;
    private final int KEYBOARD_OPEN = 0;
    private final int KEYBOARD_CLOSE = 1;
    private int keyboardState = KEYBOARD_CLOSE;
    /**
     * One-shot flag: when true, the next toolbar layout change is skipped instead of being
     * compared with the baseline.
     */
    private boolean isUpdate = false;
    /**
     * Infers the keyboard state by comparing each new toolbar bottom with the baseline: equal
     * means closed, anything else open. Example: baseline 1800, keyboard shows and bottom becomes
     * 1100, so the input views appear; back at 1800 the buttons return.
     */
    private View.OnLayoutChangeListener onLayoutChangeListener = new View.OnLayoutChangeListener() {

        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            // Consumes the flag set by the reply case, so exactly one layout change is ignored.
            if (isUpdate) {
                isUpdate = false;
            } else {
                if (tempBottom == 0) {
                    // The first change only records the baseline; no views are switched on this
                    // pass.
                    tempBottom = oldBottom;
                } else {
                    if (tempBottom == bottom) {  // 键盘关闭
                        // Already closed, so a relayout at baseline height changes nothing and
                        // keeps the hint and reply id.
                        if (keyboardState == KEYBOARD_CLOSE) return;  // 未打开过，整屏重新布局不算关闭
                        danmuLayout.setVisibility(View.INVISIBLE);
                        sendView.setVisibility(View.INVISIBLE);
                        replayLayout.setVisibility(View.VISIBLE);
                        mCollect.setVisibility(View.VISIBLE);
                        // Dropping the reply target on close means the next danmu carries an empty
                        // pid rather than the earlier danMuId.
                        huiFuId = "";
                        mEditText.setHint("弹幕 biu biu biu");
                        keyboardState = KEYBOARD_CLOSE;
                    } else {  // 键盘打开
                        // Any bottom other than the baseline counts as open, so the input views
                        // replace the reply and collect buttons.
                        danmuLayout.setVisibility(View.VISIBLE);
                        sendView.setVisibility(View.VISIBLE);
                        replayLayout.setVisibility(View.INVISIBLE);
                        mCollect.setVisibility(View.INVISIBLE);
                        keyboardState = KEYBOARD_OPEN;
                    }
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The share SDK is initialised here, before any openShare call from the page.
        ShareSDK.initSDK(this);
        setContentView(R.layout.newsactivity);
        ImageView backView = (ImageView) findViewById(R.id.backView);
        backView.setOnClickListener(onClickListener);
        sendView = (TextView) findViewById(R.id.sendView);
        sendView.setOnClickListener(onClickListener);
        // getStringExtra returns null when the extra is absent; the id is then sent as is.
        mNewsId = getIntent().getStringExtra("ID");
        tId = getIntent().getIntExtra("TID", 1);
        replayLayout = (RelativeLayout) findViewById(R.id.replayLayout);
        replyNumView = (TextView) findViewById(R.id.numView);
        replayLayout.setOnClickListener(onClickListener);
        mCollect = (ImageView) findViewById(R.id.news_iv_collect);
        mCollect.setOnClickListener(onClickListener);
        mEditText = (EditText) findViewById(R.id.newsactivity_editView);
        mEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter on key down sends and returns true so the key is consumed; key up and
                // other keys fall through with false.
                if (keyCode == KeyEvent.KEYCODE_ENTER
                        && event.getAction() == KeyEvent.ACTION_DOWN) {
                    sendDanmu();
                    return true;
                }
                return false;
            }
        });
        danmuLayout = (LinearLayout) findViewById(R.id.danMuLayout);
        danmuLayout.setOnClickListener(onClickListener);
        danMuBgLayout = (LinearLayout) findViewById(R.id.danMuBgLayout);
        final String newsUrl = getIntent().getStringExtra("NEWSURL");
        mWebView = (WebView) findViewById(R.id.newsactivity_wv_view);
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(false);
        webSettings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // Caching is turned off, so every load comes from the network.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Without a NEWSURL extra no page is loaded.
        if (newsUrl != null) {
            openUrl = newsUrl;
            // Appending with "&" assumes the URL already has a query; for example a URL ending in
            // ?id=5 becomes ?id=5&uid=7&userToken=abc.
            if (JsApp.isLogin() && isApiPage(openUrl)) { // 登录信息只给API服务器的页面
                openUrl = openUrl + "&uid=" + JsApp.loginD.data.uid + "&userToken=" + JsApp.loginD.data.user_token;
            }
            mWebView.loadUrl(openUrl);
        }
        // Any JavaScript alert from the page is treated as a request to log in: a login dialog
        // opens instead of the alert, and returning true tells the WebView the alert is handled
        // here.
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                ThirdLoginDialog loginDialog = new ThirdLoginDialog(NewsActivity.this, new ThirdLoginDialog.OnLoginListener() {
                    @Override
                    public void onSuccess() {
                        result.confirm();
                        result.cancel();
                        // Rebuilds from the original NEWSURL rather than the current openUrl, so
                        // the login parameters are appended once, then reloads so the page sees
                        // the new user.
                        openUrl = newsUrl;
                        if (JsApp.isLogin() && isApiPage(openUrl)) {
                            openUrl = openUrl + "&uid=" + JsApp.loginD.data.uid + "&userToken=" + JsApp.loginD.data.user_token;
                        }
                        mWebView.loadUrl(openUrl);
                    }

                    @Override
                    public void onFail() {
                        // Failure and cancel only release the pending JsResult; the page is not
                        // reloaded.
                        result.confirm();
                        result.cancel();
                    }

                    @Override
                    public void onCancel() {
                        result.confirm();
                        result.cancel();
                    }
                });
                loginDialog.show();
                return true;
            }
        });
        // Exposes JavaScriptObject to page scripts as the global Android, so the page calls
        // Android.share(json).
        mWebView.addJavascriptInterface(new JavaScriptObject(), "Android");//添加js监听
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // The older error callback replaces the page for any error it reports.
                super.onReceivedError(view, errorCode, description, failingUrl);
                loadTip(view);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // The newer callback swaps in the offline page only when the main document fails.
                if (request.isForMainFrame()) { // 图片等子资源出错不换页
                    loadTip(view);
                }
            }

            // Every navigation is intercepted, and returning true in all cases means the WebView
            // never navigates by itself: http and https links to the API server load here, other
            // http links open through ACTION_VIEW, and non-http schemes are dropped.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("http")) {
                    if (isApiPage(url)) {
                        view.loadUrl(url);
                    } else { // 别的网站的链接用系统浏览器打开，不带js接口
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    }
                }
                return true;
            }
        });

        RelativeLayout rootView = (RelativeLayout) findViewById(R.id.newsactivity_rl_tools);
        // The listener watches the toolbar container, whose bottom moves when the window resizes
        // for the keyboard.
        rootView.addOnLayoutChangeListener(onLayoutChangeListener);
    }

    /**
     * Called from Enter and the send button. Empty text shows a toast; a guest is sent to the
     * login screen and keeps the text; otherwise the danmu is submitted with the current reply id
     * and the field is cleared.
     */
    private void sendDanmu() {
        String content = mEditText.getText().toString();
        if (TextUtils.isEmpty(content)) {
            Toast.makeText(NewsActivity.this, "请输入弹幕信息!", Toast.LENGTH_SHORT).show();
        } else {
            if (!JsApp.isLogin()) {
                Intent intent = new Intent(NewsActivity.this, ThirdLoginActivity.class);
                startActivity(intent);
            } else {
                submitDanmu(mNewsId, content, huiFuId);
                mEditText.setText("");
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // WebView lifecycle calls follow the activity's own.
        mWebView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mWebView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The WebView is destroyed on exit and must not be used after this.
        mWebView.destroy();
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Dispatches on the id of the tapped view.
            switch (view.getId()) {
                case R.id.backView:
                    finish();
                    break;
                case R.id.news_iv_collect: // 收藏
                    // Collecting requires login; the same request is sent whether collecting or
                    // uncollecting, and the handler flips isCollect on success.
                    if (!JsApp.isLogin()) {
                        Intent intent = new Intent(NewsActivity.this, ThirdLoginActivity.class);
                        startActivity(intent);
                    } else {
                        collectNews(mNewsId, JsApp.loginD.data.user_token);
                    }
                    break;
                case R.id.replayLayout: // 回复按钮
                    // The unread badge is hidden before the reply list opens.
                    replyNumView.setVisibility(View.GONE);
                    Intent intent = new Intent(NewsActivity.this, DanMuActivity.class);
                    intent.putExtra("ID", mNewsId);
                    intent.putExtra("TID", tId);
                    startActivity(intent);
                    break;
                case R.id.sendView:
                    sendDanmu();
                    break;
                case R.id.danMuLayout: // 弹幕空白区域
                    // Closing the keyboard lets the layout listener see the close and restore the
                    // buttons.
                    T.closeSoftKeyBoard(NewsActivity.this);
                    break;
            }
        }
    };


    /**
     * WebView calls bridge methods on its own background thread, so share does no UI work and only
     * forwards the string to the handler, whose callback runs on the main thread.
     */
    private class JavaScriptObject {

        @JavascriptInterface
        public void share(String jsonStr) {
            android.util.Log.i("ZVEZDA", "JavaScriptObject--------------------------->" + jsonStr);
            Message msg = handler.obtainMessage();
            msg.what = JS_ACTION;
            msg.obj = jsonStr;
            handler.sendMessage(msg);
        }
    }


    /** 页面是否来自API服务器(与U.IP同协议、主机、端口)：只有它在本页打开、带登录信息 */
    private static boolean isApiPage(String url) {
        // HttpUrl.parse returns null for non-http(s) text, which yields false; default ports are
        // filled in, so an https URL with no port and one with :443 match.
        HttpUrl page = HttpUrl.parse(url);
        HttpUrl api = HttpUrl.parse(U.IP);
        return page != null && page.scheme().equals(api.scheme()) && page.host().equals(api.host()) && page.port() == api.port();
    }

    /**
     * Replaces the current page with the bundled offline page.
     */
    private void loadTip(WebView view) {
        view.loadUrl("file:///android_asset/noNet.html"); // 加载本地页面
    }

    /**
     * What codes for the main handler: responses from the three requests and bridge events.
     */
    private final int POST_EXP = 100;
    private final int SEND_DANMU = 101;
    private final int COLLECT = 102;
    private final int JS_ACTION = 103;
    /**
     * Created on the main thread, so every branch may touch views. Network replies carry
     * ACTION_SUCCESS or ACTION_FAIL in arg1 and the body in obj.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            if (message.what == SEND_DANMU) {
                // Closes the progress dialog opened by submitDanmu, for success and failure alike.
                T.closeProgressDialog();
                switch (message.arg1) {
                    case HttpConst.ACTION_SUCCESS:
                        String data = message.obj.toString();
                        Gson gson = new Gson();
                        // The body is parsed into RootD; only code equal to ServerCode.SUCCESS
                        // counts as sent, otherwise the server's info text is shown.
                        RootD rootD = gson.fromJson(data, RootD.class);
                        if (rootD.code == ServerCode.SUCCESS) { // 弹幕发送成功
                            Toast.makeText(NewsActivity.this, "弹幕发送成功!", Toast.LENGTH_SHORT).show();
                        } else { // 弹幕发送失败
                            Toast.makeText(NewsActivity.this, rootD.info, Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case HttpConst.ACTION_FAIL: // 网络异常
                        Toast.makeText(NewsActivity.this, "弹幕发送失败", Toast.LENGTH_SHORT).show();
                        break;

                }
            } else if (message.what == COLLECT) {
                T.closeProgressDialog();
                switch (message.arg1) {
                    case HttpConst.ACTION_SUCCESS:
                        String data = message.obj.toString();
                        Gson gson = new Gson();
                        RootD rootD = gson.fromJson(data, RootD.class);
                        if (rootD.code == ServerCode.SUCCESS) { // 收藏成功
                            // The toggle flips the local state, so it relies on isCollect having
                            // been set by the page; from 0 a success shows collected, from 1 it
                            // shows uncollected.
                            if (isCollect == 0) {
                                isCollect = 1;
                                Toast.makeText(NewsActivity.this, "收藏成功!", Toast.LENGTH_SHORT).show();
                                mCollect.setImageResource(R.drawable.collected);
                            } else {
                                isCollect = 0;
                                Toast.makeText(NewsActivity.this, "已取消收藏!", Toast.LENGTH_SHORT).show();
                                mCollect.setImageResource(R.drawable.nocollect);
                            }
                        } else { // 收藏失败
                            Toast.makeText(NewsActivity.this, "收藏失败!", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case HttpConst.ACTION_FAIL: // 网络异常
                        Toast.makeText(NewsActivity.this, "网络异常!", Toast.LENGTH_SHORT).show();
                        break;

                }
            } else if (message.what == POST_EXP) {  // 提交经验
                // The experience reply is only logged.
                android.util.Log.i("ZVEZDA", "提交经验成功-------------->" + message.obj.toString());
            } else if (message.what == JS_ACTION) { // 网页事件
                String jsonStr = message.obj.toString();
                try {
                    // Invalid JSON or any missing key throws and lands in the catch below, which
                    // abandons the rest of that case; for example actType 1 without danMuNum still
                    // updates the icon first.
                    JSONObject jsonObject = new JSONObject(jsonStr);
                    int type = jsonObject.getInt("actType");
                    switch (type) {
                        case 1: // 更新收藏状态和回复数
                            isCollect = jsonObject.getInt("isCollect");
                            if (isCollect == 0)
                                mCollect.setImageResource(R.drawable.nocollect);
                            else
                                mCollect.setImageResource(R.drawable.collected);
                            int reply = jsonObject.getInt("danMuNum");
                            // Badge text: 0 hides it, 5 shows "5", 150 shows "99+".
                            if (reply > 0) {
                                String danMuNum = reply + "";
                                if (reply > 99) {
                                    danMuNum = "99+";
                                }
                                replyNumView.setText(danMuNum);
                                replyNumView.setVisibility(View.VISIBLE);
                            } else {
                                replyNumView.setVisibility(View.INVISIBLE);
                            }
                            break;
                        case 2: // 分享 {"sharePlat":..,"url":..,"title":..,"img":..,"shortDesc":..}
                            // All five keys are read with getString/getInt, so each must be
                            // present even if a platform ignores some; an unknown sharePlat does
                            // nothing.
                            int sharePlat = jsonObject.getInt("sharePlat");
                            String url = jsonObject.getString("url");
                            String title = jsonObject.getString("title");
                            String img = jsonObject.getString("img");
                            String shortDesc = jsonObject.getString("shortDesc");
                            switch (sharePlat) {
                                case 1: // 微博
                                    Platform.ShareParams weiBoP = new Platform.ShareParams();
                                    // For platform code 1 only the text, cut to its first 140
                                    // characters, and the image are passed; title and url are not
                                    // set.
                                    if (shortDesc.length() > 140) {
                                        shortDesc = shortDesc.substring(0, 140);
                                    }
                                    weiBoP.setText(shortDesc);
                                    weiBoP.setImageUrl(img);
                                    weiBoP.setShareType(Platform.SHARE_WEBPAGE);
                                    openShare(SinaWeibo.NAME, weiBoP);
                                    break;
                                case 6: // QQ空间
                                    QZone.ShareParams spQzone = new QZone.ShareParams();
                                    spQzone.setTitle(title);
                                    spQzone.setTitleUrl(url);
                                    spQzone.setImageUrl(img);
                                    spQzone.setText(shortDesc);
                                    spQzone.setShareType(Platform.SHARE_WEBPAGE);
                                    openShare(QZone.NAME, spQzone);
                                    break;
                                case 22: // 微信
                                    Wechat.ShareParams mWeiXinP = new Wechat.ShareParams();
                                    mWeiXinP.setTitle(title);
                                    mWeiXinP.setText(shortDesc);
                                    mWeiXinP.setImageUrl(img);
                                    mWeiXinP.setUrl(url);
                                    mWeiXinP.setShareType(Platform.SHARE_WEBPAGE);
                                    openShare(Wechat.NAME, mWeiXinP);
                                    break;
                                case 23: // 朋友圈
                                    WechatMoments.ShareParams mFr = new WechatMoments.ShareParams();
                                    mFr.setTitle(title);
                                    mFr.setText(shortDesc);
                                    mFr.setImageUrl(img);
                                    mFr.setUrl(url);
                                    mFr.setShareType(Platform.SHARE_WEBPAGE);
                                    openShare(WechatMoments.NAME, mFr);
                                    break;
                                case 24: // QQ好友
                                    QQ.ShareParams spQQ = new QQ.ShareParams();
                                    spQQ.setTitle(title);
                                    spQQ.setTitleUrl(url);
                                    spQQ.setImageUrl(img);
                                    spQQ.setText(shortDesc);
                                    spQQ.setShareType(Platform.SHARE_WEBPAGE);
                                    openShare(QQ.NAME, spQQ);
                                    break;
                            }
                            break;
                        case 3: // 专区
                            Intent intentW = new Intent();
                            intentW.setClass(NewsActivity.this, XbgTypeActivity.class);
                            // catId arrives as a string and is parsed to int; non-numeric text
                            // throws NumberFormatException, caught by the same catch.
                            intentW.putExtra("ID", Integer.parseInt(jsonObject.getString("catId")));
                            intentW.putExtra("TITLE", jsonObject.getString("catName"));
                            startActivity(intentW);
                            break;
                        case 4: // 嘉宾 {"starType":"1,2","starId":"id"}
                            String starType = jsonObject.getString("starType");
                            String userId = jsonObject.getString("starId");
                            // Only starType "1" or "2" opens a screen; any other value is ignored.
                            if (starType.equals("1")) {
                                Intent intentM = new Intent();
                                intentM.setClass(NewsActivity.this, MingXingGeRenActivity.class);
                                intentM.putExtra("ID", userId);
                                startActivity(intentM);
                            } else if (starType.equals("2")) {
                                Intent intentH = new Intent();
                                intentH.putExtra("ID", userId).putExtra("NAME", "");
                                intentH.setClass(NewsActivity.this, XingBaGuaWangHongInfoActivity.class);
                                startActivity(intentH);
                            }
                            break;
                        case 5: // 回复弹幕 {"header":..,"content":..,"color":..,"userName":..,"danMuId":..}
                            // Guests go to the login screen; otherwise the bubble, hint and reply
                            // id are prepared and the keyboard is opened.
                            if (JsApp.isLogin()) {
                                danMuBgLayout.setVisibility(View.VISIBLE);
                                // 更新内容
                                ImageView headView = (ImageView) danMuBgLayout.findViewById(R.id.imageView);
                                Glide.with(NewsActivity.this).load(jsonObject.getString("header"))
                                        .placeholder(R.drawable.me_head)
                                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                                        .transform(new GlideCircleTransform(NewsActivity.this))
                                        .into(headView);
                                TextView textView = (TextView) danMuBgLayout.findViewById(R.id.textView);
                                textView.setText(jsonObject.getString("content"));
                                GradientDrawable myGrad = (GradientDrawable) danMuBgLayout
                                        .getBackground();
                                String color = jsonObject.getString("color");
                                // Expects a value like "#3366CC": the first character is dropped
                                // and FF alpha prefixed, giving "#FF3366CC"; parseColor throws on
                                // bad input, which the catch absorbs.
                                myGrad.setColor(Color.parseColor("#FF" + color.substring(1, color.length())));
                                // Set before the hint changes and the keyboard opens, so the next
                                // toolbar layout change is skipped once rather than compared with
                                // the baseline.
                                isUpdate = true;
                                String hintStr = "回复" + jsonObject.getString("userName");
                                mEditText.setHint(hintStr);
                                huiFuId = jsonObject.getString("danMuId");
                                // The keyboard is opened only when closed; if already open, the
                                // new reply target simply applies to the current text.
                                if (keyboardState == KEYBOARD_CLOSE) {  // 键盘关闭
                                    mEditText.requestFocus();
                                    T.openSoftKeyBoard(NewsActivity.this);
                                }

                            } else {
                                Intent intentMsg = new Intent(NewsActivity.this, ThirdLoginActivity.class);
                                startActivity(intentMsg);
                            }
                            break;
                        case 6: // 跳转新闻 {"content_url":..,"content_id":..}
                            // Opens another instance of this screen on top with the linked page;
                            // TID is not passed, so that instance uses 1.
                            Intent intent = new Intent(NewsActivity.this, NewsActivity.class);
                            intent.putExtra("NEWSURL", jsonObject.getString("content_url"));
                            intent.putExtra("ID", jsonObject.getString("content_id"));
                            intent.putExtra("TITLE", "Title");
                            startActivity(intent);
                            break;
                        case 7: // 新闻大图 {"img":..}
                            ShowSingleImageDialog singleImageDialog = new ShowSingleImageDialog(NewsActivity.this, jsonObject.getString("img"));
                            singleImageDialog.show();
                            break;
                    }
                } catch (Exception e) {
                    android.util.Log.i("ZVEZDA", "解析json异常-------------------------->" + e.toString());
                }
            }
            // Returning false lets the Handler's own handleMessage run too, which this anonymous
            // Handler leaves as the default.
            return false;
        }
    });

    /**
     * Sends a GET with tid, nid, token and uid; the reply arrives as COLLECT, where the progress
     * dialog opened here is closed.
     */
    private void collectNews(String newsId, String token) {
        ParamBody paramBody = new ParamBody();
        paramBody.addGetParam("tid", tId);
        paramBody.addGetParam("nid", newsId);
        paramBody.addGetParam("userToken", token);
        paramBody.addGetParam("uid", JsApp.loginD.data.uid);
        OkHttpUtils.getInstance().getParamBody(handler, COLLECT, U.XBG_COLLECT_NEWS, paramBody);
        T.openProgressDialog(this);
    }

    private void postExp(final String code) {
        // Guests return before any request, so only logged-in shares post experience.
        if (!JsApp.isLogin()) return; // 游客分享没有经验
        ParamBody paramBody = new ParamBody();
        paramBody.addGetParam("uid", JsApp.loginD.data.uid);
        paramBody.addGetParam("userToken", JsApp.loginD.data.user_token);
        paramBody.addGetParam("id", code);
        // No progress dialog is opened here; the POST_EXP branch only logs the reply.
        OkHttpUtils.getInstance().getParamBody(handler, POST_EXP, U.UPDATE_EXPLEBE, paramBody);
    }

    /**
     * 发送弹幕
     *
     * @param newsId  新闻id
     * @param content 弹幕内容
     * @param pId     被回复id
     */
    private void submitDanmu(String newsId, String content, String pId) {
        // Danmu fields go in the POST body while uid and userToken go in the query.
        ParamBody paramBody = new ParamBody();
        paramBody.addPostParam("nid", newsId);
        paramBody.addPostParam("pid", pId);
        paramBody.addPostParam("tid", tId);
        paramBody.addPostParam("content", content);
        paramBody.addGetParam("uid", JsApp.loginD.data.uid);
        paramBody.addGetParam("userToken", JsApp.loginD.data.user_token);
        OkHttpUtils.getInstance().postParamBody(handler, SEND_DANMU, U.XBG_SUBMIT_DANMU, paramBody);
        T.openProgressDialog(this);
        // Closing the keyboard leads the layout listener to record a close, which resets the hint
        // and reply id for the next danmu.
        T.closeSoftKeyBoard(this);
    }

    /**
     * What and arg1 codes read only by shareSDKHandler, a different handler from the one using the
     * same numbers.
     */
    private final int LOGIN = 100;
    private final int SHARE = 101;

    private final int COMPLETE = 1000;
    private final int ERROR = 1001;
    private final int CANCEL = 1002;

    /**
     * 分享结果
     */
    private PlatformActionListener sharePlatformActionListener = new PlatformActionListener() {
        public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
            Message msg = handler.obtainMessage();
            msg.what = SHARE;
            msg.arg1 = COMPLETE;
            msg.obj = platform;
            shareSDKHandler.sendMessage(msg);
        }

        // The error is logged; shareSDKHandler has no ERROR case, so no toast follows.
        public void onError(Platform platform, int page, Throwable th) {
            Message msg = handler.obtainMessage();
            msg.what = SHARE;
            msg.arg1 = ERROR;
            msg.obj = platform;
            Log.i("ZVEZDA", "分享异常------------------>" + th.getMessage());
            shareSDKHandler.sendMessage(msg);
        }

        public void onCancel(Platform platform, int page) {
            Message msg = handler.obtainMessage();
            msg.what = SHARE;
            msg.arg1 = CANCEL;
            msg.obj = platform;
            shareSDKHandler.sendMessage(msg);
        }
    };

    /**
     * Turns forwarded login and share results into toasts; results outside COMPLETE and CANCEL are
     * ignored.
     */
    private Handler shareSDKHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            if (message.what == LOGIN) {
                switch (message.arg1) {
                    case COMPLETE:
                        Toast.makeText(NewsActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
                        break;
                    case CANCEL:
                        Toast.makeText(NewsActivity.this, "登录取消", Toast.LENGTH_SHORT).show();
                        break;
                }
            } else if (message.what == SHARE) {
                switch (message.arg1) {
                    case COMPLETE:
                        Toast.makeText(NewsActivity.this, "分享成功", Toast.LENGTH_SHORT).show();
                        // A completed share is followed by postExp("2"), which itself returns
                        // early for guests.
                        postExp("2");
                        break;
                    case CANCEL:
                        Toast.makeText(NewsActivity.this, "分享取消", Toast.LENGTH_SHORT).show();
                        break;
                }
            }
            return false;
        }
    });

    /**
     * 打开分享
     *
     * @param plat        平台名称
     * @param shareParams 分享参数
     */
    private void openShare(String plat, final Platform.ShareParams shareParams) {
        Platform finalPlatform = ShareSDK.getPlatform(plat);
        finalPlatform.setPlatformActionListener(sharePlatformActionListener);
        if (finalPlatform.isAuthValid()) { // 判断指定平台是否已经完成授权
            finalPlatform.SSOSetting(true);
        } else {
            finalPlatform.SSOSetting(false);
        }
        finalPlatform.share(shareParams);
    }
}
