/*
 * Runs the login screen: each button either opens another screen or starts a ShareSDK
 * authorization. The authorization callbacks are forwarded as messages to a handler, which posts
 * the platform's user id, name and avatar to the login endpoint. The same handler receives the
 * server reply, stores the parsed result and the login type in JsApp, and picks the next screen.
 * onCreate clears the stored login state, then reads the persisted LOGIN_TYPE and replays that
 * login when one is saved. Codes 1 to 3 select QQ, Sina Weibo and WeChat, and 4 routes to the
 * phone login screen.
 */
package com.ys.js;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.google.gson.Gson;
import com.ys.data.LoginD;
import com.ys.http.HttpConst;
import com.ys.http.OkHttpUtils;
import com.ys.http.ParamBody;
import com.ys.tools.T;
import com.ys.url.ServerCode;
import com.ys.url.U;

import java.util.HashMap;

/**
 * 功能：登录UI类
 */
public class LoginActivity extends UMengActivity {
	
	/** 登录方式 */
	private int loginType = -1;
	
	/**
	 * 功能：监听类对象
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener(){

		@Override
		public void onClick(View view) {
			
			// The guest and phone entries finish this activity after starting the next one, so
			// back does not return here. The three platform buttons keep this screen open while
			// authorization runs.
			switch (view.getId()) {
			case R.id.loginSbView:
				//跳主页
				Intent intent = new Intent();
				intent.setClass(LoginActivity.this, HomePageActivity.class);
				startActivity(intent);
				finish();	
				break;
			case R.id.loginPhoneView:
				//跳转到手机登录界面
				intent = new Intent();
				intent.setClass(LoginActivity.this, PhoneLoginActivity.class);
				startActivity(intent);
				finish();		
				break;
			case R.id.loginWechatView:
				// The codes passed to login() are 1-based indexes into its platform array: 3 is
				// WeChat, 2 Sina Weibo and 1 QQ.
				login(3);
				break;
			case R.id.loginSinaView:
				login(2);
				break;
			case R.id.loginQQView:
				login(1);
				break;
			}
		}
		
	};
	
	/**
	 * 功能:用于处理消息的Handler
	 */
	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			
			// The flow has two phases. COMPLETE arrives first from the authorization listener and
			// issues the HTTP request. Its reply comes back on this same handler as LOGIN, with
			// arg1 telling success from failure.
			if (msg.what == LOGIN) {// 登錄模塊
				
				// Closed before the switch, so the progress dialog opened in the COMPLETE branch
				// goes away for every LOGIN message, whatever arg1 holds.
				T.closeProgressDialog();
				switch (msg.arg1) {
				case HttpConst.ACTION_SUCCESS: {
					
					String jsonStr = msg.obj.toString();
					Gson gson = new Gson();
					LoginD loginD = gson.fromJson(jsonStr, LoginD.class);
					// A reply that parses but carries any code other than ServerCode.SUCCESS gets
					// the same failure toast as a failed request.
					if (loginD.code == ServerCode.SUCCESS) {
						JsApp.loginD = loginD;
						// Persisting the type here lets the next launch of onCreate replay this
						// login automatically.
						JsApp.xs.setValue("LOGIN_TYPE", JsApp.loginType);
						
						// is_first equal to 1 leads to HomePageActivity; any other value leads to
						// GoActivity. Both paths finish this screen.
						if(JsApp.loginD.data.is_first==1){
							
							Intent intent = new Intent();
							intent.setClass(LoginActivity.this, HomePageActivity.class);
							startActivity(intent);
							finish();	
						}else{
							
							Intent intent = new Intent();
							intent.setClass(LoginActivity.this, GoActivity.class);
							startActivity(intent);
							finish();	
						}	
					
					} else {//登录失败
						Toast.makeText(LoginActivity.this, R.string.loginFail, Toast.LENGTH_SHORT).show();
					}
				}
					break;
				case HttpConst.ACTION_FAIL://登录失败
					Toast.makeText(LoginActivity.this, R.string.loginFail, Toast.LENGTH_SHORT).show();
					break;
				}
			} else if (msg.what == COMPLETE) {//授权完成情况
				
				// The type is saved before the server call, so even if the request fails, the next
				// start retries the same platform.
				JsApp.xs.setValue("LOGIN_TYPE", JsApp.loginType);
				T.openProgressDialog(LoginActivity.this);
				Platform platform = (Platform) msg.obj;
				String id = platform.getDb().getUserId();
				String name = platform.getDb().getUserName();
				// Platforms may return no name or avatar; nulls become empty strings so both POST
				// parameters are still sent.
				if (name == null) {
					name = "";
				}
				String head = platform.getDb().getUserIcon();
				if (head == null) {
					head = "";
				}
				Log.i("ZVEZDA", "ID---------------------->" + id);
				Log.i("ZVEZDA", "Name---------------------->" + name);
				Log.i("ZVEZDA", "Head---------------------->" + head);
				
				ParamBody paramBody = new ParamBody();
				paramBody.addPostParam("name", name);// 昵称
				// arg1 carries the 1-3 platform code the listener was built with, sent to the
				// server as the user type.
				paramBody.addPostParam("type", msg.arg1);// 用户类型
				// The platform user id prefixed with A_ forms the unique key. The same platform id
				// always yields the same key.
				paramBody.addPostParam("unicode", "A_" + id);// 唯一码
				paramBody.addPostParam("header", head);// 头像地址
				// The reply is delivered back to this handler under the LOGIN what-code and
				// handled by the first branch above.
				OkHttpUtils.getInstance().postParamBody(handler, LOGIN, U.LOGIN, paramBody);
			} else if (msg.what == ERROR) {//授权错误
				Toast.makeText(LoginActivity.this, "授权异常", Toast.LENGTH_SHORT).show();
			} else if (msg.what == CANCEL) {//授权取消
				Toast.makeText(LoginActivity.this, "授权取消", Toast.LENGTH_SHORT).show();
			}
			return false;
		}
	});

	
	/** 登录 */
	private final int LOGIN = 100;
	
	/** 完成 */
	private final int COMPLETE = 1000;
	
	/** 失败 */
	private final int ERROR = 1001;
	
	/** 取消 */
	private final int CANCEL = 1002;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_layout);
		getWindow().setFormat(PixelFormat.RGBA_8888);
		
		//屏幕适配
		WindowManager manager = this.getWindowManager();
		DisplayMetrics outMetrics = new DisplayMetrics();
		manager.getDefaultDisplay().getMetrics(outMetrics);
		int srcW = outMetrics.widthPixels;
		Bitmap bitmap = BitmapFactory.decodeResource(LoginActivity.this.getResources(), R.drawable.bg);
		ImageView bgView = (ImageView) this.findViewById(R.id.bgView);
		int newW = srcW;// 缩放匹配屏幕宽
		// The height keeps the bitmap's aspect ratio at full screen width. For example, a 720x1280
		// image on a 1080-pixel-wide screen gives a factor of 1080/720 = 1.5 and a height of 1920.
		int newH = (int) (((float)srcW / bitmap.getWidth()) * bitmap.getHeight());
		bgView.setImageBitmap(zoomImg(bitmap, newW, newH));
		
		//手机登录
		ImageView loginPhoneView = (ImageView) this.findViewById(R.id.loginPhoneView);
		loginPhoneView.setOnClickListener(onClickListener);
		
		//QQ登录
		ImageView loginQQView = (ImageView) this.findViewById(R.id.loginQQView);
		loginQQView.setOnClickListener(onClickListener);
		
		//新浪登录
		ImageView loginSinaView = (ImageView) this.findViewById(R.id.loginSinaView);
		loginSinaView.setOnClickListener(onClickListener);
		
		//微信登录
		ImageView loginWeChatView = (ImageView) this.findViewById(R.id.loginWechatView);
		loginWeChatView.setOnClickListener(onClickListener);
		
		//随便逛逛
		ImageView loginSbView = (ImageView) this.findViewById(R.id.loginSbView);
		loginSbView.setOnClickListener(onClickListener);
		
		// Clearing the global login data here drops any earlier session each time this screen is
		// created.
		JsApp.loginD = null;
		JsApp.mxkD = null;
		JsApp.loginType = 0;
		
		//初始化分享SDK
		ShareSDK.initSDK(LoginActivity.this);
		
		// -1 is the default when nothing was saved and means no automatic login. ShareSDK is
		// initialized above because login() asks it for a platform.
		JsApp.loginType = JsApp.xs.getIValue("LOGIN_TYPE", -1);
		if(JsApp.loginType == 4){//手机登录：到手机登录界面，账号已保存(密码不保存)
			// Simulating the click reuses the phone-login path, which starts PhoneLoginActivity
			// and finishes this activity.
			onClickListener.onClick(loginPhoneView);
		}else if(JsApp.loginType != -1){
			
			login(JsApp.loginType);
		}
	}
	
    /***
	 * 功能：缩放图片
	 * @param bm：原始图片
	 * @param newWidth：新图片的宽
	 * @param newHeight：新图片的高
	 * @return：新图片
	 */
	private Bitmap zoomImg(Bitmap bm, int newWidth, int newHeight) {
		// 获取这个图片的宽和高
		int width = bm.getWidth();
		int height = bm.getHeight();
		// 缩放图片的尺寸
		float scaleWidth = (float) newWidth / width;
		float scaleHeight = (float) newHeight / height;
		// 创建操作图片用的matrix对象
		Matrix matrix = new Matrix();
		// 缩放图片动作
		matrix.postScale(scaleWidth, scaleHeight);
		// 创建新的图片
		return Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);
	}
	
	/**
     * 功能:第三方授权登陆
     * @param type 授权的类型;1:QQ;2:新浪微博;3：微信
     */
    private void login(int type) {
    	
    	// Stored globally so the handler can persist it once authorization completes.
    	JsApp.loginType = type;
    	String[] typeArr = {QQ.NAME, SinaWeibo.NAME, Wechat.NAME};
    	// The array order must match the codes used by the click listener and the persisted
    	// LOGIN_TYPE. The value 4 never reaches here, because onCreate sends it to the phone
    	// screen instead.
    	Platform  platform = ShareSDK.getPlatform(typeArr[type - 1]);
		platform.setPlatformActionListener(new JsPlatformActionListener(type));
		platform.SSOSetting(false);
		// showUser(null) asks for the authorized user's own profile; the outcome arrives through
		// the listener set above.
		platform.showUser(null);
    }
	
    /**
     * 回调适配器，主要用于授权操作的回调
     */
    private class JsPlatformActionListener implements PlatformActionListener {
    	
    	/**
    	 * Kept per listener so the completion message can report which platform was authorized.
    	 */
    	private int type  = 1;
    	
    	/**
    	 * 构造方法
    	 * @param type QQ,微信，新浪等的登录方式
    	 */
    	public JsPlatformActionListener(int type){
    		
    		this.type = type;
    	}
    	
		@Override
		public void onComplete(Platform platform, int action, HashMap<String, Object> result) {
			// Turning callbacks into handler messages makes the UI work in handleMessage run on
			// the thread that created the handler, the activity's main thread.
			Message msg = handler.obtainMessage();
			msg.what = COMPLETE;
			msg.arg1 = this.type;
			msg.obj = platform;
			handler.sendMessage(msg);
		}

		@Override
		public void onError(Platform platform, int action, Throwable throwable) {
			Message msg = handler.obtainMessage();
			msg.what = ERROR;
			msg.obj = platform;
			// The throwable's message is only logged; the user sees a generic toast.
			Log.i("ZVEZDA", "请求异常------------------>" + throwable.getMessage());
			handler.sendMessage(msg);
		}

		@Override
		public void onCancel(Platform platform, int action) {
			Message msg = handler.obtainMessage();
			msg.what = CANCEL;
			msg.obj = platform;
			handler.sendMessage(msg);
			
		}
    	
    }
}
