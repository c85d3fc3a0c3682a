/*
 * Phone-number login screen: it fills the account and password fields from the JsApp.xs store,
 * checks the input locally, then posts the phone number and an MD5 hex digest of the password to
 * U.LOGIN through OkHttpUtils. The reply arrives at handler as a Message, is parsed by Gson into
 * LoginD, and on success is kept in JsApp's static fields along with the saved account. The next
 * screen depends on data.is_first, while the back view and back key both return to LoginActivity.
 */
package com.ys.js;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.ys.data.LoginD;
import com.ys.http.HttpConst;
import com.ys.http.OkHttpUtils;
import com.ys.http.ParamBody;
import com.ys.tools.T;
import com.ys.url.ServerCode;
import com.ys.url.U;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class PhoneLoginActivity extends UMengActivity {
	/**
	 * Kept as fields because the click listener reads both at login time and the handler reads
	 * accEditView again when saving the account.
	 */
	private EditText accEditView = null;
	private EditText psdEditView = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.phone_login_layout);
		
		WindowManager manager = getWindowManager();
		DisplayMetrics outMetrics = new DisplayMetrics();
		manager.getDefaultDisplay().getMetrics(outMetrics);
		int srcW = outMetrics.widthPixels;
		Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(),R.drawable.bg);
		ImageView bgImageView = (ImageView)findViewById(R.id.bgView);		
		int newW = srcW;
		// Height keeps the bitmap's aspect ratio at screen width, truncated by the int cast; e.g.
		// a 720x1280 bitmap on a 1080-pixel screen gives 1080/720 = 1.5, so newH = 1920.
		int newH = (int)(((float)srcW/bitmap.getWidth())*bitmap.getHeight());
		bgImageView.setImageBitmap(zoomImg(bitmap,newW,newH));
		
		ImageView backView = (ImageView)findViewById(R.id.backView);
		backView.setOnClickListener(onClickListener);
		
		accEditView = (EditText)findViewById(R.id.accEditView);
		psdEditView = (EditText)findViewById(R.id.psdEditView);
		
		// Both keys default to an empty string; because a successful login writes PASSWORD as
		// empty, the password field normally starts blank.
		String accStr = JsApp.xs.getSValue("ACCOUNT", "");
		accEditView.setText(accStr);
		String pasStr = JsApp.xs.getSValue("PASSWORD", "");
		psdEditView.setText(pasStr);
		
		Log.i("ZVEZDA","---------------------------------->"+accStr);
		
		TextView forPsdView = (TextView)findViewById(R.id.forPsdView);
		forPsdView.setOnClickListener(onClickListener);
		
		Button loginView = (Button)findViewById(R.id.loginView);
		loginView.setOnClickListener(onClickListener);
		
		Button registerView = (Button)findViewById(R.id.registerView);
		registerView.setOnClickListener(onClickListener);
	}
	
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.registerView:
				new AccActionDialog(PhoneLoginActivity.this, PhoneLoginActivity.this, AccActionDialog.REGISTER).show();
				break;
			case R.id.forPsdView:
				new AccActionDialog(PhoneLoginActivity.this, PhoneLoginActivity.this, AccActionDialog.RESET).show();
				break;
			case R.id.loginView:
				String phoneStr = accEditView.getText().toString();
				// Checks run in this order and the first failure shows a toast and returns with no
				// request sent: phone empty, phone not exactly 11 characters (any characters
				// count), password empty, password under 6 characters.
				if(phoneStr.equals("")){
					Toast.makeText(PhoneLoginActivity.this,"电话号码不能为空",Toast.LENGTH_SHORT).show();
					return;
				}
				
				if(phoneStr.length()!=11){
					Toast.makeText(PhoneLoginActivity.this,"电话号码长度不合法",Toast.LENGTH_SHORT).show();
					return;
				}
				
				String psdStr = psdEditView.getText().toString();
				if(psdStr.equals("")){
					Toast.makeText(PhoneLoginActivity.this,"密码不能为空",Toast.LENGTH_SHORT).show();
					return;
				}
				
				if(psdStr.length()<6){
					Toast.makeText(PhoneLoginActivity.this,"密码太短",Toast.LENGTH_SHORT).show();
					return;
				}
				
				T.openProgressDialog(PhoneLoginActivity.this);
				ParamBody paramBody = new ParamBody();
				paramBody.addPostParam("type", 5);
				paramBody.addPostParam("unicode", phoneStr);
				// Only the MD5 hex digest of the password is sent, with type fixed at 5.
				paramBody.addPostParam("pass", MD5(psdStr));
				OkHttpUtils.getInstance().postParamBody(handler, U.LOGIN, paramBody);
				break;
			case R.id.backView:
				Intent intent = new Intent();
				intent.setClass(PhoneLoginActivity.this,LoginActivity.class);
				startActivity(intent);
				finish();
				break;
			}
		}
	};
	
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// Closes the dialog opened before the request ahead of the switch, so it goes away
			// even when arg1 matches neither case.
			T.closeProgressDialog();
			switch(msg.arg1){
			case HttpConst.ACTION_SUCCESS:
				String jsonStr = msg.obj.toString();
				Gson gson = new Gson();
				LoginD loginD = gson.fromJson(jsonStr, LoginD.class);
				// Any other code shows the loginFail toast and stores nothing.
				if(loginD.code==ServerCode.SUCCESS){
					JsApp.loginD = loginD;
					JsApp.loginType = 4;
					JsApp.xs.setValue("LOGIN_TYPE", JsApp.loginType);
					// The account saved is the field's text when the reply arrives, not when the
					// request was sent.
					JsApp.xs.setValue("ACCOUNT", accEditView.getText().toString());
					JsApp.xs.setValue("PASSWORD", ""); //不保存明文密码(清掉以前保存的)，下次登录再输入
					
					// is_first equal to 1 leads to HomePageActivity; any other value leads to
					// GoActivity.
					if(JsApp.loginD.data.is_first==1){
						Intent intent = new Intent();
						intent.setClass(PhoneLoginActivity.this,HomePageActivity.class);
						startActivity(intent);
						finish();
					}else{
						Intent intent = new Intent();
						intent.setClass(PhoneLoginActivity.this,GoActivity.class);
						startActivity(intent);
						finish();
					}
					finish();
				}else{
					Toast.makeText(PhoneLoginActivity.this,R.string.loginFail,Toast.LENGTH_SHORT).show();
				}
				break;
			case HttpConst.ACTION_FAIL:
				Toast.makeText(PhoneLoginActivity.this,R.string.loginFail,Toast.LENGTH_SHORT).show();
				break;
			}
			return false;
		}
	});
	
	/**
	 * Returns the 32-character lowercase hex MD5 of the string's bytes in the platform default
	 * charset, or an empty string if MD5 is unavailable.
	 */
	private String MD5(String pwd){
		String strDes = "";
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(pwd.getBytes());
			byte[] bt = md.digest();
			StringBuffer b = new StringBuffer();
			for (int i = 0; i < bt.length; i++) {
				// Masking with 0xff maps a signed byte to 0..255 and the zero pad keeps two digits
				// per byte: byte -1 gives "ff", byte 10 gives "a", padded to "0a".
				int bb = (int) bt[i] & 0xff;
				String s = Integer.toHexString(bb);
				if (s.length() < 2) {
					b.append(0);
				}
				b.append(s);
			}
			strDes = b.toString();
		} catch (NoSuchAlgorithmException e) {
			Log.i("ZVEZDA","MD5加密异常--------------------------->"+e.toString());
		}
		return strDes;
	}
	
	@Override
	public boolean onKeyDown(int keyCode,KeyEvent event){
		// The back key is consumed and, like the back view, reopens LoginActivity before
		// finishing; other keys get the default handling.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			Intent intent = new Intent();
			intent.setClass(PhoneLoginActivity.this,LoginActivity.class);
			startActivity(intent);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
     * 对图片进行放大和缩小操作。
     * @param bm
     *            原始图片资源
     * @param newWidth
     *            新图片宽度
     * @param newHeight
     *            新图片高度
     */
	private Bitmap zoomImg(Bitmap bm, int newWidth, int newHeight) {
		// 获得图片的宽高
		int width = bm.getWidth();
		// Scale factors are computed per axis, so the result is exactly newWidth by newHeight and
		// stretches if the two ratios differ; createBitmap is called with filtering on.
		int height = bm.getHeight();
		// 计算缩放比例
		float scaleWidth = (float) newWidth / width;
		float scaleHeight = (float) newHeight / height;
		// 取得想要缩放的matrix参数
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		// 得到新的图片
		return Bitmap.createBitmap(bm, 0, 0, width, height, matrix,
				true);
	}

}
