/*
 * Message screen with three tabs, each backed by its own fragment shown in contentLayout. A tab
 * click replaces the fragment with a fresh instance and recolors the tab headers through resetTab.
 * The `tab` field records which one is shown and starts at 0, matching the fragment added in
 * onCreate.
 */
package com.ys.js;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 消息
 */
public class WoMsgActivity extends JsFragmentActivity {
    /**
     * The three arrays are indexed by tab number: 0, 1 and 2 line up with tabLayout0-2,
     * titleView0-2 and redLineView0-2.
     */
    private RelativeLayout[] tabLayoutArr = new RelativeLayout[3];
    private TextView[] titleView = new TextView[3];
    private TextView[] lineView = new TextView[3];
    private int tab = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wo_msg_layout);
        ImageView backView = (ImageView) findViewById(R.id.backView);
        backView.setOnClickListener(onClickListener);
        tabLayoutArr[0] = (RelativeLayout) findViewById(R.id.tabLayout0);
        tabLayoutArr[0].setOnClickListener(onClickListener);
        tabLayoutArr[1] = (RelativeLayout) findViewById(R.id.tabLayout1);
        tabLayoutArr[1].setOnClickListener(onClickListener);
        tabLayoutArr[2] = (RelativeLayout) findViewById(R.id.tabLayout2);
        tabLayoutArr[2].setOnClickListener(onClickListener);
        titleView[0] = (TextView) findViewById(R.id.titleView0);
        titleView[1] = (TextView) findViewById(R.id.titleView1);
        titleView[2] = (TextView) findViewById(R.id.titleView2);
        lineView[0] = (TextView) findViewById(R.id.redLineView0);
        lineView[1] = (TextView) findViewById(R.id.redLineView1);
        lineView[2] = (TextView) findViewById(R.id.redLineView2);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        WoMsgFragment0 woMsgFragment0 = new WoMsgFragment0();
        fragmentTransaction.replace(R.id.contentLayout, woMsgFragment0);
        // commitAllowingStateLoss lets the commit go through even after state is saved, at the
        // risk of the change not being restored.
        fragmentTransaction.commitAllowingStateLoss();
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.backView:
                    finish();
                    break;
                case R.id.tabLayout0:
                    // Tapping the current tab does nothing. Switching always builds a new
                    // fragment, and replace drops the old one, so a tab's content starts over each
                    // time it is reopened.
                    if (tab != 0) {
                        tab = 0;
                        resetTab();
                        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                        WoMsgFragment0 woMsgFragment0 = new WoMsgFragment0();
                        fragmentTransaction.replace(R.id.contentLayout, woMsgFragment0);
                        fragmentTransaction.commitAllowingStateLoss();
                    }
                    break;
                case R.id.tabLayout1:
                    if (tab != 1) {
                        tab = 1;
                        resetTab();
                        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                        WoMsgFragment1 woMsgFragment1 = new WoMsgFragment1();
                        fragmentTransaction.replace(R.id.contentLayout, woMsgFragment1);
                        fragmentTransaction.commitAllowingStateLoss();
                    }
                    break;
                case R.id.tabLayout2:
                    if (tab != 2) {
                        tab = 2;
                        resetTab();
                        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                        WoMsgFragment2 woMsgFragment2 = new WoMsgFragment2();
                        fragmentTransaction.replace(R.id.contentLayout, woMsgFragment2);
                        fragmentTransaction.commitAllowingStateLoss();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Greys every title and hides every underline, then highlights the entry at `tab`, so `tab`
     * must already hold the new value.
     */
    private void resetTab() {
        for (int i = 0; i < titleView.length; i++) {
            titleView[i].setTextColor(getResources().getColor(R.color.color3));
            lineView[i].setVisibility(View.INVISIBLE);
        }
        titleView[tab].setTextColor(getResources().getColor(R.color.color1));
        lineView[tab].setVisibility(View.VISIBLE);
    }

}
