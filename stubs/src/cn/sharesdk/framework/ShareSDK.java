/*
 * Stand-in for ShareSDK's entry point (cn.sharesdk.framework.ShareSDK), which no registry serves.
 * It is not the real library: sign-in and sharing through QQ, QZone, WeChat, WeChat Moments and
 * Sina Weibo are outside services that are not rebuilt here. See Platform for what the
 * platforms do and for the setting that names each platform's signed-in user.
 */
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import java.util.HashMap;

public class ShareSDK {
	private static final HashMap<String, Platform> platforms = new HashMap<String, Platform>();

	/** Registers the five platforms once; later calls keep them, and with them their signed-in users. */
	public static synchronized void initSDK(Context context) {
		if (platforms.isEmpty()) {
			Platform[] all = { new QQ(), new QZone(), new Wechat(), new WechatMoments(), new SinaWeibo() };
			for (Platform platform : all) {
				platforms.put(platform.getName(), platform);
			}
		}
	}

	/** The platform of that NAME, or null for an unknown name or before initSDK. */
	public static synchronized Platform getPlatform(String name) {
		return platforms.get(name);
	}
}
