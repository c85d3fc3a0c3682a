/*
 * Offers the same QQ, Sina Weibo, WeChat and phone sign-in as a full-screen dialog and reports the
 * result to the caller through OnLoginListener. The constructor makes the window untitled,
 * transparent and full screen, and onCreate wires the clickable views. A platform click runs
 * login, whose listener posts callbacks to handler. On COMPLETE the user's profile is sent to the
 * server, and the LOGIN reply leads to onSuccess or onFail. The close button, Back and the phone
 * login link each call onCancel, while platform errors and cancellations only show a toast.
 */
package com.ys.js;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
 * 
 * @ClassName: ThirdLoginDialog
 * @Comment: 第三方登陆对话框
 * 
 */
public class ThirdLoginDialog extends Dialog
{
	private final int LOGIN = 100;

	/**
	 * Context given at construction; it is used for SDK init, toasts, the progress dialog and
	 * starting the phone login activity.
	 */
	private Context context = null;

	public ThirdLoginDialog(Context context,OnLoginListener onLoginListener)
	{
		super(context);
		this.context=context;
		this.onLoginListener=onLoginListener;
		// Must be requested before setContentView runs in onCreate; Android rejects window
		// features requested after content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Window win = getWindow();
		win.getDecorView().setPadding(0, 0, 0, 0);
		win.getDecorView().setBackgroundColor(context.getResources().getColor(R.color.transparent));
		// Replaces the color set above with a ColorDrawable that has no color set, which draws as
		// transparent.
		win.getDecorView().setBackgroundDrawable(new ColorDrawable());
		WindowManager.LayoutParams lp = win.getAttributes();
		// MATCH_PARENT in both directions makes the dialog fill the screen like the activity
		// version.
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		win.setAttributes(lp);
	}

