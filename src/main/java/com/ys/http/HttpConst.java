/*
 * Shared constants: a log tag, the two outcome codes a request reports, and keys for values placed
 * in data bundles.
 */
package com.ys.http;

public class HttpConst {
	public static final String TAG = "ZVEZDA";
	/**http请求成功后返回此动作*/
	public static final int 	ACTION_SUCCESS = 100;
	/**http请求失败后返回此动作*/
	public static final int 	ACTION_FAIL = 101;
	/**数据包中字符串键*/
	public static final String 	DATA_STR = "DATA_STR";
	/**数据包中数组键*/
	public static final String	DATA_ARR = "DATA_ARR";
	/**文件地址键*/
	public static final String 	FILE_PATH = "FILE_PATH";
}
