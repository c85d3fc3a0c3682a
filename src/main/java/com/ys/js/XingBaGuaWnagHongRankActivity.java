/*
 * Shows a ranking screen of net stars. onCreate builds a ListView with a header for the top three
 * and a footer with up to five extra entries, then asks for page 1 of the ranking. Each request
 * hands the shared handler a code (MINGXING, RAND, PET and so on), and handleMessage branches on
 * that code and on success or failure in arg1. A good ranking reply is kept in wangHongRankD, and
 * upUI spreads it over the header, the list behind StarAdapter and the footer. Clicks open the
 * info screen with ID and NAME extras. The change icon swaps in a new random set, and the pet icon
 * collects whatever random set wangHongRankD holds at that moment.
 */
package com.ys.js;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.ys.data.NetStarRandD;
import com.ys.data.RootD;
import com.ys.data.SearchD;
import com.ys.data.WangHongRankD;
import com.ys.http.HttpConst;
import com.ys.http.OkHttpUtils;
import com.ys.http.ParamBody;
import com.ys.tools.T;
import com.ys.url.ServerCode;
import com.ys.url.U;

import java.util.ArrayList;
import java.util.List;

public class XingBaGuaWnagHongRankActivity extends UMengActivity {
    /**
     * Slot i of these three arrays holds the header views for rank i + 1. onCreate fills them and
     * upUI writes into them.
     */
    private ImageView[] headViewArr = new ImageView[3];
    private TextView[] nameText = new TextView[3];
    private TextView[] likesText = new TextView[3];
    /**
     * Works on dataListtopStarData by reference, so upUI changes that list in place and then calls
     * notifyDataSetChanged instead of making a new adapter.
     */
    private StarAdapter starAdapter = null;//ListView的数据适配器
    private ListView listView = null;
    private Activity context = null;
    private RequestManager requestManager = null;
    /**
     * Holds only the ranking entries from index 3 onward, because the first three are shown in the
     * header. It is cleared and refilled on each good ranking reply.
     */
    private ArrayList<WangHongRankD.Item> dataListtopStarData = new ArrayList<WangHongRankD.Item>();
    /**
     * The last ranking reply whose code was SUCCESS. It stays null until then, and the header and
     * footer click handlers check it before using it.
     */
    private WangHongRankD wangHongRankD = null;
    private SwipeRefreshLayout swipeRefreshLayout = null;
    private RelativeLayout searchLayout = null;

    private RelativeLayout searchResultLayout = null;
    private ListView searchResultListView = null;
    /**
     * These request codes come back as msg.what, so the one handler can tell which request a reply
     * belongs to.
     */
    private final int MINGXING = 200;
    private final int SEARCH = 201;
    private final int RAND = 202;
    private final int PET = 203;

