package com.ys.adapter;

/**
 * 
 * 列表Item类型 0  Head    
 * 列表Item类型 1  Shop
 * 列表Item类型 2  Commodity    周边
 * 列表Item类型 3  OnlineShow  线上直播
 * 列表Item类型 4　News   最新动态
 * 列表Item类型 5  Video   视频
 * 列表Item类型 6  ImageNews   图集
 * 
 */

public class XingBaGuaWangHongType 
{
	public static final int HEAD = 0;
	public static final int SHOP = 1;
	public static final int COMMODITY = 2;
	public static final int ONLINE_SHOW = 3;
	public static final int NEWS = 4;
	public static final int VIDEO = 5;
	public static final int IMAGE_NEWS = 6;
	
	public static final int COUNT = 7;
}
