/*
 * Stand-in for ShareSDK's callback interface (cn.sharesdk.framework.PlatformActionListener),
 * which no registry serves. See Platform for when and on which thread each method is called.
 */
package cn.sharesdk.framework;

import java.util.HashMap;

public interface PlatformActionListener {
	void onComplete(Platform platform, int action, HashMap<String, Object> result);

	void onError(Platform platform, int action, Throwable throwable);

	void onCancel(Platform platform, int action);
}
