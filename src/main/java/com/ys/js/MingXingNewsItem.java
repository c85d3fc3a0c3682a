/*
 * List entry wrapping one news record for the adapter's news rows.
 */
package com.ys.js;

import com.ys.data.MXZYD;

public class MingXingNewsItem extends MingXingInfoItem {
	public MXZYD.News news;

	public MingXingNewsItem(int type) {
		super(type);
	}
}
