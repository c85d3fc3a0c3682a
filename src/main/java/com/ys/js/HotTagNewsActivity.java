/*
 * Shows a titled screen with a back button and hosts a HotTagNewsFragment in its content area. The
 * title comes from the TITLE intent extra. The CATID extra is passed on to the fragment under the
 * argument key ID, which is the key HotTagNewsFragment reads in onCreateView. The back button only
 * finishes this activity.
 */
package com.ys.js;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.RequestManager;
import com.ys.adapter.CollectAdapter;
import com.ys.data.SZSCD;

import java.util.ArrayList;

public class HotTagNewsActivity extends JsFragmentActivity {
    //存储抓取下来的新闻数据
    private ArrayList<SZSCD.Item> szscdData=new ArrayList<SZSCD.Item>();
    //图片加载器
    public RequestManager requestManager=null;
    //刷新控件
    private SwipeRefreshLayout swipeRefreshLayout=null;
    //ListView加载的View
    private View footView=null;
    //判断是否添加了ListView加载的View
    private boolean isAddFootView=false;
    //适配器
    private CollectAdapter collectAdapter=null;
    //当前页序号
    private int pageIndex=1;
    //存储ListView的当前位置
    private int scrolledX=0;
    private int scrolledY=0;
    //ListView控件
    private ListView listView=null;

    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hot_tag_news_layout);
        TextView titleView=(TextView)findViewById(R.id.titleView);
        // If the TITLE extra is absent, getStringExtra returns null and the title view shows no
        // text.
        titleView.setText(getIntent().getStringExtra("TITLE"));
        ImageView backView=(ImageView)findViewById(R.id.backView);
        backView.setOnClickListener(onClickListener);
        FragmentManager fragmentManager=getSupportFragmentManager();
        FragmentTransaction fragmentTransaction=fragmentManager.beginTransaction();
        HotTagNewsFragment fragment=new HotTagNewsFragment();
        Bundle bundle=new Bundle();
        // The key is renamed here from CATID to ID, and the fragment reads ID, so the two names
        // must stay in step.
        bundle.putString("ID",getIntent().getStringExtra("CATID"));
        fragment.setArguments(bundle);
        fragmentTransaction.replace(R.id.contentLayout,fragment);
        fragmentTransaction.commitAllowingStateLoss();
    }

    //按键事件
    private View.OnClickListener onClickListener=new View.OnClickListener(){
        public void onClick(View view){
            switch(view.getId()){
                case R.id.backView:{
                    // Closes only this screen and returns to whichever activity started it.
                    finish();
                    break;
                }
                default:{}
            }
        }
    };
}
