/*
 * Full-screen dialog that lets a user either register a phone account or reset its password, as
 * chosen by the action passed in. Clicks check the phone, code and password fields locally, then
 * send a request through OkHttpUtils tagged with GET_VER, REGISTER or RESET. The reply comes back
 * to handler with that tag in what and the outcome in arg1. A successful register or reset stores
 * the returned LoginD in JsApp, records login type 4 and the account, and clears any saved
 * password. It then dismisses the dialog and replaces the host activity with HomePageActivity or
 * GoActivity. The password leaves the device only as its MD5 hex string.
 */
package com.ys.js;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.ys.data.LoginD;
import com.ys.data.RootD;
import com.ys.http.HttpConst;
import com.ys.http.OkHttpUtils;
import com.ys.http.ParamBody;
import com.ys.tools.T;
import com.ys.url.ServerCode;
import com.ys.url.U;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 注册账号/重置密码
 */
public class AccActionDialog extends Dialog {
    /**
     * Request tag for the verification-code call; it shares the message.what space with REGISTER
     * and RESET, so the three values must stay distinct.
     */
    private final int GET_VER = 100;
    /**
     * Used both as the dialog mode and as the request tag for the submit call, and the same holds
     * for RESET.
     */
    public static final int REGISTER = 101;
    public static final int RESET = 102;
    /**
     * Mode chosen by the caller; any value other than REGISTER gets the reset title and hint.
     */
    private int action = REGISTER;
    private EditText accEditView = null;//输入电话
    private EditText verEditView = null;//验证码
    private EditText psdEditView = null;//密码
    /**
     * Host activity, used for toasts, the progress dialog and navigation; it is finished after a
     * successful submit.
     */
    private Activity activity = null;
    /**
     * Drops the title bar, clears the decor padding and background, and stretches the window to
     * fill the screen so the layout draws edge to edge.
     */
    public AccActionDialog(Context context,Activity activity,int action) {
        super(context);
        this.activity = activity;
        this.action = action;

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window win = getWindow();
        win.getDecorView().setPadding(0, 0, 0, 0);
        win.getDecorView().setBackgroundColor(context.getResources().getColor(R.color.transparent));
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        win.setAttributes(lp);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.acc_action_layout);
        ImageView backView = (ImageView)findViewById(R.id.backView);
        backView.setOnClickListener(onClickListener);

        TextView titleView = (TextView)findViewById(R.id.titleView);
        accEditView = (EditText)findViewById(R.id.accEditView);
        verEditView = (EditText)findViewById(R.id.verEditView);
        psdEditView = (EditText)findViewById(R.id.psdEditView);

        // Only the title and the password hint change with the mode; both modes share one layout
        // and the same three fields.
        if(action==REGISTER){
            titleView.setText("注册账号");
        }else{
            titleView.setText("重置密码");
            psdEditView.setHint("请输入6位以上新密码");
        }

        Button verButton = (Button)findViewById(R.id.getVerView);
        verButton.setOnClickListener(onClickListener);

