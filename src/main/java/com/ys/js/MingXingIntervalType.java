/*
 * List entry that carries the section title shown on a type row.
 */
package com.ys.js;

public class MingXingIntervalType extends MingXingInfoItem {
	public String title;

	public MingXingIntervalType(int type) {
		super(type);
	}
}
