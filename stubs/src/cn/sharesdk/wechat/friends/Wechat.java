/*
 * Stand-in for ShareSDK's WeChat (friends) platform (cn.sharesdk.wechat.friends.Wechat), which no registry serves.
 * See cn.sharesdk.framework.Platform for what it does and for its setting, sharesdk.Wechat.user.
 */
package cn.sharesdk.wechat.friends;

import cn.sharesdk.framework.Platform;

public class Wechat extends Platform {
	public static final String NAME = "Wechat";

	public Wechat() {
		super(NAME);
	}

	public static class ShareParams extends Platform.ShareParams {
	}
}