        Button subButton = (Button)findViewById(R.id.subView);
        subButton.setOnClickListener(onClickListener);
    }

    /** 点击事件监听*/
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()){
                case R.id.backView:
                    dismiss();
                    break;
                case R.id.getVerView://获取验证码
                    // The phone must be non-empty and exactly 11 characters long; no digit check
                    // is made, so any 11 characters pass.
                    String accStr = accEditView.getText().toString();
                    if(accStr.equals("")){
                        Toast.makeText(activity,"电话号码不能为空",Toast.LENGTH_SHORT).show();
                        break;
                    }else if(accStr.length()!=11){
                        Toast.makeText(activity,"电话号码长度不合法",Toast.LENGTH_SHORT).show();
                        break;
                    }
                    // The progress dialog opened here is closed by handler when the GET_VER reply
                    // arrives.
                    T.openProgressDialog(activity);
                    ParamBody paramBody = new ParamBody();
                    paramBody.addGetParam("mobile",accStr);
                    // Sends the number as a GET parameter; the reply reaches handler with what set
                    // to GET_VER.
                    OkHttpUtils.getInstance().getParamBody(handler,GET_VER, U.GET_VER,paramBody);
                    break;
                case R.id.subView://注册账号/重置密码
                    // Checks run in field order and stop at the first failure with a single toast:
                    // the phone as above, then a non-empty code, then a password of at least 6
                    // characters.
                    String accountStr = accEditView.getText().toString();
                    if(accountStr.equals("")){
                        Toast.makeText(activity,"电话号码不能为空",Toast.LENGTH_SHORT).show();
                        break;
                    }else if(accountStr.length()!=11){
                        Toast.makeText(activity,"电话号码长度不合法",Toast.LENGTH_SHORT).show();
                        break;
                    }
                    String verCodeStr = verEditView.getText().toString();
                    if(verCodeStr.equals("")){
                        Toast.makeText(activity,"验证码不能为空",Toast.LENGTH_SHORT).show();
                        break;
                    }
                    String psdStr = psdEditView.getText().toString();
                    if(psdStr.equals("")){
                        Toast.makeText(activity,"密码不能为空",Toast.LENGTH_SHORT).show();
                        break;
                    }else if(psdStr.length()<6){
                        Toast.makeText(activity,"密码太短",Toast.LENGTH_SHORT).show();
                        break;
                    }
                    T.openProgressDialog(activity);
                    ParamBody paramBody1 = new ParamBody();
                    paramBody1.addPostParam("mobile",accountStr);
                    paramBody1.addPostParam("code",verCodeStr);
                    // The password is sent as its 32-character MD5 hex string, never as typed.
                    paramBody1.addPostParam("pass",MD5(psdStr));

                    // The same body goes to the register or the reset endpoint; action doubles as
                    // the message tag, so handler treats both replies alike.
                    if(action==REGISTER){
                        OkHttpUtils.getInstance().postParamBody(handler,REGISTER,U.REG_PHONE,paramBody1);
                    }else if(action==RESET){
                        OkHttpUtils.getInstance().postParamBody(handler,RESET,U.FOR_PSD,paramBody1);
                    }
                    break;
            }
        }
    };


    /**
     * Created at construction, so it delivers replies on the thread that built the dialog, where
     * it can touch views and start activities. Returning false lets Handler.handleMessage run
     * after this callback, as the Android Handler contract specifies.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            // what tells which request replied, and arg1 holds HttpConst.ACTION_SUCCESS or
            // ACTION_FAIL. A reply counts as accepted only when the transport succeeded and the
            // parsed code equals ServerCode.SUCCESS.
            if(message.what==GET_VER){
                T.closeProgressDialog();
                switch (message.arg1){
                    case HttpConst.ACTION_SUCCESS:
                        String jsonStr = message.obj.toString();
                        Gson gson = new Gson();
                        RootD rootD = gson.fromJson(jsonStr,RootD.class);
                        if(rootD.code==ServerCode.SUCCESS){
                            Toast.makeText(activity,"验证码申请已提交",Toast.LENGTH_SHORT).show();
                        }else{
                            Toast.makeText(activity,"验证码申请提交失败",Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case HttpConst.ACTION_FAIL:
                        Toast.makeText(activity,"验证码申请提交失败",Toast.LENGTH_SHORT).show();
                        break;
                }
            }else if(message.what== REGISTER || message.what== RESET){
                T.closeProgressDialog();
                switch (message.arg1){
                    case HttpConst.ACTION_SUCCESS:
                        String jsonStr = message.obj.toString();
                        Gson gson = new Gson();
                        LoginD loginD = gson.fromJson(jsonStr,LoginD.class);
                        if(loginD.code==ServerCode.SUCCESS){
                            // The parsed LoginD becomes the app-wide login state before any
                            // navigation happens.
                            JsApp.loginD = loginD;

                            // Login type 4 is kept both in memory and in JsApp.xs under
                            // LOGIN_TYPE.
                            JsApp.loginType = 4;
                            JsApp.xs.setValue("LOGIN_TYPE", JsApp.loginType);

                            JsApp.xs.setValue("ACCOUNT",accEditView.getText().toString());
                            JsApp.xs.setValue("PASSWORD",""); //不保存明文密码(清掉以前保存的)，下次登录再输入

                            // An is_first value of 1 sends the user to HomePageActivity; the break
                            // leaves the switch, so the GoActivity start below is skipped.
                            if(JsApp.loginD.data.is_first==1){//如果是第一次登陆
                                Intent intent = new Intent();
                                intent.setClass(activity,HomePageActivity.class);
                                // The dialog is dismissed before its activity finishes, so it does
                                // not outlive the window it is attached to.
                                dismiss();
                                activity.startActivity(intent);
                                activity.finish();
                                break;
                            }
                            Intent intent = new Intent();
                            intent.setClass(activity,GoActivity.class);
                            dismiss();
                            activity.startActivity(intent);
                            activity.finish();

                        }else{
                            // When the server refuses the request, the server's own info text is
                            // shown.
                            Toast.makeText(activity,loginD.info,Toast.LENGTH_SHORT).show();
                        }

                        break;
                    case HttpConst.ACTION_FAIL:
                        Toast.makeText(activity, R.string.loginFail,Toast.LENGTH_SHORT).show();
                        break;
                }
            }
            return false;
        }
    });

    /**
     * 将密码修改为32位MD5值
     * @param pwdStr
     * @return
     */
    private String MD5(String pwdStr){
        // Stays empty if the MD5 algorithm is unavailable; the exception is only logged.
        String result = "";
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so the hash of a non-ASCII password
            // depends on that charset.
            md5.update(pwdStr.getBytes());
            final byte[] digest = md5.digest();

            StringBuffer buffer = new StringBuffer();
            for (int offset = 0; offset < digest.length; offset++) {
                // Java bytes are signed; adding 256 maps -128..-1 to 128..255, e.g. byte -1
                // becomes 255 and prints as ff.
                int i = digest[offset];
                if (i < 0) {
                    i += 256;
                }
                // Values below 16 get a leading zero so every byte yields two hex digits, e.g. 10
                // becomes 0a; 16 bytes give 32 characters.
                if (i < 16) {
                    buffer.append("0");
                }
                buffer.append(Integer.toHexString(i));
            }
            result = buffer.toString();
        } catch (NoSuchAlgorithmException e) {
            Log.i(HttpConst.TAG, "MD5加密异常--------------------------->" + e.toString());
        }
        return result;
    }


}
