/*
 * Application subclass that holds the app-wide state as static fields. This state covers the
 * XmlStorage instance, the device IMEI, the login data and the star data fetched by
 * HomePageActivity. It also keeps a list of activities that can be finished together.
 */
package com.ys.js;

import android.app.Activity;
import android.app.Application;
import android.telephony.TelephonyManager;

import com.ys.data.LoginD;
import com.ys.data.MxkD;
import com.ys.storage.XmlStorage;

import java.util.ArrayList;

public class JsApp extends Application {
    public static final String TAG="ZVEZDA";
    //微信、QQ登录
    public static final String LOGIN_TYPE="LOGIN_TYPE";
    //存取类对象
    public static XmlStorage xs=null;
    //设备IMEI
    public static String imei=null;
    //登录数据
    public static LoginD loginD=null;
    //明星
    public static MxkD mxkD=null;
    //微信或QQ登录
    public static int loginType=0;
    //管理启动的Activity
    private ArrayList<Activity> activityList=new ArrayList<Activity>();

    public void onCreate(){
        super.onCreate();
        xs=new XmlStorage(this,"AppInfo");
        TelephonyManager tm=(TelephonyManager)this.getSystemService(TELEPHONY_SERVICE);
        // Read once at startup and kept in a static field for later requests.
        imei=tm.getDeviceId();
    }

    public static boolean isLogin(){
        // Login status depends only on whether loginD is non-null. Setting loginD to null
        // therefore logs the user out for every screen.
        if(loginD==null){
            return false;
        }else{
            return true;
        }
    }

    public void addActivity(Activity activity){
        activityList.add(activity);
    }

    public void removeActivity(Activity activity){
        Activity activityD=null;
        // Matches by reference, not by equals. If the activity is not in the list, remove is
        // called with null.
        for(Activity item:activityList){
            if(item==activity){
                activityD=item;
                break;
            }
        }
        activityList.remove(activityD);
    }

    public void destoryAllActivity(){
        for(Activity item:activityList){
            // Finishes each tracked activity but leaves them all in activityList.
            item.finish();
        }
    }
}
