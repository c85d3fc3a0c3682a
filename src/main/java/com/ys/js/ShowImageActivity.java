/*
 * Shows the images in the URLARR string list, which may hold web addresses or local paths, as
 * swipeable pages in a ViewPager that starts at INDEX (0 when absent). ImagePagerAdapter builds
 * one ImageView per page on demand and has Glide load the matching list entry into it. A tap on
 * any page finishes the activity. indexView shows a counter such as 3/5, which showIndex rewrites
 * whenever a page is selected.
 */
package com.ys.js;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

/**
 * 大图浏览：URLARR中的图片(网址或本地路径)左右滑动查看，从第INDEX张开始，点击图片关闭
 */
public class ShowImageActivity extends UMengActivity {
    private ArrayList<String> urlList = null;
    private TextView indexView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.show_image_layout);
        urlList = getIntent().getStringArrayListExtra("URLARR");
        int index = getIntent().getIntExtra("INDEX", 0);
        indexView = (TextView) findViewById(R.id.indexView);
        ViewPager viewPager = (ViewPager) findViewById(R.id.imagePager);
        viewPager.setAdapter(new ImagePagerAdapter());
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndex(position);
            }
        });
        viewPager.setCurrentItem(index);
        // ViewPager reports onPageSelected only when the current item changes, so with INDEX 0 the
        // listener never runs and the counter would stay empty without this call.
        showIndex(index);
    }

    private void showIndex(int position) {
        // Positions count from 0, so the third of five pages reads 3/5.
        indexView.setText((position + 1) + "/" + urlList.size());
    }

    private class ImagePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return urlList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the ImageView itself as the page key, so an identity check
            // is the whole match.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(ShowImageActivity.this);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            Glide.with(ShowImageActivity.this).load(urlList.get(position)).into(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
