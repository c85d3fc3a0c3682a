/*
 * Integer ids for each row kind, matched against entries' type_id by the adapter; TYPE_COUNT sets
 * how many row layouts are recycled.
 */
package com.ys.adapter;

public class XingBaGuaType {
    public static final int NEWS = 0;   //文章
    public static final int IMG_NEW = 1;    //图片新闻
    public static final int TOU_PIAO = 2;   //投票
    public static final int GIF = 3;    //GIF
    public static final int VIDEO = 4;  //视频
    public static final int WANG_HONG = 5;  //网红

    public static final int TYPE_COUNT = 6; //类型数量
}
