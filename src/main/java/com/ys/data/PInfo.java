/*
 * User name, content and publish time nested inside each DanMuD.DanMu entry.
 */
package com.ys.data;

public class PInfo {
    public String user_name;
    public String content;
    public String publish_time;
}
