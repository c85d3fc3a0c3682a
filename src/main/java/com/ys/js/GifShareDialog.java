/*
 * Shows a full-screen dialog with a preview of one GIF, and lets the user share it to WeChat, QQ,
 * WeChat Moments, QZone or Sina Weibo through ShareSDK, or copy its address. A single click
 * listener builds the share parameters for the chosen platform and passes them to openShare.
 * openShare attaches platformActionListener, whose callbacks turn each outcome into a message for
 * handler. handler shows a toast and, after a successful share by a logged-in user, calls postExp;
 * the network reply from postExp returns to the same handler. The GIF record is passed to the
 * constructor and must be non-null, because onCreate and every click read it.
 */
package com.ys.js;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.ys.data.Xbg_GifD;
import com.ys.http.OkHttpUtils;
import com.ys.http.ParamBody;
import com.ys.url.U;

import java.util.HashMap;

public class GifShareDialog extends Dialog {

    private LinearLayout wechatShareLayout;

    private LinearLayout qqShareLayout;

    private LinearLayout wechatMomentShareLayout;

    private LinearLayout sinaShareLayout;

    private LinearLayout qZoneLayout;

    private LinearLayout copeLayout;

    private Button cancelView;

    /**
     * Supplies data.gif, data.title and data.img for the preview, every share and the copy action.
     */
    private Xbg_GifD gifItem;

    private ImageView imageView;

    /**
     * Each branch dismisses the dialog first, then builds the parameters that platform's share
     * type expects and hands them to openShare.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String url = gifItem.data.gif;
            String title = gifItem.data.title;
            String img = gifItem.data.img;

            // Body text for the webpage-style shares; only the Sina branch trims it.
            String shortDesc = "描述"+gifItem.data.title;

            switch (v.getId()) {
                case R.id.wechatShareLayout:// 微信
                    dismiss();
                    Wechat.ShareParams wechatParams = new Wechat.ShareParams();

                    // Only the WeChat image share caps the title, at 140 characters; e.g. a
                    // 200-character title is sent as its first 140. The cut changes this click's
                    // local copy only.
                    if (title.length()>140){
                        title = title.substring(0,140);
                    }

                    wechatParams.setTitle(title);
                    // WeChat and QQ send the GIF address itself as an image, with no link or text.
                    wechatParams.setImageUrl(url);

                    wechatParams.setShareType(Platform.SHARE_IMAGE);
                    openShare(Wechat.NAME, wechatParams);
                    break;
                case R.id.qqShareLayout: // QQ
                    dismiss();
                    QQ.ShareParams qqParams = new QQ.ShareParams();
                    qqParams.setImageUrl(url);
                    qqParams.setShareType(Platform.SHARE_IMAGE);
                    openShare(QQ.NAME, qqParams);

                    break;
                case R.id.wechatMomentShareLayout: // 朋友圈
                    dismiss();
                    WechatMoments.ShareParams wechatMomentParams = new WechatMoments.ShareParams();
                    wechatMomentParams.setTitle(title);
                    wechatMomentParams.setText(shortDesc);
                    // The webpage-style shares (Moments, QZone, Sina) use data.img as the
                    // thumbnail and the GIF address as the link target.
                    wechatMomentParams.setImageUrl(img);
                    wechatMomentParams.setUrl(url);
                    wechatMomentParams.setShareType(Platform.SHARE_WEBPAGE);
                    openShare(WechatMoments.NAME, wechatMomentParams);

                    break;
                case R.id.qZoneShareLayout: // QQ空间
                    dismiss();
                    QZone.ShareParams qZoneQQParams = new QZone.ShareParams();
                    qZoneQQParams.setTitle(title);
                    qZoneQQParams.setTitleUrl(url);
                    qZoneQQParams.setImageUrl(img);
                    qZoneQQParams.setText(shortDesc);
                    qZoneQQParams.setShareType(Platform.SHARE_WEBPAGE);

                    openShare(QZone.NAME, qZoneQQParams);

                    break;
                case R.id.sinaShareLayout: // 新浪微博
                    dismiss();

                    Platform.ShareParams sinaParams = new Platform.ShareParams();

                    // Sina is the only branch that caps the description at 140 characters.
                    if (shortDesc.length()>140){
                        shortDesc = shortDesc.substring(0,140);
                    }
                    sinaParams.setExtInfo("ExtInfo");
                    sinaParams.setTitle(title);
                    sinaParams.setText(shortDesc);
                    sinaParams.setTitleUrl(url);

                    sinaParams.setImageUrl(img);
                    sinaParams.setUrl(url);
                    sinaParams.setShareType(Platform.SHARE_WEBPAGE);
                    openShare(SinaWeibo.NAME, sinaParams);

                    break;
                case R.id.copyLayout:
                    dismiss();

                    // Copies the GIF address as plain text, then confirms with a short toast.
                    copy(getContext(),gifItem.data.gif);
                    Toast.makeText(getContext(), "已复制", Toast.LENGTH_SHORT).show();

                    break;
                case R.id.cancleView:// 取消
                    dismiss();
                    break;

                default:
                    break;
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The SDK is initialised here, before any click can reach openShare and its
        // ShareSDK.getPlatform lookup.
        ShareSDK.initSDK(getContext());
        setContentView(R.layout.gif_share_layout);
        wechatShareLayout = (LinearLayout) findViewById(R.id.wechatShareLayout);
        wechatShareLayout.setOnClickListener(onClickListener);
        qqShareLayout = (LinearLayout) findViewById(R.id.qqShareLayout);
        qqShareLayout.setOnClickListener(onClickListener);
        wechatMomentShareLayout = (LinearLayout) findViewById(R.id.wechatMomentShareLayout);
        wechatMomentShareLayout.setOnClickListener(onClickListener);
        qZoneLayout = (LinearLayout) findViewById(R.id.qZoneShareLayout);
        qZoneLayout.setOnClickListener(onClickListener);
        sinaShareLayout = (LinearLayout) findViewById(R.id.sinaShareLayout);
        sinaShareLayout.setOnClickListener(onClickListener);
        copeLayout = (LinearLayout) findViewById(R.id.copyLayout);
        copeLayout.setOnClickListener(onClickListener);

        cancelView = (Button) findViewById(R.id.cancleView);
        cancelView.setOnClickListener(onClickListener);

        imageView = (ImageView) findViewById(R.id.imageView);
        // The preview loads the GIF address and shows a placeholder until the image arrives.
        Glide.with(getContext()).load(gifItem.data.gif).placeholder(R.drawable.default_img0).into(imageView);
        

    }

    /**
     * Window setup happens here, before content is set, because requestWindowFeature must come
     * first. The window has no title bar, a custom animation, zero padding and a transparent
     * background, and it matches the parent in both directions so the layout decides what is
     * visible.
     */
    public GifShareDialog(Activity context, Xbg_GifD gifItem) {
        super(context);

        this.gifItem = gifItem;

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        Window win = getWindow();
        win.setWindowAnimations(R.style.popAnimStyle);

        win.getDecorView().setPadding(0, 0, 0, 0);
        win.getDecorView().setBackgroundColor(context.getResources().getColor(R.color.transparent));
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        win.setAttributes(lp);

    }

