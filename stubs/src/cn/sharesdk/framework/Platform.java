/*
 * Stand-in for ShareSDK's platform class (cn.sharesdk.framework.Platform), which no registry
 * serves. It is not the real library: no QQ, WeChat or Weibo server or app is reached.
 *
 * Sign-in (showUser): the signed-in user of each platform comes from the system property
 *     sharesdk.<NAME>.user = "<id>,<nickname>"
 * where <NAME> is the platform's NAME (QQ, QZone, Wechat, WechatMoments, SinaWeibo), e.g.
 * -Dsharesdk.QQ.user=1001,Alice. With it set, getDb() gives that id and nickname, an empty icon
 * and a fresh token, isAuthValid() turns true, and onComplete is called. With none set, the
 * sign-in is refused as a refused authorisation is: getDb() is emptied and onError is called.
 * share() reports onComplete, with the share parameters as its result.
 *
 * Callbacks come on the thread that called showUser or share, before that call returns; the
 * callers post them on to their Handlers.
 */
package cn.sharesdk.framework;

import java.util.HashMap;

public abstract class Platform {
	public static final int SHARE_IMAGE = 2;
	public static final int SHARE_WEBPAGE = 4;

	private static final int ACTION_USER_INFO = 8;
	private static final int ACTION_SHARE = 9;

	private final String name;
	private final PlatformDb db = new PlatformDb();
	private PlatformActionListener listener;

	protected Platform(String name) {
		this.name = name;
	}

	String getName() {
		return name;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	/** Chooses between the platform's app and a web page for sign-in; the stand-in has neither. */
	public void SSOSetting(boolean disabled) {
	}

	public boolean isAuthValid() {
		return db.isValid();
	}

	public PlatformDb getDb() {
		return db;
	}

	/** Signs the user of the setting in and reports them; the account argument is not used. */
	public void showUser(String account) {
		String key = "sharesdk." + name + ".user";
		String setting = System.getProperty(key, "").trim();
		if (setting.isEmpty() || setting.startsWith(",")) {
			db.signOut();
			if (listener != null) {
				listener.onError(this, ACTION_USER_INFO, new Exception("authorisation refused: " + key + " is not set"));
			}
			return;
		}
		String[] parts = setting.split(",", 2);
		db.signIn(parts[0].trim(), parts.length > 1 ? parts[1].trim() : "");
		HashMap<String, Object> user = new HashMap<String, Object>();
		user.put("id", db.getUserId());
		user.put("nickname", db.getUserName());
		if (listener != null) {
			listener.onComplete(this, ACTION_USER_INFO, user);
		}
	}

	public void share(ShareParams params) {
		if (listener != null) {
			listener.onComplete(this, ACTION_SHARE, new HashMap<String, Object>(params.values));
		}
	}

	public static class ShareParams {
		private final HashMap<String, Object> values = new HashMap<String, Object>();

		public void setTitle(String title) {
			values.put("title", title);
		}

		public void setTitleUrl(String titleUrl) {
			values.put("titleUrl", titleUrl);
		}

		public void setText(String text) {
			values.put("text", text);
		}

		public void setImageUrl(String imageUrl) {
			values.put("imageUrl", imageUrl);
		}

		public void setUrl(String url) {
			values.put("url", url);
		}

		public void setShareType(int shareType) {
			values.put("shareType", shareType);
		}

		public void setExtInfo(String extInfo) {
			values.put("extInfo", extInfo);
		}
	}
}
