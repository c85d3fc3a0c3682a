/*
 * Shows a grid of recommended items fetched from the server, and lets the user toggle items on and
 * off. On GO, the ids of the chosen items are sent in one comma-joined collect request, and the
 * app then moves to HomePageActivity whether the request succeeds or fails. With nothing chosen,
 * it moves there at once. Both requests go through OkHttpUtils and report back to one handler,
 * which tells them apart by GET_DATA or COLLECT in what. Every request reads JsApp.loginD, so a
 * logged-in user is required.
 */
package com.ys.js;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.ys.data.GoD;
import com.ys.data.RootD;
import com.ys.http.HttpConst;
import com.ys.http.OkHttpUtils;
import com.ys.http.ParamBody;
import com.ys.tools.T;
import com.ys.url.ServerCode;
import com.ys.url.U;

import java.util.ArrayList;
import java.util.List;

public class GoActivity extends UMengActivity {

    /**
     * Message codes that tell handleMessage which request a reply belongs to.
     */
    private final int GET_DATA = 100;

    private final int COLLECT = 101;

    /**
     * goAdapter holds this same list object, so it must be changed in place, never replaced. Each
     * item's isSelect records the user's current choice.
     */
    private ArrayList<GoD.Item> dataList = new ArrayList<>();

    private GoAdapter goAdapter = null;

    /**
     * Edge length in pixels of each square head image, set in onCreate before the adapter first
     * draws.
     */
    private int imgW = 0;

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.changeView: // 换一批

                    // Refetches the list. The reply replaces every item, so selections made on the
                    // old items are dropped.
                    requestData();
                    break;
                case R.id.goView: // GO

                    String id = "";

                    // Joins the ids of the selected items with commas, in list order; e.g.
                    // selected ids 3 and 7 give "3,7".
                    for (GoD.Item item : dataList) {
                        if (item.isSelect) {

                            if (id.equals("")) {
                                id += item.id;
                            } else {
                                id += "," + item.id;
                            }
                        }
                    }

