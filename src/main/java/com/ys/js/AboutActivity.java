/*
 * Shows the app's label and version name, with a back button that closes the page.
 */
package com.ys.js;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * 关于我们：应用的名称和版本
 */
public class AboutActivity extends UMengActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_layout);
        findViewById(R.id.backView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView nameView = (TextView) findViewById(R.id.nameView);
        // The label is taken from the installed application info, so it follows whatever the
        // manifest declares.
        nameView.setText(getApplicationInfo().loadLabel(getPackageManager()));
        TextView versionView = (TextView) findViewById(R.id.versionView);
        try {
            // The version name is read from this package's own PackageInfo at runtime, with flags
            // 0.
            versionView.setText("版本 " + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            // 自己的包总能找到
        }
    }
}
