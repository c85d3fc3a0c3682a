/*
 * Stand-in for ShareSDK's store of a platform's signed-in user (cn.sharesdk.framework.PlatformDb),
 * which no registry serves. Platform.showUser fills it from a setting; it is held in memory only.
 */
package cn.sharesdk.framework;

import java.util.UUID;

public class PlatformDb {
	private String userId;
	private String userName;
	private String userIcon;
	private String token;

	void signIn(String userId, String userName) {
		this.userId = userId;
		this.userName = userName;
		// The setting names no picture, so the user has none.
		this.userIcon = "";
		this.token = UUID.randomUUID().toString();
	}

	void signOut() {
		userId = null;
		userName = null;
		userIcon = null;
		token = null;
	}

	boolean isValid() {
		return token != null;
	}

	public String getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}

	public String getUserIcon() {
		return userIcon;
	}

	public String getToken() {
		return token;
	}
}
