/*
 * Shows one pager tab per star in JsApp.mxkD.data.topStar, each tab a MingXingFragment set to that
 * star's id, with a TabPageIndicator bound to the pager for the titles. JsApp.mxkD must already
 * hold data when this screen opens, because the adapter reads it with no null check. The add
 * button opens the subscribe screen, and back closes this one.
 */
package com.ys.js;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.viewpagerindicator.TabPageIndicator;

public class MingXingWallActivity extends JsFragmentActivity {

    
    private View.OnClickListener onClickListener = new View.OnClickListener() {

        public void onClick(View view) {
            switch(view.getId()) {
                case R.id.backView:
                    finish();
                    break;
                case R.id.addView:
                    Intent intent = new Intent();
                    intent.setClass(MingXingWallActivity.this,MingXingQuanSubscribeActivity.class);
                    startActivity(intent);
                default:break;
            }
        }
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ming_xing_wall_layout);
        ImageView addView = (ImageView)findViewById(R.id.addView);
        addView.setOnClickListener(onClickListener);
        ImageView back = (ImageView)findViewById(R.id.backView);
        back.setOnClickListener(onClickListener);
        FragmentPagerAdapter adapter = new MingxingItemAdapter(getSupportFragmentManager());

        ViewPager pager = (ViewPager)findViewById(R.id.viewPager);
        pager.setAdapter(adapter);

        TabPageIndicator indicator = (TabPageIndicator)findViewById(R.id.indicator);
        // setViewPager reads the pager's adapter, so the adapter is set on the pager first.
        indicator.setViewPager(pager);
    }
    
    class MingxingItemAdapter extends FragmentPagerAdapter {
        
        public MingxingItemAdapter(FragmentManager fm) {
            super(fm);
        }

        
        @Override
        public Fragment getItem(int position) {
            MingXingFragment mingXingFragment = new MingXingFragment();
            // FragmentPagerAdapter calls this only for positions whose fragment is not yet in the
            // FragmentManager. The position picks the star whose id the fragment gets.
            mingXingFragment.setUserId(JsApp.mxkD.data.topStar.get(position).id);
            return mingXingFragment;
        }

        
        @Override
        public CharSequence getPageTitle(int position) {
            // The position is wrapped by the list size, e.g. position 4 with 3 stars gives index
            // 1; the name is shown in upper case.
            return JsApp.mxkD.data.topStar.get(position % JsApp.mxkD.data.topStar.size()).name.toUpperCase();
        }
        
        
        @Override
        public int getCount() {
            return JsApp.mxkD.data.topStar.size();
        }
        
    }
    
}
