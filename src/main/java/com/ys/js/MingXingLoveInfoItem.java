/*
 * List entry wrapping one relation record for the adapter's relation rows.
 */
package com.ys.js;

import com.ys.data.MXZYD;

public class MingXingLoveInfoItem extends MingXingInfoItem {
	public MXZYD.Loved loved;

	public MingXingLoveInfoItem(int type) {
		super(type);
	}
}