    /**
     * Message codes for the shared handler. POST_EXP is distinct from the three share results, so
     * the experience-post reply is never taken for a share outcome.
     */
    private final int COMPLETE = 1000;
    private final int ERROR = 1001;
    private final int CANCEL = 1002;
    private final int POST_EXP = 104;

    /**
     * Each callback only wraps its outcome in a handler message, with the platform as obj. This
     * makes the toasts run on the handler's thread rather than on whichever thread the SDK calls
     * back on.
     */
    private PlatformActionListener platformActionListener = new PlatformActionListener() {

        @Override
        public void onComplete(Platform platform, int action, HashMap<String, Object> result) {
            Message message = handler.obtainMessage();
            message.what = COMPLETE;
            message.obj = platform;
            handler.sendMessage(message);
        }

        @Override
        public void onError(Platform platform, int action, Throwable throwable) {
            Message message = handler.obtainMessage();
            message.what = ERROR;
            message.obj = platform;
            Log.i("ZVEZDA","请求异常------------------>"+throwable.getMessage());
            handler.sendMessage(message);
        }

        @Override
        public void onCancel(Platform platform, int action) {
            Message message = handler.obtainMessage();
            message.what = CANCEL;
            message.obj = platform;
            handler.sendMessage(message);
        }
    };

    /**
     * Bound to the looper of the thread that builds the dialog. Share results produce toasts, and
     * the postExp reply arrives here as POST_EXP and is only logged.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {

                case COMPLETE:
                    Toast.makeText(getContext(), "分享成功", Toast.LENGTH_SHORT).show();
                    if (JsApp.isLogin()) {  //经验只给已登录的用户
                        postExp("2");
                    }
                    break;
                case ERROR:

                    Toast.makeText(getContext(), "分享错误", Toast.LENGTH_SHORT).show();


                    break;
                case CANCEL:

                    Toast.makeText(getContext(), "分享取消", Toast.LENGTH_SHORT).show();

                    break;

                case POST_EXP:
                    Log.i("ZVEZDA", "提交经验成功-------------->" + msg.obj.toString());
                    break;
            }
            return false;
        }
    });

    /**
     * Writes content to the system clipboard as a plain-text clip with no label, replacing the
     * previous clip.
     */
    private void copy(Context context, String content) {

        android.content.ClipboardManager cmb = (android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        cmb.setPrimaryClip(ClipData.newPlainText(null,content));

        if (cmb.hasPrimaryClip()) {
            cmb.getPrimaryClip().getItemAt(0).getText();
        }
    }

    /**
     * Looks up the named platform and attaches platformActionListener so the outcome reaches
     * handler. It sets SSOSetting from whether the platform's stored authorization is still valid,
     * then starts the share.
     */
    private void openShare(String plat, cn.sharesdk.framework.Platform.ShareParams shareParams) {
        cn.sharesdk.framework.Platform platform = ShareSDK.getPlatform(plat);


        //分享的回调事件
        platform.setPlatformActionListener(platformActionListener);

        if (platform.isAuthValid()) {

            platform.SSOSetting(true);

        } else {
            platform.SSOSetting(false);
        }
        platform.share(shareParams);
    }

    /**
     * Sends uid, userToken and the given id as query parameters to U.UPDATE_EXPLEBE. It reads
     * JsApp.loginD.data, so callers must check JsApp.isLogin first, as handler does. The reply
     * comes back to handler under POST_EXP.
     */
    private void postExp(String code) {

        ParamBody paramBody = new ParamBody();
        paramBody.addGetParam("uid", JsApp.loginD.data.uid);

        paramBody.addGetParam("userToken", JsApp.loginD.data.user_token);

        paramBody.addGetParam("id", code);

        OkHttpUtils.getInstance().getParamBody(handler, POST_EXP, U.UPDATE_EXPLEBE, paramBody);
    }

}
