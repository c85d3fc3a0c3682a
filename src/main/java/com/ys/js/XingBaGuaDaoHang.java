/*
 * Lets the user move channels between two grids, my channels and the rest. The USERCHANEL and
 * OTHERLIST extras are copied into lists that the two adapters show. A tap moves an item to the
 * end of the other list and refreshes both adapters. Leaving by the back key or the back view
 * sends a logged-in user's channel ids to the server, then returns both lists as USERCHANEL and
 * OTHERCHANEL with result code 1001.
 */
package com.ys.js;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.ys.adapter.ChannelItem;
import com.ys.http.OkHttpUtils;
import com.ys.http.ParamBody;
import com.ys.url.U;

import java.util.ArrayList;
import java.util.List;

/**
 * 频道管理：点击在"我的频道"(USERCHANEL)和其余频道(OTHERLIST)之间移动。离开时已登录用户的选择提交到服务器，
 * 两个列表以USERCHANEL、OTHERCHANEL返回，结果码1001
 */
public class XingBaGuaDaoHang extends UMengActivity {
    private ArrayList<ChannelItem> userChanelList = null;
    private ArrayList<ChannelItem> otherChanelList = null;
    private ChannelAdapter userAdapter = null;
    private ChannelAdapter otherAdapter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xbg_dao_hang_layout);
        findViewById(R.id.backView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routes the on-screen back view through onBackPressed, so both ways out submit
                // and return the lists.
                onBackPressed();
            }
        });
        // 复制一份，不改动调用者的列表
        userChanelList = new ArrayList<ChannelItem>((List<ChannelItem>) getIntent().getSerializableExtra("USERCHANEL"));
        // A copy, like the one above, so moves here never touch the caller's list.
        otherChanelList = new ArrayList<ChannelItem>((List<ChannelItem>) getIntent().getSerializableExtra("OTHERLIST"));
        userAdapter = new ChannelAdapter(this, userChanelList);
        otherAdapter = new ChannelAdapter(this, otherChanelList);
        GridView userGridView = (GridView) findViewById(R.id.userGridView);
        userGridView.setAdapter(userAdapter);
        userGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 第一个是固定的"推荐"，不能移除
                if (position > 0) {
                    // For a user list of 推荐, A, B, a tap on position 1 leaves 推荐, B and appends A,
                    // now unselected, to the other list.
                    ChannelItem item = userChanelList.remove(position);
                    item.selected = 0;
                    otherChanelList.add(item);
                    userAdapter.notifyDataSetChanged();
                    // Both adapters are refreshed because every move changes both lists.
                    otherAdapter.notifyDataSetChanged();
                }
            }
        });
        GridView otherGridView = (GridView) findViewById(R.id.otherGridView);
        otherGridView.setAdapter(otherAdapter);
        otherGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // No position is guarded here, so any other channel can be added; it lands after
                // the last of my channels.
                ChannelItem item = otherChanelList.remove(position);
                item.selected = 1;
                userChanelList.add(item);
                userAdapter.notifyDataSetChanged();
                otherAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Guests skip the upload but still get the result below.
        if (JsApp.isLogin()) {
            // 我的频道的id，以逗号分隔，不含"推荐"
            StringBuilder cats = new StringBuilder();
            // With channels 推荐, id 3 and id 7, cats becomes "3,7"; with 推荐 alone it is an empty
            // string.
            for (int i = 1; i < userChanelList.size(); i++) {
                if (cats.length() > 0) {
                    cats.append(",");
                }
                cats.append(userChanelList.get(i).id);
            }
            ParamBody paramBody = new ParamBody();
            paramBody.addGetParam("uid", JsApp.loginD.data.uid);
            paramBody.addGetParam("userToken", JsApp.loginD.data.user_token);
            paramBody.addGetParam("cats", cats.toString());
            // The request is handed to OkHttpUtils with a Handler on the main looper, and this
            // method finishes without waiting for its answer.
            OkHttpUtils.getInstance().getParamBody(new Handler(getMainLooper()), U.XBGTABSUMIT, paramBody);
        }
        Intent data = new Intent();
        data.putExtra("USERCHANEL", userChanelList);
        data.putExtra("OTHERCHANEL", otherChanelList);
        // Callers must test for 1001, not RESULT_OK; both lists travel as serialised ArrayLists of
        // ChannelItem.
        setResult(1001, data);
        finish();
    }

    /**
     * Adapter over a channel list with the xbg_dao_hang_item layout, naming each cell by the
     * channel's cat_name.
     */
    private static class ChannelAdapter extends SearchAdapter {
        private ChannelAdapter(Context context, ArrayList<ChannelItem> dataList) {
            super(context, dataList, R.layout.xbg_dao_hang_item);
        }

        @Override
        protected String getName(int position) {
            return ((ChannelItem) getItem(position)).cat_name;
        }
    }
}
