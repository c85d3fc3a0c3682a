/*
 * Shows the user's own invitation code and lets them submit another user's code. Submitting calls
 * requestData; the reply reaches handler as INVITE, and on success is_invited is set to 1 in the
 * shared login data and the screen closes. The copy button sends experience id "4" through
 * postExp, whose reply is only logged, then puts the user's code on the clipboard. When the user
 * is already invited, the input area is hidden on creation.
 */
package com.ys.js;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.ys.data.RootD;
import com.ys.http.HttpConst;
import com.ys.http.OkHttpUtils;
import com.ys.http.ParamBody;
import com.ys.tools.T;
import com.ys.url.ServerCode;
import com.ys.url.U;

public class WoInviteActivity extends UMengActivity {
    private EditText editText = null;

    /**
     * Handler what values: INVITE for the code submission reply, COPY for the experience report
     * reply.
     */
    private final int INVITE = 100, COPY = 101;

    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == INVITE) {
                // The progress dialog opened in requestData is closed before any outcome is shown.
                T.closeProgressDialog();
                switch (msg.arg1) {
                    case HttpConst.ACTION_SUCCESS:
                        String jsonStr = msg.obj.toString();
                        Gson gson = new Gson();
                        RootD rootD = gson.fromJson(jsonStr, RootD.class);
                        // On a non-success code, the server's own info text is shown to the user.
                        if (rootD.code == ServerCode.SUCCESS) {
                            // Marked locally, so the next visit to this screen hides the input
                            // area without a refresh.
                            JsApp.loginD.data.is_invited = 1;
                            WoInviteActivity.this.finish();
                            Toast.makeText(WoInviteActivity.this, "验证成功", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(WoInviteActivity.this, rootD.info, Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case HttpConst.ACTION_FAIL:
                        Toast.makeText(WoInviteActivity.this, "验证失败", Toast.LENGTH_SHORT).show();
                        break;
                }
            } else if (msg.what == COPY) {
                // The experience report's reply is only logged; obj is assumed to be non-null
                // here.
                Log.i("ZVEZDA", "提交经验结果-------------->" + msg.obj.toString());
            }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wo_invite_layout);
        ImageView backImageView = (ImageView) findViewById(R.id.backView);
        backImageView.setOnClickListener(onClickListener);
        TextView titleTextView = (TextView) findViewById(R.id.titleView);
        titleTextView.setText(getResources().getString(R.string.woinviteTitleArr));
        TextView sureView = (TextView) findViewById(R.id.sureView);
        sureView.setOnClickListener(onClickListener);

        Button copyButton = (Button) findViewById(R.id.copyButton);
        copyButton.setOnClickListener(onClickListener);

        // is_invited == 1 hides the area where another user's code is entered.
        if (JsApp.loginD.data.is_invited == 1) {
            RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.inviteLayout);
            relativeLayout.setVisibility(View.GONE);
        }
        TextView codeView = (TextView) findViewById(R.id.invitationCode);
        // The layout's text serves as a prefix, and the user's own code is appended to it.
        String codeText = codeView.getText().toString();
        codeView.setText(codeText + JsApp.loginD.data.invitation_code);

        editText = (EditText) findViewById(R.id.editView);
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.backView:
                    WoInviteActivity.this.finish();
                    break;
                case R.id.sureView:
                    String code = editText.getText().toString();
                    // Only the empty string is rejected; spaces are sent as they are.
                    if (code.equals("")) {
                        Toast.makeText(WoInviteActivity.this, "邀请码不能为空", Toast.LENGTH_SHORT).show();
                    } else {
                        requestData(code);
                    }
                    break;
                case R.id.copyButton:
                    // The experience report is sent before the copy, with the fixed id "4".
                    postExp("4");
                    copy(WoInviteActivity.this, JsApp.loginD.data.invitation_code);
                    Toast.makeText(WoInviteActivity.this, "邀请码已复制", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    /**
     * Sends uid, token and the entered code as query parameters; the reply reaches handler with
     * what == INVITE.
     */
    private void requestData(String code) {
        T.openProgressDialog(this);
        ParamBody paramBody = new ParamBody();
        paramBody.addGetParam("uid", JsApp.loginD.data.uid);
        paramBody.addGetParam("userToken", JsApp.loginD.data.user_token);
        paramBody.addGetParam("code", code);
        OkHttpUtils.getInstance().getParamBody(handler, INVITE, U.WO_INVITE, paramBody);
    }

    /**
     * Reports an experience event by id with the same credentials; the reply reaches handler with
     * what == COPY.
     */
    private void postExp(String expId) {
        ParamBody paramBody = new ParamBody();
        paramBody.addGetParam("uid", JsApp.loginD.data.uid);
        paramBody.addGetParam("userToken", JsApp.loginD.data.user_token);
        paramBody.addGetParam("id", expId);
        OkHttpUtils.getInstance().getParamBody(handler, COPY, U.UPDATE_EXPLEBE, paramBody);
    }

    /**
     * Places content on the system clipboard as plain text with no label.
     */
    private void copy(Context context, String content) {
        ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = ClipData.newPlainText(null, content);
        clipboardManager.setPrimaryClip(clipData);
        if (clipboardManager.hasPrimaryClip()) {
            clipboardManager.getPrimaryClip().getItemAt(0).getText();
        }
    }
}
