/*
 * An Activity base class that registers itself with JsApp in onCreate and unregisters in
 * onDestroy, so JsApp can close every open page at once.
 */
package com.ys.js;

import android.app.Activity;
import android.os.Bundle;

/** 登记到JsApp的Activity，退出登录时可一并关闭 */
public class JsActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((JsApp) getApplication()).addActivity(this);
    }

    @Override
    protected void onDestroy() {
        ((JsApp) getApplication()).removeActivity(this);
        // The page leaves JsApp's list before the framework's own teardown runs.
        super.onDestroy();
    }

    /** 关闭所有打开的页面 */
    public void destoryAllActivity() {
        ((JsApp) getApplication()).destoryAllActivity();
    }
}
