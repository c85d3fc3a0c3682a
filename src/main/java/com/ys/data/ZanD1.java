/*
 * Like ZanD, but the like count sits in a field named votes_number instead.
 */
package com.ys.data;

/**
 * 点赞接口
 */
public class ZanD1 extends RootD {
    public int votes_number;
}