	/**
	 * 
	 * @Override
	 * @see android.app.Dialog#onCreate(android.os.Bundle)
	 * 
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.third_login_layout);

		ImageView cancelView = (ImageView) findViewById(R.id.thirdLoginCancelView);
		cancelView.setOnClickListener(onClickListener);

		LinearLayout qqLoginLayout = (LinearLayout) findViewById(R.id.qqLoginLayout);
		qqLoginLayout.setOnClickListener(onClickListener);

		LinearLayout wechatLoginLayout = (LinearLayout) findViewById(R.id.wechatLoginLayout);
		wechatLoginLayout.setOnClickListener(onClickListener);

		LinearLayout sinaLoginLayout = (LinearLayout) findViewById(R.id.sinaLoginLayout);
		sinaLoginLayout.setOnClickListener(onClickListener);

		LinearLayout phoneLayout = (LinearLayout) findViewById(R.id.phoneLoginLayout);
		phoneLayout.setOnClickListener(onClickListener);
	}

	/**
	 * 点击相应控件事件处理
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			switch (view.getId())
			{
			case R.id.thirdLoginCancelView:
				// cancel() only dismisses the dialog; OnLoginListener is not told by it, so
				// onCancel is called explicitly.
				cancel();
				if(onLoginListener!=null)
					onLoginListener.onCancel();
				break;
			case R.id.qqLoginLayout:
				login(1);
				break;

			case R.id.sinaLoginLayout:
				login(2);
				break;

			case R.id.wechatLoginLayout:
				login(3);
				break;

			case R.id.phoneLoginLayout:
			{
				Intent intent = new Intent();
				intent.setClass(context, PhoneLoginActivity1.class);
				context.startActivity(intent);
				// The dialog closes after phone login starts, and the caller gets onCancel because
				// no third-party login took place.
				cancel();
				if(onLoginListener!=null)
					onLoginListener.onCancel();
			}
				break;

			}
		}

	};

	/**
	 * 返回键关闭对话框，与点关闭按钮一样通知监听器(网页的弹窗要得到回应)
	 */
	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		if(onLoginListener!=null)
			onLoginListener.onCancel();
	}

	private void login(int type)
	{
		// Stored before authorization because the success branch saves JsApp.loginType as
		// LOGIN_TYPE; type 1 to 3 maps to shareNameArr[type - 1], e.g. 1 gives QQ.NAME.
		JsApp.loginType = type;
		ShareSDK.initSDK(context);
		String[] shareNameArr =
		{ QQ.NAME, SinaWeibo.NAME, Wechat.NAME };
		Platform platform = ShareSDK.getPlatform(shareNameArr[type - 1]);
		platform.setPlatformActionListener(new JsPlatformActionListener(type));
		platform.SSOSetting(false);
		// Requests the signed-in user's profile; the result is delivered through the listener
		// attached just above.
		platform.showUser(null);
	}

	/**
	 * Forwards each ShareSDK callback to handler as a Message so all UI work happens on the thread
	 * that created the dialog.
	 */
	private class JsPlatformActionListener implements PlatformActionListener
	{
		private int type = 1;

		public JsPlatformActionListener(int type)
		{
			this.type = type;
		}

		@Override
		public void onComplete(Platform platform, int action,
				HashMap<String, Object> result)
		{
			Message msg = handler.obtainMessage();
			msg.what = COMPLETE;
			// The type in arg1 and the platform in obj are read back by handler to build the
			// server request.
			msg.arg1 = type;
			msg.obj = platform;
			handler.sendMessage(msg);
		}

		@Override
		public void onError(Platform platform, int action, Throwable throwable)
		{
			Message msg = handler.obtainMessage();
			msg.what = ERROR;
			msg.obj = platform;
			Log.i("JsLogin", "授权异常---------------------------->" + throwable.getMessage());
			handler.sendMessage(msg);
		}

		@Override
		public void onCancel(Platform platform, int action)
		{
			Message msg = handler.obtainMessage();
			msg.what = CANCEL;
			msg.obj = platform;
			handler.sendMessage(msg);
		}

	}

	private Handler handler = new Handler(new Handler.Callback()
	{
		@Override
		public boolean handleMessage(Message msg)
		{
			// ret stays false, so Handler also runs its own handleMessage, which does nothing
			// here.
			boolean ret=false;
			if (msg.what == LOGIN)
			{
				// Closes the progress dialog opened in the COMPLETE branch.
				T.closeProgressDialog();
				switch (msg.arg1)
				{
				case HttpConst.ACTION_SUCCESS:
					String jsonStr = msg.obj.toString();
					Gson gson = new Gson();
					LoginD loginD = gson.fromJson(jsonStr, LoginD.class);
					if (loginD.code == ServerCode.SUCCESS)// 登录成功，关闭界面
					{
						JsApp.loginD = loginD;
						// Dismissing through cancel() here does not call onCancel; on this path
						// the listener receives only onSuccess.
						cancel();
						JsApp.xs.setValue("LOGIN_TYPE", JsApp.loginType);
						Toast.makeText(context, R.string.loginSuccess,Toast.LENGTH_SHORT).show();
						if(onLoginListener!=null)
							onLoginListener.onSuccess();
					} 
					else
					// 登陆失败
					{
						// The server answered but with a code other than SUCCESS; the dialog stays
						// open so another platform can be tried.
						Toast.makeText(context, R.string.loginFail,Toast.LENGTH_SHORT).show();
						if(onLoginListener!=null)
							onLoginListener.onFail();
					}
					break;
				case HttpConst.ACTION_FAIL:
					// The request itself failed; the user sees the same toast and the listener
					// gets the same onFail as for a rejected code.
					Toast.makeText(context, R.string.loginFail,Toast.LENGTH_SHORT).show();
					if(onLoginListener!=null)
						onLoginListener.onFail();
					break;

				}

			} 
			else if (msg.what == COMPLETE)
			{
				T.openProgressDialog(context);
				Platform platform = (Platform) msg.obj;
				String id = platform.getDb().getUserId();
				String name = platform.getDb().getUserName();// 昵称
				// A null nickname or avatar becomes an empty string so each POST field carries a
				// value.
				if (name == null)
					name = "";
				String head = platform.getDb().getUserIcon();// 头像地址
				if (head == null)
					head = "";
				ParamBody paramBody = new ParamBody();
				paramBody.addPostParam("name", name);
				paramBody.addPostParam("type", msg.arg1);
				// The platform user id is sent with an "A_" prefix in the unicode field.
				paramBody.addPostParam("unicode", "A_" + id);
				paramBody.addPostParam("header", head);
				OkHttpUtils.getInstance().postParamBody(handler, LOGIN,U.LOGIN, paramBody);
			} 
			else if (msg.what == ERROR)
			{
				// Authorization errors and cancellations only show a toast; the listener is not
				// called and the dialog stays open.
				Toast.makeText(context, "授权异常", Toast.LENGTH_SHORT).show();
			}
			else if (msg.what == CANCEL)
			{
				Toast.makeText(context, "授权取消", Toast.LENGTH_SHORT).show();
			}
			return ret;
		}
	});

	private final int COMPLETE = 1000;
	private final int ERROR = 1001;
	private final int CANCEL = 1002;
	
	/**
	 * Optional: every call is null-checked, so passing null to the constructor just means no
	 * notifications.
	 */
	private OnLoginListener onLoginListener=null;
	
	/**
	 * 
	 * @ClassName: OnLoginListener
	 * @Comment: 登陆监听器
	 *
	 */
	public interface OnLoginListener
	{
		public void onSuccess();
		public void onFail();
		public void onCancel();
	}
}
