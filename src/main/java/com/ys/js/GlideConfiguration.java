/*
 * Glide module whose applyOptions only writes a log line and leaves the builder unchanged;
 * registerComponents does nothing.
 */
package com.ys.js;

import android.content.Context;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.module.GlideModule;

public class GlideConfiguration implements GlideModule {

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        Log.i("ZVEZDA", "设置真彩色------------------------>");

    }

    @Override
    public void registerComponents(Context context, Glide glide) {

    }
}
