/*
 * Lets a user send feedback text and a phone number, which may be empty. Pressing submit posts
 * content, a server_name of Android and tel, with uid and userToken as query parameters, through
 * OkHttpUtils. The handler closes the progress dialog, then shows a thank-you toast and finishes
 * the activity on a success code, or shows a failure toast otherwise.
 */
package com.ys.js;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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

public class FeedbackActivity extends UMengActivity {
    private EditText editText = null ;
    private EditText phoneEditText = null ;
    /**
     * Every reply closes the progress dialog first. Only a parsed code equal to ServerCode.SUCCESS
     * finishes the activity, so a server error or network failure leaves the text in place for
     * another try.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            T.closeProgressDialog();
            switch (msg.arg1){
                case HttpConst.ACTION_SUCCESS:
                    String jsonStr = msg.obj.toString() ;
                    Gson gson = new Gson() ;
                    RootD rootD = gson.fromJson(jsonStr,RootD.class);
                    if(rootD.code == ServerCode.SUCCESS){
                        Toast.makeText(FeedbackActivity.this,"谢谢你的反馈",Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        Toast.makeText(FeedbackActivity.this,"反馈失败",Toast.LENGTH_SHORT).show();
                    }
                    break;
                case HttpConst.ACTION_FAIL:
                    Toast.makeText(FeedbackActivity.this,"反馈失败",Toast.LENGTH_SHORT).show();
                    break;
            }
            return false;
        }
    }) ;
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.backView:
                    finish();
                    break;
                case R.id.subView:
                    String content = editText.getText().toString() ;
                    // Only an exactly empty string is rejected; text made of spaces is sent as is.
                    if(content.equals("")){
                        Toast.makeText(FeedbackActivity.this,"反馈内容不能为空",Toast.LENGTH_SHORT).show();
                    } else {
                        T.openProgressDialog(FeedbackActivity.this);
                        ParamBody paramBody = new ParamBody() ;
                        paramBody.addPostParam("content",content);
                        paramBody.addPostParam("server_name","Android");
                        paramBody.addPostParam("tel",phoneEditText.getText().toString());
                        // Requires JsApp.loginD.data to be set, since its uid and user_token are
                        // read without a null check.
                        paramBody.addGetParam("uid",JsApp.loginD.data.uid);
                        paramBody.addGetParam("userToken",JsApp.loginD.data.user_token);
                        OkHttpUtils.getInstance().postParamBody(handler,U.WO_FEEDBACK,paramBody);
                    }
                    break;
            }
        }
    } ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback_layout);
        ImageView backImageView = (ImageView) findViewById(R.id.backView);
        backImageView.setOnClickListener(onClickListener);
        TextView titleView = (TextView) findViewById(R.id.titleView);
        titleView.setText("反馈");
        editText = (EditText) findViewById(R.id.editText) ;
        phoneEditText = (EditText) findViewById(R.id.editPhoneText);
        Button subButton = (Button) findViewById(R.id.subView) ;
        subButton.setOnClickListener(onClickListener);
    }
}
