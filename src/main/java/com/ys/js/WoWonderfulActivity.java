/*
 * Displays the wo_wonderful_activies_layout layout with no handlers, data loading or other
 * behaviour.
 */
package com.ys.js;

import android.os.Bundle;

/** 我页面：精彩活动**/
public class WoWonderfulActivity extends UMengActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wo_wonderful_activies_layout);
	}
	
}
