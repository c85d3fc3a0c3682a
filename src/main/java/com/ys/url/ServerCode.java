/*
 * Shared int constants for result status: 1 means success, 0 means failure.
 */
package com.ys.url;

public class ServerCode {
    public static final int SUCCESS = 1;//成功
    public static final int FAIL = 0;//失败

}
