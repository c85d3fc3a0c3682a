/*
 * Three integer constants, 1, 2 and 3, named ZAN, REPLY and COUNT.
 */
package com.ys.adapter;

public class WoMsgItemType {

	public final static int ZAN = 1;
	public final static int REPLY = 2;
	public final static int COUNT = 3;
	
}
