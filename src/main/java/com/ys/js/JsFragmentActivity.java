/*
 * A FragmentActivity counterpart of JsActivity, registered with JsApp for the same lifecycle span,
 * but without a method to close all pages.
 */
package com.ys.js;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/** 含Fragment的页面的基类，同样登记到JsApp */
public class JsFragmentActivity extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((JsApp) getApplication()).addActivity(this);
    }

    @Override
    protected void onDestroy() {
        ((JsApp) getApplication()).removeActivity(this);
        super.onDestroy();
    }
}
