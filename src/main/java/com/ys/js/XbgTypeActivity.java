/*
 * Screen that shows a title taken from the launching intent and hosts an XingBaGuaTypeFragment for
 * the ID it was given.
 */
package com.ys.js;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class XbgTypeActivity extends JsFragmentActivity {
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// The layout is set in onPostCreate, after the base class onCreate has finished.
		setContentView(R.layout.xbg_type_layout);
		TextView titleView = (TextView) findViewById(R.id.titleView);
		titleView.setText(getIntent().getStringExtra("TITLE"));
		ImageView backView = (ImageView) findViewById(R.id.backView);
		backView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		XingBaGuaTypeFragment typeFragment = new XingBaGuaTypeFragment();
		Bundle args = new Bundle();
		// The ID extra defaults to 0 when absent and reaches the fragment as its "ID" argument.
		args.putInt("ID", getIntent().getIntExtra("ID", 0));
		typeFragment.setArguments(args);
		transaction.replace(R.id.contentLayout, typeFragment);
		// commitAllowingStateLoss commits even after the activity state was saved; in that case
		// the change can be lost on restore.
		transaction.commitAllowingStateLoss();
	}
}
