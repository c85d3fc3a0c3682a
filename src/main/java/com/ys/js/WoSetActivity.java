/*
 * Settings screen that binds third-party accounts, toggles two server-side user flags and links to
 * logout, feedback and about. Account buttons start ShareSDK authorization, and the listener turns
 * each callback into a handler message. A completed authorization triggers a login POST, and a
 * successful reply replaces JsApp.loginD and the stored LOGIN_TYPE. Toggle buttons request the
 * opposite of the flag held in JsApp.loginD and write the new value back only when the server
 * reports success. Every reply is handled by one Handler, and updateLoginType redraws the buttons
 * from stored state on each resume and after a successful bind.
 */
package com.ys.js;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.google.gson.Gson;
import com.ys.data.LoginD;
import com.ys.data.RootD;
import com.ys.http.HttpConst;
import com.ys.http.OkHttpUtils;
import com.ys.http.ParamBody;
import com.ys.tools.T;
import com.ys.url.ServerCode;
import com.ys.url.U;

import java.util.HashMap;

/** 我页面：设置**/
public class WoSetActivity extends JsActivity {
	/**
	 * Section headings, filled from the first two entries of woSetThemeArrl.
	 */
	private TextView[] titleViewArr = new TextView[2];
	private String[] titleTextArr = null;
	/**
	 * Rows for the four account types; row i pairs with itemTextArr1[i], loginIconArr[i],
	 * loginButtonArr[i] and login type i + 1.
	 */
	private RelativeLayout[] itemLayoutArr = new RelativeLayout[4];
	private Button[] loginButtonArr = new Button[4];
	private String[] itemTextArr1 = null;
	private int[] loginIconArr = { R.drawable.gerenzhongxin_shezhi_qq,
			R.drawable.gerenzhongxin_shezhi_xinlang,
			R.drawable.gerenzhongxin_shezhi_weixin,
			R.drawable.gerenzhongxin_shezhi_phone };
	/**
	 * Rows in order: danmu toggle, push toggle, logout, feedback, about; only the first two hold a
	 * button, which is kept in systemButtoArr.
	 */
	private RelativeLayout[] systemLayoutArr = new RelativeLayout[5];
	private String[] itemTextArr2 = null;
	private Button[] systemButtoArr = new Button[2];
	/**
	 * Requested values of the two flags, 1 for on and 0 for off; they differ from JsApp.loginD
	 * only while a change request is waiting for its reply.
	 */
	private int isDanMu = 1;
	private int isPush = 1;
	private View.OnClickListener buttonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Account button index i maps to login type i + 1, so index 0 starts type 1 (the QQ
			// platform) and index 3 opens the phone login screen instead of ShareSDK.
			for (int i = 0; i < loginButtonArr.length; i++) {
				if (v == loginButtonArr[i]) {
					if (i == 0) {
						login(1);
					} else if (i == 1) {
						login(2);
					} else if (i == 2) {
						login(3);
					} else if (i == 3) {
						Intent intent = new Intent();
						intent.setClass(WoSetActivity.this,
								PhoneLoginActivity1.class);
						startActivity(intent);
					}
				}
			}

			for (int i = 0; i < systemButtoArr.length; i++) {
				if (v == systemButtoArr[i]) {
					if (i == 0) {
						// The new value is derived from the stored flag rather than from isDanMu,
						// so repeated taps before a reply keep asking for the same value; a stored
						// 1 always sends 0.
						if (JsApp.loginD.data.is_tanmu == 1) {
							isDanMu = 0;
						} else {
							isDanMu = 1;
						}
						// DAN_MU comes back as msg.what, which routes the reply to the danmu
						// branch of the handler.
						updateSet(DAN_MU, "is_tanmu", "" + isDanMu);
					} else if (i == 1) {
						if (JsApp.loginD.data.is_push == 1) {
							isPush = 0;
						} else {
							isPush = 1;
						}
						updateSet(PUSH, "is_push", "" + isPush);
					}
				}
			}
		}
	};

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.backView:
				finish();
				break;
			// 系统设置
			case R.id.exitLayout:// 退出登录
				destoryAllActivity();
				Intent intent = new Intent();
				JsApp.xs.setValue("LOGIN_TYPE", -1);
				intent.setClass(WoSetActivity.this, LoginActivity.class);
				startActivity(intent);
				break;
			case R.id.feedbackLayout:// 意见反馈
				intent = new Intent();
				intent.setClass(WoSetActivity.this, FeedbackActivity.class);
				startActivity(intent);
				break;
			case R.id.aboutLayout:// 关于我们
				intent = new Intent();
				intent.setClass(WoSetActivity.this, AboutActivity.class);
				startActivity(intent);
				break;
			}
		}
	};

	/**
	 * The first three codes carry ShareSDK callbacks; the last three are request codes that
	 * OkHttpUtils returns as msg.what with the outcome in arg1. All six must stay distinct.
	 */
	private final int COMPLETE = 1000;
	private final int ERROR = 1001;
	private final int CANCEL = 1002;
	private final int LOGIN = 100;
	private final int DAN_MU = 101;
	private final int PUSH = 102;
	/**
	 * Handler bound to the thread that creates the activity, so callbacks posted here, including
	 * the ShareSDK ones, touch views on that thread.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {

			if (msg.what == LOGIN) {
				// 第三方登录
				T.closeProgressDialog();
				// The progress dialog opened in the COMPLETE branch is closed here before any
				// outcome is shown.
				switch (msg.arg1) {
				case HttpConst.ACTION_SUCCESS:
					String jsonStr = msg.obj.toString();
					Gson gson = new Gson();
					LoginD loginD = gson.fromJson(jsonStr, LoginD.class);
					if(loginD.code == ServerCode.SUCCESS){
						JsApp.loginD = loginD;
						// bindType is committed only once the server accepts the login, so a
						// failed bind leaves the previous type and buttons untouched.
						JsApp.loginType = bindType;
						JsApp.xs.setValue("LOGIN_TYPE", JsApp.loginType);
						Toast.makeText(WoSetActivity.this, R.string.loginSuccess,
								Toast.LENGTH_SHORT).show();
						updateLoginType();
					}else{
						Toast.makeText(WoSetActivity.this, R.string.loginFail,
								Toast.LENGTH_SHORT).show();
					}
					break;
				case HttpConst.ACTION_FAIL:
					Toast.makeText(WoSetActivity.this, R.string.loginFail,
							Toast.LENGTH_SHORT).show();
					break;
				}
			} else if (msg.what == COMPLETE) {
				T.openProgressDialog(WoSetActivity.this);
				// arg1 carries the listener's login type (1 to 3) and obj the authorized platform,
				// whose stored user data is read below.
				Platform platform = (Platform) (msg.obj);
				String id = platform.getDb().getUserId();
				String name = platform.getDb().getUserName();
				// A missing name or icon is sent as an empty string, so the POST always carries
				// every field.
				if(name==null) name = "";
				String head = platform.getDb().getUserIcon();//用户头像
				if(head==null) head = "";
				platform.getDb().getToken();
				ParamBody paramBody = new ParamBody();
				paramBody.addPostParam("name", name);
				paramBody.addPostParam("type", msg.arg1);
				// The platform user id is sent with an "A_" prefix; id 12345 becomes A_12345.
				paramBody.addPostParam("unicode", "A_" + id);
				paramBody.addPostParam("header", head);
				OkHttpUtils.getInstance().postParamBody(handler, LOGIN,
						U.LOGIN, paramBody);
			} else if (msg.what == ERROR) {
				Toast.makeText(WoSetActivity.this, "授权异常", Toast.LENGTH_SHORT)
						.show();
			} else if (msg.what == CANCEL) {
				Toast.makeText(WoSetActivity.this, "授权取消", Toast.LENGTH_SHORT)
						.show();
			} else if (msg.what == DAN_MU) {
				switch (msg.arg1) {
				case HttpConst.ACTION_SUCCESS:
					String jsonStr = msg.obj.toString();
					Gson gson = new Gson();
					RootD rootD = gson.fromJson(jsonStr, RootD.class);
					if(rootD.code == ServerCode.SUCCESS){
						// Only after server success does the shared login data take the requested
						// value and the button image change.
						JsApp.loginD.data.is_tanmu = isDanMu;
						if (isDanMu == 1) {
							systemButtoArr[0]
									.setBackgroundResource(R.drawable.gerenzhongxin_shezhi_danmu_kai);
							Toast.makeText(WoSetActivity.this, "已开启弹幕",
									Toast.LENGTH_SHORT).show();
						} else {
							systemButtoArr[0]
									.setBackgroundResource(R.drawable.gerenzhongxin_shezhi_danmu_guan);
							Toast.makeText(WoSetActivity.this, "已关闭弹幕",
									Toast.LENGTH_SHORT).show();
						}
					}else{
						Toast.makeText(WoSetActivity.this, R.string.modifyFail,
								Toast.LENGTH_SHORT).show();
					}
					break;
				case HttpConst.ACTION_FAIL:
					Toast.makeText(WoSetActivity.this, R.string.modifyFail,
							Toast.LENGTH_SHORT).show();
					break;
				}
			} else if (msg.what == PUSH) {
				switch (msg.arg1) {
				case HttpConst.ACTION_SUCCESS:
					String jsonStr = msg.obj.toString();
					Gson gson = new Gson();
					RootD rootD = gson.fromJson(jsonStr, RootD.class);
					if(rootD.code == ServerCode.SUCCESS){
						JsApp.loginD.data.is_push = isPush;
						if (isPush == 1) {
							systemButtoArr[1]
									.setBackgroundResource(R.drawable.gerenzhongxin_shezhi_kaiguan_kai);
							Toast.makeText(WoSetActivity.this, "已开启推送",
									Toast.LENGTH_SHORT).show();
						} else {
							systemButtoArr[1]
									.setBackgroundResource(R.drawable.gerenzhongxin_shezhi_kaiguan_guan);
							Toast.makeText(WoSetActivity.this, "已关闭推送",
									Toast.LENGTH_SHORT).show();
						}
					}else{
						Toast.makeText(WoSetActivity.this, R.string.modifyFail,
								Toast.LENGTH_SHORT).show();
					}
					break;
				case HttpConst.ACTION_FAIL:
					Toast.makeText(WoSetActivity.this, R.string.modifyFail,
							Toast.LENGTH_SHORT).show();
					break;
				}
			}
			// Returning false lets the Handler's own handleMessage run as well, which adds nothing
			// for a plain Handler.
			return false;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wo_set_layout);
		ImageView backImageView = (ImageView) findViewById(R.id.backView);
		backImageView.setOnClickListener(onClickListener);
		TextView titleView = (TextView) findViewById(R.id.titleView);
		titleView.setText(getResources().getString(R.string.woSetTitlel));
		TextView rightTextView = (TextView) findViewById(R.id.rightTextView);
		rightTextView.setVisibility(View.INVISIBLE);

		// The string arrays must hold at least 2, 4 and 5 entries to match the view arrays indexed
		// below.
		titleTextArr = getResources().getStringArray(R.array.woSetThemeArrl);
		titleViewArr[0] = (TextView) findViewById(R.id.describe);
		titleViewArr[0].setText(titleTextArr[0]);
		titleViewArr[1] = (TextView) findViewById(R.id.describe1);
		titleViewArr[1].setText(titleTextArr[1]);

		itemTextArr1 = getResources().getStringArray(R.array.woSetItemArrl);
		itemTextArr2 = getResources().getStringArray(R.array.woSetItemArr2);
		itemLayoutArr[0] = (RelativeLayout) findViewById(R.id.wo_set_item_0);
		itemLayoutArr[1] = (RelativeLayout) findViewById(R.id.wo_set_item_1);
		itemLayoutArr[2] = (RelativeLayout) findViewById(R.id.wo_set_item_2);
		itemLayoutArr[3] = (RelativeLayout) findViewById(R.id.wo_set_item_3);
		// Every account row's child views share the ids textView, imageView and button, so each
		// lookup is scoped to its row.
		for (int i = 0; i < itemLayoutArr.length; i++) {
			TextView textView = (TextView) itemLayoutArr[i]
					.findViewById(R.id.textView);
			textView.setText(itemTextArr1[i]);
			ImageView imageView = (ImageView) itemLayoutArr[i]
					.findViewById(R.id.imageView);
			imageView.setImageResource(loginIconArr[i]);
			loginButtonArr[i] = (Button) itemLayoutArr[i]
					.findViewById(R.id.button);
			loginButtonArr[i].setOnClickListener(buttonClickListener);
		}

		systemLayoutArr[0] = (RelativeLayout) findViewById(R.id.danMuLayout);// 弹幕
		systemLayoutArr[1] = (RelativeLayout) findViewById(R.id.pushLayout);// 推送
		systemLayoutArr[1].setOnClickListener(onClickListener);
		systemLayoutArr[2] = (RelativeLayout) findViewById(R.id.exitLayout);// 退出登录
		systemLayoutArr[2].setOnClickListener(onClickListener);
		systemLayoutArr[3] = (RelativeLayout) findViewById(R.id.feedbackLayout);// 意见反馈
		systemLayoutArr[3].setOnClickListener(onClickListener);
		systemLayoutArr[4] = (RelativeLayout) findViewById(R.id.aboutLayout);// 关于我们
		systemLayoutArr[4].setOnClickListener(onClickListener);
		for (int i = 0; i < systemLayoutArr.length; i++) {
			TextView textView = (TextView) systemLayoutArr[i]
					.findViewById(R.id.textView);
			textView.setText(itemTextArr2[i]);
			// Only the first two rows, the toggles, have a button; both buttons go to
			// buttonClickListener.
			if (i < 2) {
				systemButtoArr[i] = (Button) systemLayoutArr[i]
						.findViewById(R.id.button);
				systemButtoArr[i].setOnClickListener(buttonClickListener);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshing on each resume re-reads LOGIN_TYPE and the flags, so changes made while
		// another screen was on top are shown.
		updateLoginType();
	}

	private void updateLoginType() {
		// LOGIN_TYPE 1 to 4 selects button index 0 to 3. The default 0 and the -1 written at
		// logout match no button, so every button shows the unselected style. A stored 3 marks
		// index 2.
		int loginType = JsApp.xs.getIValue("LOGIN_TYPE", 0);
		for (int i = 0; i < loginButtonArr.length; i++) {
			if (loginType == i + 1) {
				loginButtonArr[i]
						.setText(R.string.woSetItemButtonSelectedl);
				loginButtonArr[i].setTextColor(getResources().getColor(
						R.color.gainsboro));
				loginButtonArr[i]
						.setBackgroundResource(R.drawable.gerenzhongxin_shezhi_button2);
			} else {
				loginButtonArr[i]
						.setText(R.string.woSetItemButtonl);
				loginButtonArr[i].setTextColor(getResources().getColor(
						R.color.white));
				loginButtonArr[i]
						.setBackgroundResource(R.drawable.gerenzhongxin_shezhi_button1);
			}
		}
		// The flags are read from JsApp.loginD, so it must already hold data when this screen
		// resumes.
		isDanMu = JsApp.loginD.data.is_tanmu;
		if (isDanMu == 1) {
			systemButtoArr[0]
					.setBackgroundResource(R.drawable.gerenzhongxin_shezhi_danmu_kai);
		} else {
			systemButtoArr[0]
					.setBackgroundResource(R.drawable.gerenzhongxin_shezhi_danmu_guan);
		}
		isPush = JsApp.loginD.data.is_push;
		if (isPush == 1) {
			systemButtoArr[1]
					.setBackgroundResource(R.drawable.gerenzhongxin_shezhi_kaiguan_kai);
		} else {
			systemButtoArr[1]
					.setBackgroundResource(R.drawable.gerenzhongxin_shezhi_kaiguan_guan);
		}
	}
	
	/**
	 * 
	 * @param action 操作标识
	 * @param key 要修改的key值
	 * @param value 要修改的key值对应的新值
	 */
	private void updateSet(int action ,String key ,String value) {
		ParamBody paramBody = new ParamBody();
		// uid and userToken travel as query parameters and the changed field as the POST body;
		// action becomes msg.what of the reply.
		paramBody.addGetParam("uid", JsApp.loginD.data.uid);
		paramBody.addGetParam("userToken", JsApp.loginD.data.user_token);
		paramBody.addPostParam(key, value);
		OkHttpUtils.getInstance().postParamBody(handler, action,
				U.XGGRXX, paramBody);
	}

	private int bindType = 0;//正在绑定的登录方式，登录成功才换掉当前的

	private void login(int type) {
		// Set before authorization starts and read only when the LOGIN reply succeeds.
		bindType = type;
		ShareSDK.initSDK(this);
		String[] typeArr = { QQ.NAME, SinaWeibo.NAME, Wechat.NAME };
		// Index type - 1 picks the platform, so type must be 1 to 3 here.
		Platform platform = ShareSDK.getPlatform(typeArr[type - 1]);
		platform.setPlatformActionListener(new JsPlatformActionListener(type));
		platform.SSOSetting(false);
		// showUser(null) starts authorization, and the result arrives through the listener set
		// above.
		platform.showUser(null);
	}

	/**
	 * Forwards ShareSDK callbacks to the handler and tags completions with the login type chosen
	 * when the listener was created.
	 */
	private class JsPlatformActionListener implements PlatformActionListener {
		private int type = 1;

		public JsPlatformActionListener(int type) {
			this.type = type;
		}

		@Override
		public void onComplete(Platform platform, int i,
				HashMap<String, Object> hashMap) {
			Message msg = handler.obtainMessage();
			msg.what = COMPLETE;
			msg.arg1 = type;
			msg.obj = platform;
			handler.sendMessage(msg);
		}

		@Override
		public void onError(Platform platform, int i, Throwable throwable) {
			// Error and cancel messages carry no type; for them the handler only shows a toast.
			Message msg = handler.obtainMessage();
			msg.what = ERROR;
			msg.obj = platform;
			throwable.toString();
			Log.i("ZVEZDA", "授权异常---------------------------->"
					+ throwable.getMessage());
			handler.sendMessage(msg);
		}

		@Override
		public void onCancel(Platform platform, int i) {
			Message msg = handler.obtainMessage();
			msg.what = CANCEL;
			msg.obj = platform;
			handler.sendMessage(msg);
		}
	}
}
