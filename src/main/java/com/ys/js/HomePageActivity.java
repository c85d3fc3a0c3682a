/*
 * Hosts the main screen with five bottom tabs, each of which swaps a different fragment into the
 * content area. On start it highlights tab 0, shows its fragment, and sends one request whose
 * parsed result is stored in the shared JsApp.mxkD field for other screens to read. A single click
 * listener serves all five tabs and uses currentTab to ignore taps on the tab that is already
 * shown. The fifth tab is gated on login and opens ThirdLoginActivity instead when no login data
 * is held.
 */
package com.ys.js;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ys.data.MxkD;
import com.ys.http.HttpConst;
import com.ys.http.OkHttpUtils;
import com.ys.http.ParamBody;
import com.ys.url.U;

/**主页
 */
public class HomePageActivity extends JsFragmentActivity {
    //底部菜单
    private LinearLayout footMenuLayout=null;
    //底部菜单图标控件
    private ImageView[] menuImageViewArr=new ImageView[5];
    //底部菜单文字控件
    private TextView[] menuTextViewArr=new TextView[5];
    //底部菜单整体控件
    private LinearLayout[] menuLayoutArr=new LinearLayout[5];
    //当前选中的底部菜单
    private int currentTab=0;
    //菜单图标
    private final int[][] menuIconArr=new int[][]{
            {R.drawable.menu0_icona,R.drawable.menu0_iconb},
            {R.drawable.menu1_icona,R.drawable.menu1_iconb},
            {R.drawable.menu2_icona,R.drawable.menu2_iconb},
            {R.drawable.menu3_icona,R.drawable.menu3_iconb},
            {R.drawable.menu4_icona,R.drawable.menu4_iconb}
    };

    /**
     * The handler and onClickListener fields are instance initializers, so they already exist when
     * onCreate wires them to the views and the request.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_page_layout);
        // The view arrays are filled here by index, and index i in each array must refer to the
        // same tab, because resetMenu and the click listener address a tab through that shared
        // index.
        footMenuLayout=(LinearLayout)findViewById(R.id.footMenuLayout);
        menuLayoutArr[0]=(LinearLayout)findViewById(R.id.menuLayout0);
        menuLayoutArr[0].setOnClickListener(onClickListener);
        menuLayoutArr[1]=(LinearLayout)findViewById(R.id.menuLayout1);
        menuLayoutArr[1].setOnClickListener(onClickListener);
        menuLayoutArr[2]=(LinearLayout)findViewById(R.id.menuLayout2);
        menuLayoutArr[2].setOnClickListener(onClickListener);
        menuLayoutArr[3]=(LinearLayout)findViewById(R.id.menuLayout3);
        menuLayoutArr[3].setOnClickListener(onClickListener);
        menuLayoutArr[4]=(LinearLayout)findViewById(R.id.menuLayout4);
        menuLayoutArr[4].setOnClickListener(onClickListener);
        menuImageViewArr[0]=(ImageView)findViewById(R.id.menuImageView0);
        menuImageViewArr[1]=(ImageView)findViewById(R.id.menuImageView1);
        menuImageViewArr[2]=(ImageView)findViewById(R.id.menuImageView2);
        menuImageViewArr[3]=(ImageView)findViewById(R.id.menuImageView3);
        menuImageViewArr[4]=(ImageView)findViewById(R.id.menuImageView4);
        menuTextViewArr[0]=(TextView)findViewById(R.id.menuTextView0);
        menuTextViewArr[1]=(TextView)findViewById(R.id.menuTextView1);
        menuTextViewArr[2]=(TextView)findViewById(R.id.menuTextView2);
        menuTextViewArr[3]=(TextView)findViewById(R.id.menuTextView3);
        menuTextViewArr[4]=(TextView)findViewById(R.id.menuTextView4);
        // currentTab starts at 0, so the first tab is drawn as selected before any click.
        resetMenu(currentTab);
        FragmentManager fragmentManager=getSupportFragmentManager();
        FragmentTransaction fragmentTransaction=fragmentManager.beginTransaction();
        XingBaGuaFragment fragment=new XingBaGuaFragment();
        // replace removes whatever fragment is in contentLayout and puts this new instance in its
        // place.
        fragmentTransaction.replace(R.id.contentLayout,fragment);
        // commitAllowingStateLoss does not throw if the activity state has already been saved, but
        // the change may then be lost when that state is restored.
        fragmentTransaction.commitAllowingStateLoss();
        // The reply goes to handler below, which stores the parsed data in JsApp.mxkD rather than
        // updating this screen.
        requestData(1);
    }

    /**请求数据*/
    private void requestData(int catid){
        ParamBody paramBody=new ParamBody();//创建参数
        paramBody.addGetParam("type",catid);//添加参数
        OkHttpUtils.getInstance().getParamBody(handler,U.MXK,paramBody);//提交参数
    }

