/*
 * Shows a star ranking screen: a header with the top three stars, a list of the remaining ranked
 * stars, and a footer of up to five random stars that can be reshuffled or collected with one
 * request. Star data lives in the shared cache JsApp.mxkD. onCreateView renders that cache through
 * upUI when it holds a successful reply, and otherwise requests it. A Handler callback parses each
 * HTTP reply on the main thread, routing it by msg.what (MINGXING, SEARCH, RAND, PET). Tapping a
 * star anywhere opens MingXingGeRenActivity with the star's id as a string and its name.
 */
package com.ys.js;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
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
import com.ys.data.MxItem;
import com.ys.data.MxkD;
import com.ys.data.MxqRandD;
import com.ys.data.RootD;
import com.ys.data.SearchD;
import com.ys.http.HttpConst;
import com.ys.http.OkHttpUtils;
import com.ys.http.ParamBody;
import com.ys.tools.T;
import com.ys.url.ServerCode;
import com.ys.url.U;

import java.util.ArrayList;
import java.util.List;

public class MingXingQuanFragment extends UMengFragment{
    /**
     * Parallel header arrays: index i holds the image, name and fan count of topStar entry i, for
     * i from 0 to 2.
     */
    private ImageView[] headViewArr = new ImageView[3];
    private TextView[] nameText = new TextView[3];
    private TextView[] likesText = new TextView[3];
    /**
     * The adapter keeps a reference to dataListtopStarData, so refilling that list and calling
     * notifyDataSetChanged is enough to redraw the rows.
     */
    private StarAdapter starAdapter = null;
    private ListView listView = null;

    /**
     * Set to this in onCreateView so the inner adapter can reach requestManager.
     */
    private MingXingQuanFragment fragment = null;

    /**
     * A Glide manager tied to this fragment's lifecycle. It is created in onCreateView, so upUI,
     * updateFootView and the adapter must only run after that.
     */
    private RequestManager requestManager = null;

    /**
     * Holds topStar entries from index 3 onward; the first three go to the header instead.
     */
    private ArrayList<MxItem> dataListtopStarData = new ArrayList<MxItem>();//明星库明星数据放到这里

    private SwipeRefreshLayout swipeRefreshLayout = null;

    private RelativeLayout searchLayout = null;

    private RelativeLayout searchResultLayout = null;

    private ListView searchResultListView = null;