    /**
     * The five footer slots. updateFootView fills them in index order, and only as many as the
     * random list has entries.
     */
    private LinearLayout[] relationLayoutArr = new LinearLayout[5];
    /**
     * The footer icon with id moreRelationView. Its click collects the current random set.
     */
    private ImageView petView = null;
    private ImageView changeView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ming_xing_quan_layout1);

        /**
         * 头部
         */

        ImageView backView = (ImageView) findViewById(R.id.backView);
        backView.setOnClickListener(onClickListener);
        TextView titleText = (TextView) findViewById(R.id.titleView);
        titleText.setText("网红榜单");

        searchLayout = (RelativeLayout) findViewById(R.id.searchLayout);
        searchLayout.setOnClickListener(onClickListener);


        // Glide loads are tied to this activity. Both the adapter rows and upUI use this one
        // manager.
        requestManager = Glide.with(this);
        context = this;
        starAdapter = new StarAdapter(this, dataListtopStarData);
        listView = (ListView) findViewById(R.id.listView);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeLayout);
        swipeRefreshLayout.setOnRefreshListener(onRefreshListener);


        //顶部头像和moreView
        View headView = LayoutInflater.from(this).inflate(R.layout.wang_hong_item3, null);
        // The header is added before setAdapter is called further down, which older platform
        // versions require. Because of it, list positions are shifted by one.
        listView.addHeaderView(headView);
        ImageView moreImage = (ImageView) headView.findViewById(R.id.moreImage);
        moreImage.setOnClickListener(onClickListener);

        //底部footView
        View footView = LayoutInflater.from(this).inflate(R.layout.ming_xing_foot_layout, null);
        // The footer holds five slots. Each one has its own nameView and headView, which
        // updateFootView looks up per slot.
        relationLayoutArr[0] = (LinearLayout) footView.findViewById(R.id.headLayout0);
        relationLayoutArr[1] = (LinearLayout) footView.findViewById(R.id.headLayout1);
        relationLayoutArr[2] = (LinearLayout) footView.findViewById(R.id.headLayout2);
        relationLayoutArr[3] = (LinearLayout) footView.findViewById(R.id.headLayout3);
        relationLayoutArr[4] = (LinearLayout) footView.findViewById(R.id.headLayout4);

        petView = (ImageView) footView.findViewById(R.id.moreRelationView);
        // The footer icon drawable is set here in code. The click handler then tells it apart by
        // its id, moreRelationView.
        petView.setImageResource(R.drawable.pet_them_icon);
        petView.setOnClickListener(onClickListener);

        changeView = (ImageView) footView.findViewById(R.id.changeView);
        changeView.setOnClickListener(onClickListener);

        // The footer is placed after the data rows, so its position equals the item count plus
        // one.
        listView.addFooterView(footView);

        /**
         * 前三名 头像 名称 粉丝
         */
        headViewArr[0] = (ImageView) headView.findViewById(R.id.imageView1);
        headViewArr[0].setOnClickListener(onClickListener);
        nameText[0] = (TextView) headView.findViewById(R.id.nameView1);
        likesText[0] = (TextView) headView.findViewById(R.id.fansView1);
        //
        headViewArr[1] = (ImageView) headView.findViewById(R.id.imageView2);
        headViewArr[1].setOnClickListener(onClickListener);
        nameText[1] = (TextView) headView.findViewById(R.id.nameView2);
        likesText[1] = (TextView) headView.findViewById(R.id.fansView2);
        //
        headViewArr[2] = (ImageView) headView.findViewById(R.id.imageView3);
        headViewArr[2].setOnClickListener(onClickListener);
        nameText[2] = (TextView) headView.findViewById(R.id.nameView3);
        likesText[2] = (TextView) headView.findViewById(R.id.fansView3);

        listView.setAdapter(starAdapter);
        // Row clicks map position to list index by subtracting 1 for the header. Take four items:
        // positions 1 to 4 map to indexes 0 to 3 (NO.4 to NO.7). Position 5 is the footer and is
        // rejected by the bounds check.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (wangHongRankD != null) {
                    if (wangHongRankD.data != null) {
                        //从1开始  因为有一个head
                        if (position > 0 && position < dataListtopStarData.size() + 1) {
                            WangHongRankD.Item item = dataListtopStarData.get(position - 1);
                            Log.i("ZVEZDA", position + "------------->" + item.id + "  " + item.name);
                            Intent intent = new Intent();
                            intent.putExtra("ID", item.id + "");
                            intent.putExtra("NAME", item.name);
                            intent.setClass(context, XingBaGuaWangHongInfoActivity.class);
                            startActivity(intent);
                        }
                    }
                }
            }
        });

        // The first load uses type 1, the same request that pull-to-refresh sends.
        requestData(1);

    }

    /******************接口回调->监听*****************/

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.backView:
                    finish();
                    break;
                case R.id.searchLayout: {
                    Intent intent = new Intent();
                    intent.setClass(context, XingBaGuaWangHongTypeActivity.class);
                    startActivity(intent);
                    break;
                }
                // The three header images open rank 1, 2 or 3 using indexes 0 to 2 of topNetStar,
                // the same order upUI uses to fill the header.
                case R.id.imageView1:
                    if (wangHongRankD != null) {
                        Intent intent = new Intent();
                        intent.putExtra("ID", wangHongRankD.data.topNetStar.get(0).id + "");
                        intent.putExtra("NAME", wangHongRankD.data.topNetStar.get(0).name);
                        intent.setClass(context, XingBaGuaWangHongInfoActivity.class);
                        startActivity(intent);
                    }
                    break;
                case R.id.imageView2:
                    if (wangHongRankD != null) {
                        Intent intent = new Intent();
                        intent.putExtra("ID", wangHongRankD.data.topNetStar.get(1).id + "");
                        intent.putExtra("NAME", wangHongRankD.data.topNetStar.get(1).name);
                        intent.setClass(context, XingBaGuaWangHongInfoActivity.class);
                        startActivity(intent);
                    }
                    break;
                case R.id.imageView3:
                    if (wangHongRankD != null) {
                        Intent intent = new Intent();
                        intent.putExtra("ID", wangHongRankD.data.topNetStar.get(2).id + "");
                        intent.putExtra("NAME", wangHongRankD.data.topNetStar.get(2).name);
                        intent.setClass(context, XingBaGuaWangHongInfoActivity.class);
                        startActivity(intent);
                    }
                    break;
                case R.id.moreImage: {
                    Intent intent = new Intent();
                    intent.setClass(context, NetStarMoreActivity.class);// 网红的更多
                    startActivity(intent);
                    break;
                }
                // Asks for a new random set. The RAND branch of the handler then redraws the
                // footer and stores the new list.
                case R.id.changeView:
                    OkHttpUtils.getInstance().getParamBody(handler, RAND, U.MXQ_RAND_NET_STAR);
                    break;
                case R.id.moreRelationView://收藏
                    // Collecting needs a logged-in user. Without one, the login screen is opened
                    // instead.
                    if (JsApp.isLogin()) {
                        if (wangHongRankD != null) {
                            // Joins the ids of the current random set with commas, putting none
                            // before the first. For example, ids 5, 9 and 12 give "5,9,12".
                            String id = "";
                            for (WangHongRankD.Item item : wangHongRankD.data.randNetStar) {
                                if (id.equals("")) {
                                    id += item.id;
                                } else {
                                    id += "," + item.id;
                                }
                            }

                            // The progress dialog opened here is closed at the start of the PET
                            // branch of the handler, whether the request worked or not.
                            T.openProgressDialog(context);
                            ParamBody paramBody = new ParamBody();
                            paramBody.addGetParam("id", id);
                            // The token and uid are read from JsApp.loginD, which the isLogin
                            // check above is relied on to have filled.
                            paramBody.addGetParam("userToken", JsApp.loginD.data.user_token);
                            paramBody.addGetParam("uid", JsApp.loginD.data.uid);
                            OkHttpUtils.getInstance().getParamBody(handler, PET, U.NET_STAR_COLLECT, paramBody);
                        } else {
                            Toast.makeText(XingBaGuaWnagHongRankActivity.this, "网红数据为空", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Intent intent = new Intent();
                        intent.setClass(context, ThirdLoginActivity.class);
                        startActivity(intent);
                    }
                    break;
            }
        }
    };

    //下拉刷新回调
    private SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            requestData(1);
        }
    };


    /**
     * Built when the activity object is created, so the Handler uses that thread's Looper.
     * Returning false lets Handler.handleMessage run too, and that method does nothing by default.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // A reply is parsed with Gson. Only code SUCCESS replaces wangHongRankD and redraws
            // the screen; any other code leaves the old data shown.
            if (msg.what == MINGXING) {
                switch (msg.arg1) {
                    case HttpConst.ACTION_SUCCESS:
                        String str = msg.obj.toString();
                        Gson gson = new Gson();
                        WangHongRankD rankD = gson.fromJson(str, WangHongRankD.class);
                        if (rankD.code == ServerCode.SUCCESS) {
                            wangHongRankD = rankD;
                            upUI(wangHongRankD);
                        }
                        break;
                    case HttpConst.ACTION_FAIL:
                        Toast.makeText(context, R.string.getDataFail, Toast.LENGTH_SHORT).show();
                        if (swipeRefreshLayout.isRefreshing())
                            swipeRefreshLayout.setRefreshing(false);
                        break;
                }
                // The spinner is stopped after every ranking reply, including a parsed reply whose
                // code is not SUCCESS.
                if (swipeRefreshLayout.isRefreshing())
                    swipeRefreshLayout.setRefreshing(false);
            } else if (msg.what == SEARCH) {
                switch (msg.arg1) {
                    case HttpConst.ACTION_SUCCESS:
                        String str = msg.obj.toString();
                        Gson gson = new Gson();
                        final SearchD searchD = gson.fromJson(str, SearchD.class);
                        if (searchD.code == ServerCode.SUCCESS) {
                            searchResultLayout.setVisibility(View.VISIBLE);
                            searchResultListView.setVisibility(View.VISIBLE);
                            final SearchAdapter searchAdapter = new SearchAdapter(context, (ArrayList) searchD.data);
                            searchResultListView.setAdapter(searchAdapter);
                            searchResultListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    Intent intent = new Intent();
                                    intent.putExtra("ID", searchD.data.get(position).id + "");
                                    intent.putExtra("NAME", searchD.data.get(position).name);
                                    intent.setClass(context, XingBaGuaWangHongInfoActivity.class);
                                    startActivity(intent);
                                }
                            });
                        } else {
                            Toast.makeText(context, R.string.haveNotData, Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case HttpConst.ACTION_FAIL:
                        Toast.makeText(context, R.string.getDataFail, Toast.LENGTH_SHORT).show();
                        break;
                }
            } else if (msg.what == RAND) {
                switch (msg.arg1) {
                    case HttpConst.ACTION_SUCCESS:
                        String str = msg.obj.toString();
                        Gson gson = new Gson();
                        NetStarRandD mxqRandD = gson.fromJson(str, NetStarRandD.class);
                        if (mxqRandD.code == ServerCode.SUCCESS) {
                            // The new random list is written back into the stored reply, so a
                            // later collect sends these ids. The footer is redrawn even when no
                            // ranking has loaded yet.
                            if (wangHongRankD != null) wangHongRankD.data.randNetStar = mxqRandD.data;
                            updateFootView(mxqRandD.data);
                        } else {
                            Toast.makeText(context, R.string.haveNotData, Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case HttpConst.ACTION_FAIL:
                        Toast.makeText(context, R.string.getDataFail, Toast.LENGTH_SHORT).show();
                        break;
                }
            } else if (msg.what == PET) {
                // The dialog is closed first, so it goes away on success and on failure alike.
                T.closeProgressDialog();
                switch (msg.arg1) {
                    case HttpConst.ACTION_SUCCESS:
                        String jsonStr = msg.obj.toString();
                        Gson gson = new Gson();
                        RootD rootD = gson.fromJson(jsonStr, RootD.class);
                        // Only code SUCCESS shows the collected toast. A reply with any other code
                        // shows nothing.
                        if (rootD.code == ServerCode.SUCCESS) {
                            Toast.makeText(context, R.string.collected, Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case HttpConst.ACTION_FAIL:
                        Toast.makeText(context, R.string.collectFail, Toast.LENGTH_SHORT).show();
                        break;
                }
            }

            return false;
        }
    });


    /**
     * Keeps the four view lookups of one row, stored as the row's tag, so a recycled row does not
     * search its views again.
     */
    private class ViewHolder {
        public ImageView headView = null;
        public TextView ranking = null;//名次
        public TextView name = null;//名字
        public TextView fans = null;//粉丝
    }

    /**
     * Draws ranks 4 and up, since the header already shows the first three.
     */
    private class StarAdapter extends BaseAdapter {

        private ArrayList<WangHongRankD.Item> dataList = null;
        private LayoutInflater layoutInflater = null;

        public StarAdapter(Context context, ArrayList<WangHongRankD.Item> dataList) {
            layoutInflater = LayoutInflater.from(context);
            this.dataList = dataList;
        }

        @Override
        public int getCount() {
            // A null list counts as empty, so the ListView then shows only the header and footer.
            return dataList != null ? dataList.size() : 0;
        }

        @Override
        public WangHongRankD.Item getItem(int position) {
            return dataList != null ? dataList.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            // Every id is 0. The row click relies on position rather than id.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A new row is inflated only when no recycled view is given. Otherwise the holder is
            // read back from the tag.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = layoutInflater.inflate(R.layout.ming_xing_quan_item1, null);
                viewHolder.ranking = (TextView) convertView.findViewById(R.id.ranking);
                viewHolder.name = (TextView) convertView.findViewById(R.id.name);
                viewHolder.fans = (TextView) convertView.findViewById(R.id.fans);
                viewHolder.headView = (ImageView) convertView.findViewById(R.id.headView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            WangHongRankD.Item item = getItem(position);
            viewHolder.name.setText(item.name);
            // The adapter position starts at 0 for the first entry after the top three. So
            // position 0 shows "NO.4" and position 2 shows "NO.6".
            viewHolder.ranking.setText("NO." + (position + 4));//前三名在head中  名次从4开始
            // The fans text is the string resource followed by the likes value, with no separator
            // added here.
            viewHolder.fans.setText(getResources().getString(R.string.mingXingKuFenSi) + item.likes);
            // Shows the placeholder until the image loads, then draws it as a circle. A recycled
            // row gets a new load into the same view.
            requestManager.load(item.header)
                    .placeholder(R.drawable.me_head)
                    .transform(new GlideCircleTransform(context))
                    .into(viewHolder.headView);
            return convertView;
        }
    }

    /**
     * Fills min(size, 5) slots. With three entries, slots 0 to 2 are updated and slots 3 and 4
     * keep what they showed before. Each call sets new click listeners that capture that slot's
     * item.
     */
    private void updateFootView(List<WangHongRankD.Item> mxList) {
        for (int i = 0; i < mxList.size() && i < 5; i++) {
            final WangHongRankD.Item item = mxList.get(i);
            TextView nameView = (TextView) relationLayoutArr[i].findViewById(R.id.nameView);
            nameView.setText(item.name);
            ImageView headView = (ImageView) relationLayoutArr[i].findViewById(R.id.headView);
            requestManager.load(item.header)
                    .transform(new GlideCircleTransform(context))
                    .placeholder(R.drawable.me_head)
                    .into(headView);
            headView.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            intent.putExtra("ID", item.id + "");
                            intent.putExtra("NAME", item.name);
                            intent.setClass(context, XingBaGuaWangHongInfoActivity.class);
                            startActivity(intent);
                        }
                    }
            );
        }
    }

    //请求数据
    private void requestData(int type) {
        // The type is sent as given, and the page is always 1, so every reply replaces the whole
        // list.
        ParamBody paramBody = new ParamBody();
        paramBody.addGetParam("type", type);
        paramBody.addGetParam("p", 1);
        OkHttpUtils.getInstance().getParamBody(handler, MINGXING, U.NETSTARTOP, paramBody);
    }

    //列表数据 UI更新
    private void upUI(WangHongRankD wangHongRankD) {
        // Reads indexes 0 to 2 of topNetStar directly, so the reply needs at least three entries.
        WangHongRankD.Data data = wangHongRankD.data;
        for (int i = 0; i < 3; i++) {
            // Header images are cached on disk with every strategy and cross-fade in, which the
            // list rows do not do.
            requestManager.load(data.topNetStar.get(i).header)
                    .placeholder(R.drawable.me_head)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .transform(new GlideCircleTransform(context))
                    .crossFade()
                    .into(headViewArr[i]);
            nameText[i].setText(data.topNetStar.get(i).name);
            likesText[i].setText(getResources().getString(R.string.mingXingKuFenSi) + data.topNetStar.get(i).likes);
        }

        //每次请求的都是第1页，列表整个换成这次的
        dataListtopStarData.clear();
        // Copies every entry after the top three. For example, 10 entries give 7 rows, shown as
        // NO.4 to NO.10.
        for (int i = 3; i < data.topNetStar.size(); i++) {
            dataListtopStarData.add(data.topNetStar.get(i));
        }
        // The adapter shares this list, so this notify is what makes the ListView redraw with the
        // new rows.
        starAdapter.notifyDataSetChanged();

        // The footer is refreshed from the same reply's random list, which is also what a later
        // collect sends.
        updateFootView(wangHongRankD.data.randNetStar);
    }

}