    //处理器,用于通知数据请求结果
    private Handler handler=new Handler(new Handler.Callback(){
        // msg.arg1 carries the request status and msg.obj the response body. Only ACTION_SUCCESS
        // is handled, and every other status is dropped without any message to the user.
        public boolean handleMessage(Message msg){
            switch(msg.arg1){
                case HttpConst.ACTION_SUCCESS:
                    String jsonString=msg.obj.toString();
                    Gson gson=new Gson();
                    // Stored in a static field of the application class, so other screens can read
                    // it once it arrives. Until then the field keeps its previous value, which
                    // starts as null.
                    JsApp.mxkD=gson.fromJson(jsonString,MxkD.class);
                    break;
                default:
                    break;
            }
            // Returning false tells Handler that the message was not fully consumed, so Handler's
            // own handleMessage also runs.
            return false;
        }
    });

    //重置底部菜单
    private void resetMenu(int currentIndex){
        // Draws every tab in its second, unselected icon and colour B first, then redraws only the
        // chosen tab. For example, with currentIndex 2, tabs 0, 1, 3 and 4 get their iconb image
        // while tab 2 gets menu2_icona and colour A. currentIndex must be 0 to 4, or the array
        // access throws.
        for(int i=0;i<5;i++){
            menuImageViewArr[i].setImageResource(menuIconArr[i][1]);
            menuTextViewArr[i].setTextColor(getResources().getColor(R.color.menuTextColorB));
        }
        menuImageViewArr[currentIndex].setImageResource(menuIconArr[currentIndex][0]);
        menuTextViewArr[currentIndex].setTextColor(getResources().getColor(R.color.menuTextColorA));
    }

    //按键事件
    private View.OnClickListener onClickListener=new View.OnClickListener(){
        public void onClick(View view){
            switch(view.getId()){
                case R.id.menuLayout0:{
                    // A tap on the tab already shown does nothing, so the fragment is not rebuilt
                    // and its state is kept.
                    if(currentTab!=0){
                        currentTab=0;
                        resetMenu(currentTab);
                        FragmentManager fragmentManager=getSupportFragmentManager();
                        FragmentTransaction fragmentTransaction=fragmentManager.beginTransaction();
                        XingBaGuaFragment fragment=new XingBaGuaFragment();
                        fragmentTransaction.replace(R.id.contentLayout,fragment);
                        fragmentTransaction.commitAllowingStateLoss();
                    }
                    break;
                }
                case R.id.menuLayout1:{
                    if(currentTab!=1) {
                        currentTab=1;
                        resetMenu(currentTab);
                        FragmentManager fragmentManager=getSupportFragmentManager();
                        FragmentTransaction fragmentTransaction=fragmentManager.beginTransaction();
                        XingBaPiFragment fragment=new XingBaPiFragment();
                        fragmentTransaction.replace(R.id.contentLayout,fragment);
                        fragmentTransaction.commitAllowingStateLoss();
                    }
                    break;
                }
                case R.id.menuLayout2:{
                    if(currentTab!=2){
                        currentTab=2;
                        resetMenu(currentTab);
                        FragmentManager fragmentManager=getSupportFragmentManager();
                        FragmentTransaction fragmentTransaction=fragmentManager.beginTransaction();
                        MingXingQuanFragment fragment=new MingXingQuanFragment();
                        fragmentTransaction.replace(R.id.contentLayout,fragment);
                        fragmentTransaction.commitAllowingStateLoss();
                    }
                    break;
                }
                case R.id.menuLayout3:{
                    if(currentTab!=3){
                        currentTab=3;
                        resetMenu(currentTab);
                        FragmentManager fragmentManager=getSupportFragmentManager();
                        FragmentTransaction fragmentTransaction=fragmentManager.beginTransaction();
                        FansGroupFragment fragment=new FansGroupFragment();
                        fragmentTransaction.replace(R.id.contentLayout,fragment);
                        fragmentTransaction.commitAllowingStateLoss();
                    }
                    break;
                }
                case R.id.menuLayout4:{
                    if(currentTab!=4) {
                        // When not logged in, the login screen opens and currentTab and the
                        // highlight stay unchanged. Returning from login does not switch to this
                        // tab by itself; the user must tap it again.
                        if(JsApp.isLogin()==false){
                            Intent intent=new Intent();
                            intent.setClass(HomePageActivity.this,ThirdLoginActivity.class);
                            startActivity(intent);
                        }else {
                            currentTab=4;
                            resetMenu(currentTab);
                            FragmentManager fragmentManager=getSupportFragmentManager();
                            FragmentTransaction fragmentTransaction=fragmentManager.beginTransaction();
                            WoFragment fragment=new WoFragment();
                            fragmentTransaction.replace(R.id.contentLayout,fragment);
                            fragmentTransaction.commitAllowingStateLoss();
                        }
                    }
                    break;
                }
                default:{}
            }
        }
    };
}
