/*
 * Carries a like count in votes_num on top of the fields that RootD provides.
 */
package com.ys.data;

/**
 * 点赞接口
 */
public class ZanD extends RootD{

    public int votes_num;
}
