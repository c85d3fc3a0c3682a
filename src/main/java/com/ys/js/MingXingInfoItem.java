/*
 * Base list entry whose type field picks the adapter's row layout.
 */
package com.ys.js;

public class MingXingInfoItem {
	public int type = 0;
	public MingXingInfoItem(int type) {
		this.type = type;
	}
}
