package com.ys.js;

/** 各页面的基类 */
public class UMengActivity extends JsActivity {
}
