/*
 * Displays the wo_skin_layout layout and adds no behaviour of its own.
 */
package com.ys.js;

import android.os.Bundle;

/** 我页面：皮肤**/
public class WoSkinActivity extends UMengActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wo_skin_layout);
	}
	
}
