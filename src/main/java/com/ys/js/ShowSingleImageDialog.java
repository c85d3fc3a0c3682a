/*
 * Shows one image, loaded by Glide from the given URL, alone in a full-screen dialog that a tap on
 * the image dismisses.
 */
package com.ys.js;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * 新闻中的一张大图，全屏显示，点击关闭
 */
public class ShowSingleImageDialog extends Dialog {

    public ShowSingleImageDialog(Context context, String url) {
        // The platform's black fullscreen theme hides both the title bar and the status bar.
        super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        ImageView imageView = new ImageView(context);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setContentView(imageView);
        Glide.with(context).load(url).into(imageView);
    }
}