    /**
     * Request codes sent as msg.what, so the handler can tell which request a reply belongs to;
     * they must stay distinct.
     */
    private final int MINGXING = 200;
    private final int SEARCH = 201;
    private final int RAND = 202;
    private final int PET = 203;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ming_xing_quan_layout, container,false);
        searchLayout = (RelativeLayout)view.findViewById(R.id.searchLayout);
        searchLayout.setOnClickListener(onClickListener);

        TextView editText = (TextView)view.findViewById(R.id.editText);
        // The search bar is a TextView used as a tap target that opens
        // MingXingQuanSubscribeActivity, so this text only serves as a hint.
        editText.setText("搜索你感兴趣的明星");
        requestManager = Glide.with(this);

        fragment = this;
        starAdapter = new StarAdapter(fragment.getContext(), dataListtopStarData);


        listView = (ListView)view.findViewById(R.id.listView);

        swipeRefreshLayout = (SwipeRefreshLayout)view.findViewById(R.id.swipeLayout);
        swipeRefreshLayout.setOnRefreshListener(onRefreshListener);

        // The header is added before setAdapter; older Android versions reject addHeaderView after
        // an adapter is set. It takes list position 0, which shifts every row by one.
        View headView = LayoutInflater.from(getActivity()).inflate(R.layout.ming_xing_quan_item3, null);
        listView.addHeaderView(headView);

        ImageView moreImage = (ImageView)headView.findViewById(R.id.moreImage);
        moreImage.setOnClickListener(onClickListener);


        // The footer holds five random-star slots plus the change and collect buttons; it becomes
        // the last list position.
        View footView = LayoutInflater.from(getActivity()).inflate(R.layout.ming_xing_foot_layout, null);

        relationLayoutArr[0] = (LinearLayout)footView.findViewById(R.id.headLayout0);
        relationLayoutArr[1] = (LinearLayout)footView.findViewById(R.id.headLayout1);
        relationLayoutArr[2] = (LinearLayout)footView.findViewById(R.id.headLayout2);
        relationLayoutArr[3] = (LinearLayout)footView.findViewById(R.id.headLayout3);
        relationLayoutArr[4] = (LinearLayout)footView.findViewById(R.id.headLayout4);

        // The moreRelationView id is reused as the collect button; onClickListener switches on
        // that id.
        petView = (ImageView)footView.findViewById(R.id.moreRelationView);
        petView.setImageResource(R.drawable.pet_them_icon);
        petView.setOnClickListener(onClickListener);


        changeView = (ImageView)footView.findViewById(R.id.changeView);
        changeView.setOnClickListener(onClickListener);


        listView.addFooterView(footView);
        headViewArr[0] = (ImageView)headView.findViewById(R.id.imageView1);
        headViewArr[0].setOnClickListener(onClickListener);

        nameText[0] = (TextView)headView.findViewById(R.id.nameView1);
        likesText[0] = (TextView)headView.findViewById(R.id.fansView1);

        headViewArr[1] = (ImageView)headView.findViewById(R.id.imageView2);
        headViewArr[1].setOnClickListener(onClickListener);

        nameText[1] = (TextView)headView.findViewById(R.id.nameView2);
        likesText[1] = (TextView)headView.findViewById(R.id.fansView2);

        headViewArr[2] = (ImageView)headView.findViewById(R.id.imageView3);
        headViewArr[2].setOnClickListener(onClickListener);
        nameText[2] = (TextView)headView.findViewById(R.id.nameView3);
        likesText[2] = (TextView)headView.findViewById(R.id.fansView3);



        listView.setAdapter(starAdapter);

        // Row clicks arrive in list positions that count the header and the footer.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only positions 1 to size map to stars, at index position-1. With 7 stars,
                // positions 1 to 7 give indices 0 to 6; position 0 (header) and position 8
                // (footer) are ignored.
                if(position>0&&position<(dataListtopStarData.size()+1)){
                    Intent intent = new Intent();
                    intent.putExtra("ID",""+dataListtopStarData.get(position-1).id);
                    intent.putExtra("NAME",dataListtopStarData.get(position-1).name);
                    intent.setClass(getActivity(), MingXingGeRenActivity.class);
                    startActivity(intent);
                }
            }
        });

        // The cache outlives this fragment, so a recreated view reuses it without a network call.
        // It is only drawn when its code is SUCCESS; pull-to-refresh fetches it again.
        if(JsApp.mxkD==null){
            requestData(1);
        }else{
            if(JsApp.mxkD.code==ServerCode.SUCCESS) {
                upUI();
            }
        }
        return view;
    }

    /**
     * Declared after onCreateView, but as instance fields they are initialized at construction,
     * before onCreateView fills them.
     */
    private LinearLayout[] relationLayoutArr = new LinearLayout[5];
    private ImageView petView=null;
    private ImageView changeView = null;
    /**
     * The footer stars currently shown; the collect button sends their ids.
     */
    private List<MxItem> footStarList = new ArrayList<MxItem>();

    /**
     * Stores the list for the collect button and fills the first min(size, 5) footer slots. If
     * fewer than five items arrive, the remaining slots keep whatever they showed before.
     */
    private void updateFootView(List<MxItem> mxList) {
        footStarList = mxList;
        for (int i=0;i<mxList.size()&&i<5;i++){
            // Final so the click listener below captures this slot's star.
            final MxItem item=mxList.get(i);
            TextView nameView = (TextView)relationLayoutArr[i].findViewById(R.id.nameView);
            nameView.setText(item.name);
            ImageView headView = (ImageView)relationLayoutArr[i].findViewById(R.id.headView);


            requestManager.load(item.header).
                    transform(new GlideCircleTransform(getContext())).
                    placeholder(R.drawable.me_head).
                    into(headView);

            // Each call replaces the slot's listener, so a click always opens the star now shown
            // in that slot, even after a reshuffle.
            headView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra("ID",""+item.id);
                    intent.putExtra("NAME",item.name);
                    intent.setClass(getActivity(), MingXingGeRenActivity.class);
                    startActivity(intent);
                }
            });
        }
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Dispatches by view id: the three header images, the search bar, reshuffle, collect,
            // and the "more" image.
            switch (v.getId()){
                case R.id.imageView1:{
                    // Reads the shared cache rather than the views, so this opens topStar index 0
                    // of the current cache.
                    if(JsApp.mxkD!=null&&JsApp.mxkD.data!=null&&JsApp.mxkD.data.topStar!=null) {
                        Intent intent = new Intent();
                        intent.putExtra("ID",""+ JsApp.mxkD.data.topStar.get(0).id);
                        intent.putExtra("NAME", JsApp.mxkD.data.topStar.get(0).name);
                        intent.setClass(getActivity(), MingXingGeRenActivity.class);
                        startActivity(intent);
                    }
                }
                break;

                case R.id.imageView2:{
                    if(JsApp.mxkD!=null&&JsApp.mxkD.data!=null&&JsApp.mxkD.data.topStar!=null) {
                        Intent intent = new Intent();
                        intent.putExtra("ID", "" + JsApp.mxkD.data.topStar.get(1).id);
                        intent.putExtra("NAME",  JsApp.mxkD.data.topStar.get(1).name);
                        intent.setClass(getActivity(), MingXingGeRenActivity.class);
                        startActivity(intent);
                    }
                }
                break;

                case R.id.imageView3:{
                    if(JsApp.mxkD!=null&&JsApp.mxkD.data!=null&&JsApp.mxkD.data.topStar!=null) {
                        Intent intent = new Intent();
                        intent.putExtra("ID",""+  JsApp.mxkD.data.topStar.get(2).id);
                        intent.putExtra("NAME",  JsApp.mxkD.data.topStar.get(2).name);
                        intent.setClass(getActivity(), MingXingGeRenActivity.class);
                        startActivity(intent);
                    }
                }
                break;

                case R.id.searchLayout:{
                    Intent intent = new Intent();
                    intent.setClass(getContext(),MingXingQuanSubscribeActivity.class);
                    startActivity(intent);
                }
                break;

                case R.id.changeView: {
                    // Sends no parameters; the reply comes back as RAND and repaints the footer
                    // through updateFootView.
                    OkHttpUtils.getInstance().getParamBody(handler,RAND,U.MXQ_RAND_STAR);
                }
                break;

                case R.id.moreRelationView:{
                    // Collecting needs the login user id and token; a logged-out user is sent to
                    // ThirdLoginActivity instead.
                    if(JsApp.isLogin()){
                        String id="";
                        // Joins the footer star ids with commas. For example, ids 5, 9 and 12 give
                        // "5,9,12"; an empty footer gives an empty string.
                        for (MxItem item:footStarList){
                            if(id.equals("")){
                                id+=item.id;
                            }else {
                                id+=","+item.id;
                            }
                        }

                        // The dialog stays open until the PET branch of the handler closes it when
                        // the reply arrives.
                        T.openProgressDialog(getContext());
                        ParamBody paramBody = new ParamBody();
                        paramBody.addGetParam("id",id);
                        paramBody.addGetParam("userToken",JsApp.loginD.data.user_token);
                        paramBody.addGetParam("uid",JsApp.loginD.data.uid);
                        OkHttpUtils.getInstance().getParamBody(handler,PET,U.COLLECT,paramBody);

                    }else{
                        Intent intent = new Intent();
                        intent.setClass(getActivity(),ThirdLoginActivity.class);
                        startActivity(intent);
                    }
                }
                break;

                case R.id.moreImage:{
                    Intent intent = new Intent();
                    intent.setClass(getContext(),MingXingQuanGnegDuo.class);
                    startActivity(intent);
                }
                break;

                default:
                    break;
            }
        }
    };

    /**
     * Refreshes with the same request used on first load.
     */
    private SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // 缓存的明星在新数据到达时才替换,刷新中或刷新失败时仍可点击
            requestData(1);
        }
    };

    /**
     * Requests the star-library page with the given type and page 1. The user id and token are
     * added only when logged in. The reply arrives as MINGXING.
     */
    private void requestData(int type) {
        ParamBody paramBody = new ParamBody();
        paramBody.addGetParam("type",type);
        paramBody.addGetParam("p",1);//p:页码

        if(JsApp.isLogin()) {
            paramBody.addGetParam("uid", JsApp.loginD.data.uid);
            paramBody.addGetParam("userToken", JsApp.loginD.data.user_token);
        }

        OkHttpUtils.getInstance().getParamBody(handler,MINGXING,U.MXK,paramBody);
    }

    /**
     * Created on the main thread during construction, so every reply is handled on the UI thread.
     * Returning false lets the message pass on unchanged.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (getActivity() == null) {    //界面已关闭
                return false;
            }
            if (msg.what == MINGXING) {
                switch (msg.arg1) {
                    case HttpConst.ACTION_SUCCESS:
                        // obj carries the raw JSON response body.
                        String string = msg.obj.toString();
                        Gson gson = new Gson();
                        MxkD mxkD = gson.fromJson(string, MxkD.class);
                        if (mxkD.code == ServerCode.SUCCESS) {

                            // The first success stores the whole object. Later successes keep that
                            // object and refill only its topStar and randStar lists, so any other
                            // fields of data keep their first-response values.
                            if (JsApp.mxkD == null) {
                                JsApp.mxkD = mxkD;
                            } else {
                                JsApp.mxkD.data.topStar.clear();
                                JsApp.mxkD.data.topStar.addAll(mxkD.data.topStar);
                                JsApp.mxkD.data.randStar.clear();
                                JsApp.mxkD.data.randStar.addAll(mxkD.data.randStar);

                            }
                            upUI();
                        }
                        // The spinner is stopped whether or not the server code was SUCCESS; only
                        // a successful code redraws.
                        if (swipeRefreshLayout.isRefreshing()) {
                            swipeRefreshLayout.setRefreshing(false);
                        }
                        break;

                    case HttpConst.ACTION_FAIL:
                        Toast.makeText(getActivity(), R.string.getDataFail, Toast.LENGTH_SHORT).show();
                        if (swipeRefreshLayout.isRefreshing()) {
                            swipeRefreshLayout.setRefreshing(false);
                        }
                        break;

                    default:
                        break;
                }
            } else if (msg.what == SEARCH) {
                switch (msg.arg1) {
                    case HttpConst.ACTION_SUCCESS:
                        String string = msg.obj.toString();
                        Gson gson = new Gson();
                        final SearchD searchD = gson.fromJson(string, SearchD.class);
                        if (searchD.code == ServerCode.SUCCESS) {

                            // The result list has no header, so its positions index searchD.data
                            // directly.
                            searchResultLayout.setVisibility(View.VISIBLE);

                            searchResultListView.setVisibility(View.VISIBLE);
                            // A new adapter is built for each result set instead of updating the
                            // old one.
                            SearchAdapter searchAdapter = new SearchAdapter(getActivity(), (ArrayList) searchD.data);

                            searchResultListView.setAdapter(searchAdapter);

                            searchResultListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    Intent intent = new Intent();
                                    // searchD is final so this listener keeps using the result set
                                    // it was created with.
                                    intent.putExtra("ID",""+ searchD.data.get(position).id);
                                    intent.putExtra("NAME", searchD.data.get(position).name);
                                    intent.setClass(getActivity(), MingXingGeRenActivity.class);
                                    startActivity(intent);
                                }
                            });

                        } else {
                            Toast.makeText(getActivity(), searchD.info, Toast.LENGTH_SHORT).show();
                        }
                        break;

                    case HttpConst.ACTION_FAIL:
                        Toast.makeText(getActivity(), R.string.getDataFail, Toast.LENGTH_SHORT).show();
                        break;

                    default:
                        break;
                }
            }else if(msg.what == RAND){
                switch (msg.arg1){
                    case HttpConst.ACTION_SUCCESS:
                        String string = msg.obj.toString();
                        Gson gson = new Gson();
                        MxqRandD mxqRandD = gson.fromJson(string, MxqRandD.class);
                        if (mxqRandD.code == ServerCode.SUCCESS) {
                            // Replaces both the footer views and footStarList, so the next collect
                            // sends these new ids.
                            updateFootView(mxqRandD.data);
                        }else{
                            Toast.makeText(getActivity(), R.string.haveNotData, Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case HttpConst.ACTION_FAIL:
                        Toast.makeText(getActivity(), R.string.getDataFail, Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        break;
                }
            }else if(msg.what == PET){
                // Closed before the switch, so the dialog shuts on success, failure and any other
                // arg1 value.
                T.closeProgressDialog();
                switch (msg.arg1){
                    case HttpConst.ACTION_SUCCESS:
                        String jsonStr = msg.obj.toString();
                        Gson gson = new Gson();
                        RootD rootD = gson.fromJson(jsonStr,RootD.class);
                        // A reply with a non-success code shows no message.
                        if(rootD.code==ServerCode.SUCCESS){
                            Toast.makeText(getActivity(),R.string.collected,Toast.LENGTH_SHORT).show();
                        }
                        break;

                    case HttpConst.ACTION_FAIL:
                        Toast.makeText(getActivity(),R.string.collectFail, Toast.LENGTH_SHORT).show();
                        break;

                    default:
                        break;
                }
            }
            return false;
        }
    });

    /**
     * Redraws everything from the cache: topStar entries 0 to 2 go to the header, entries from 3
     * onward go to the list, and randStar goes to the footer. With 10 top stars, the header shows
     * 3 and the list shows 7 rows ranked NO.4 to NO.10.
     */
    private void upUI() {
        MxkD.Data data = JsApp.mxkD.data;

        for(int i=0;i<3;i++){
            requestManager.load(data.topStar.get(i).header).
                    placeholder(R.drawable.me_head).
                    diskCacheStrategy(DiskCacheStrategy.ALL).
                    transform(new GlideCircleTransform(getContext())).
                    crossFade().into(headViewArr[i]);

            nameText[i].setText(data.topStar.get(i).name);
            // Shows the localized fan label followed by the likes count.
            likesText[i].setText(getResources().getString(R.string.mingXingKuFenSi)+data.topStar.get(i).likes);
        }

        dataListtopStarData.clear();    //按缓存重建列表,视图重建时不重复添加

        for (int i=3;i<data.topStar.size();i++){
            dataListtopStarData.add(data.topStar.get(i));
        }
        // The adapter reads dataListtopStarData directly, so this call is what makes the refilled
        // list appear.
        starAdapter.notifyDataSetChanged();

        updateFootView( JsApp.mxkD.data.randStar);
    }

    /**
     * Caches one row's view lookups on the row itself through setTag, so a recycled row skips
     * findViewById.
     */
    private class ViewHolder{
        public ImageView headView = null;
        public TextView ranking = null;
        public TextView name = null;
        public TextView fans = null;
    }
    private class StarAdapter extends BaseAdapter {
        private ArrayList<MxItem> dataList = null;
        private LayoutInflater layoutInflater = null;

        /**
         * Stores the caller's list itself, not a copy.
         */
        public StarAdapter(Context context,ArrayList<MxItem> dataList) {
            layoutInflater = LayoutInflater.from(context);
            this.dataList = dataList;
        }

        @Override
        public int getCount() {
            // A null list yields zero rows instead of failing.
            return dataList != null ? dataList.size() : 0;
        }

        @Override
        public MxItem getItem(int position) {
            return dataList != null ? dataList.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; click handling uses positions, not ids.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder viewHolder = null;
            // A new row is inflated and its holder tagged only when the ListView has no recycled
            // view to pass in.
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
            // The position here excludes the header, so it indexes dataList directly.
            MxItem item = getItem(position);
            viewHolder.name.setText(item.name);
            viewHolder.ranking.setText("NO.".concat(String.valueOf(position + 4)));  //设置排名,前三名已在头部显示
            viewHolder.fans.setText(getResources().getString(R.string.mingXingKuFenSi) + item.likes);
            // Uses the fragment's Glide manager, so row image loads follow the fragment's
            // lifecycle.
            fragment.requestManager.load(item.header).
                    placeholder(R.drawable.me_head).
                    transform(new GlideCircleTransform(getContext())).
                    into(viewHolder.headView);
            return convertView;
        }
    }
}
