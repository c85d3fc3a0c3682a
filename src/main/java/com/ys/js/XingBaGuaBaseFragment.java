/*
 * Gives list fragments a Glide RequestManager bound to the fragment's lifecycle; it is null until
 * onCreate has run.
 */
package com.ys.js;

import android.os.Bundle;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

/** 新闻列表Fragment的基类，带加载图片用的requestManager */
public class XingBaGuaBaseFragment extends UMengFragment {
    public RequestManager requestManager = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestManager = Glide.with(this);
    }
}
