/*
 * Base of the response classes: code starts at 0 and info at an empty string until set.
 */
package com.ys.data;

public class RootD {
    public int code = 0;
    public String info = "";
}