                    // With nothing selected, no request is sent and the user goes straight to the
                    // home page.
                    if (id.equals("")) {

                        Intent intent = new Intent();
                        intent.setClass(GoActivity.this, HomePageActivity.class);
                        startActivity(intent);
                        finish();

                    } else {
                        ParamBody paramBody = new ParamBody();
                        paramBody.addGetParam("id", id);
                        paramBody.addGetParam("userToken", JsApp.loginD.data.user_token);
                        paramBody.addGetParam("uid", JsApp.loginD.data.uid);
                        OkHttpUtils.getInstance().getParamBody(handler, COLLECT, U.COLLECT, paramBody);
                    }
                    break;
                default:
                    break;
            }

        }
    };

    /**
     * Both replies close the progress dialog first. arg1 tells whether the HTTP call succeeded,
     * and on success obj carries the JSON body.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            if (msg.what == GET_DATA) {
                T.closeProgressDialog();
                switch (msg.arg1) {
                    case HttpConst.ACTION_SUCCESS: // 获取推荐列表

                        String jsonStr = msg.obj.toString();
                        Gson gson = new Gson();
                        GoD goD = gson.fromJson(jsonStr, GoD.class);

                        if (goD.code == ServerCode.SUCCESS) {

                            // Cleared and refilled rather than reassigned, so goAdapter, which
                            // holds this same list, sees the new items.
                            dataList.clear();
                            dataList.addAll(goD.data);
                            goAdapter.notifyDataSetChanged();

                        } else {
                            Toast.makeText(GoActivity.this, R.string.getDataFail, Toast.LENGTH_SHORT).show();
                        }

                        break;
                    case HttpConst.ACTION_FAIL:
                        Toast.makeText(GoActivity.this, R.string.getDataFail, Toast.LENGTH_SHORT).show();
                        break;
                }
            } else if (msg.what == COLLECT) {

                T.closeProgressDialog();

                switch (msg.arg1) {
                    case HttpConst.ACTION_SUCCESS: // 收藏请求完成

                        String jsonStr = msg.obj.toString();
                        Gson gson = new Gson();
                        RootD rootD = gson.fromJson(jsonStr, RootD.class);

                        // Navigation to the home page happens whatever the server code says; a
                        // non-success code only adds a failure toast.
                        Intent intent = new Intent();
                        intent.setClass(GoActivity.this, HomePageActivity.class);
                        startActivity(intent);
                        finish();

                        if (rootD.code != ServerCode.SUCCESS) {
                            Toast.makeText(GoActivity.this, R.string.collectFail, Toast.LENGTH_SHORT).show();
                        }

                        break;
                    case HttpConst.ACTION_FAIL: // 收藏失败

                        Intent intent1 = new Intent();
                        intent1.setClass(GoActivity.this, HomePageActivity.class);
                        startActivity(intent1);
                        finish();

                        Toast.makeText(GoActivity.this, R.string.collectFail, Toast.LENGTH_SHORT).show();

                        break;
                }

            }

            return false;
        }
    });


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 获得屏幕大小
        WindowManager wm = this.getWindowManager();
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        int mScreenW = dm.widthPixels;
        // A third of the screen width left after subtracting T.dip2px(this, 65), using integer
        // division; e.g. if that call gives 195 on a 1080-pixel-wide screen, imgW is (1080 - 195)
        // / 3 = 295.
        imgW = (mScreenW - T.dip2px(this, 65)) / 3;

        setContentView(R.layout.go_layout);
        ImageView changeView = (ImageView) findViewById(R.id.changeView);
        changeView.setOnClickListener(onClickListener);
        Button goView = (Button) findViewById(R.id.goView);
        goView.setOnClickListener(onClickListener);

        goAdapter = new GoAdapter(this, dataList);
        GridView gridView = (GridView) findViewById(R.id.gridView);
        gridView.setAdapter(goAdapter);
        // Tapping a cell flips that item's isSelect and redraws the grid, showing or hiding its
        // selectView.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dataList.get(position).isSelect = !dataList.get(position).isSelect;
                goAdapter.notifyDataSetChanged();
            }
        });

        // Loads the first batch as soon as the screen is built.
        requestData();

    }

    /**
     * Shows the progress dialog and requests U.GO with the user's uid and userToken; JsApp.loginD
     * must already be set. The reply comes back under GET_DATA.
     */
    private void requestData() {
        T.openProgressDialog(this);
        ParamBody paramBody = new ParamBody();
        paramBody.addGetParam("userToken", JsApp.loginD.data.user_token);
        paramBody.addGetParam("uid", JsApp.loginD.data.uid);

        OkHttpUtils.getInstance().getParamBody(handler, GET_DATA, U.GO, paramBody);

    }

    /**
     * Holds a cell's three child views in its tag, so recycled cells skip findViewById.
     */
    private class ViewHolder {

        public ImageView selectView;

        public ImageView headView;

        public TextView nameView;
    }

    private class GoAdapter extends BaseAdapter {

        private List<GoD.Item> dataList = null;
        private LayoutInflater layoutInflater = null;


        public GoAdapter(Context context, List<GoD.Item> dataList) {
            this.layoutInflater = LayoutInflater.from(context);
            this.dataList = dataList;
        }

        @Override
        public int getCount() {
            // A missing list counts as empty.
            return null != dataList ? dataList.size() : 0;
        }

        @Override
        public GoD.Item getItem(int position) {
            return null != dataList ? dataList.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            // Every position reports id 0. Item clicks are resolved by position, not by id.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;

            // The head size is set only when a cell is first inflated; a recycled cell keeps the
            // imgW it was given then.
            if (convertView == null) {

                viewHolder = new ViewHolder();

                convertView = layoutInflater.inflate(R.layout.go_item, null);

                viewHolder.headView = (ImageView) convertView.findViewById(R.id.headView);
                viewHolder.nameView = (TextView) convertView.findViewById(R.id.nameView);
                viewHolder.selectView = (ImageView) convertView.findViewById(R.id.selectView);


                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewHolder.headView.getLayoutParams();
                layoutParams.width = imgW;
                layoutParams.height = imgW;

                viewHolder.headView.setLayoutParams(layoutParams);

                convertView.setTag(viewHolder);

            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            GoD.Item item = getItem(position);

            viewHolder.nameView.setText(item.name);

            // Loads the avatar through GlideCircleTransform, shows a default head until it
            // arrives, and caches both the source and the transformed image on disk.
            Glide.with(GoActivity.this).load(item.header).placeholder(R.drawable.me_head).diskCacheStrategy(DiskCacheStrategy.ALL).transform(new GlideCircleTransform(GoActivity.this)).into(viewHolder.headView);

            // Visibility is set in both branches because a recycled cell may still show the
            // previous item's state.
            if (item.isSelect) {
                viewHolder.selectView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.selectView.setVisibility(View.GONE);
            }

            return convertView;
        }
    }
}
