/*
 * Shows the web page named by the URL extra under the title from the TITLE extra. JavaScript is
 * on, and pages are scaled to fit the screen. Link clicks stay inside this WebView, and a load
 * error replaces the page with a local asset page. The WebView is paused, resumed and destroyed
 * along with the activity.
 */
package com.ys.js;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

/**
 * 网红的视频、店铺、商品和直播网页，标题为TITLE，地址为URL
 */
public class NetStarWebActivity extends UMengActivity {
    private WebView webView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.net_star_web_layout);
        findViewById(R.id.backView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView titleView = (TextView) findViewById(R.id.titleView);
        titleView.setText(getIntent().getStringExtra("TITLE"));
        webView = (WebView) findViewById(R.id.webView);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // The wide viewport lets the page's viewport meta tag set the layout width, which overview
        // mode then shrinks to the screen.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小
        // A default WebChromeClient lets the WebView handle JavaScript dialogs and similar
        // browser-side events.
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                view.loadUrl("file:///android_asset/noNet.html"); // 加载本地页面
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Only URLs starting with "http" are loaded, in this same view. Returning true
                // means any other scheme is neither loaded nor passed on.
                if (url.startsWith("http")) {
                    view.loadUrl(url);
                }
                return true;
            }
        });
        String url = getIntent().getStringExtra("URL");
        // Without a URL extra the WebView stays blank.
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Forwarding pause and resume lets the WebView stop and restart its timers and media with
        // the activity.
        webView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        webView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        webView.destroy();
    }
}
