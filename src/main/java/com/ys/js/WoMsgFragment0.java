/*
 * Shows the signed-in user's reply messages as a paged list that grows at the bottom. onCreate
 * creates the adapter over the shared dataList and asks for page 1. Every server reply comes back
 * through one Handler, where msg.what tells a page load (HUI_FU) apart from a like toggle (ZAN).
 * Reaching the list's end shows a footer and fetches the next page after a short delay. Pulling
 * down starts again from page 1. A like tap stores its row and item in fragment fields, and the
 * ZAN branch reads them back when the server answers.
 */
package com.ys.js;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.ys.data.WoMsgDeserializer;
import com.ys.data.WoMsgReply;
import com.ys.data.WoMsgType;
import com.ys.data.WoReplyD;
import com.ys.data.ZanD1;
import com.ys.http.HttpConst;
import com.ys.http.OkHttpUtils;
import com.ys.http.ParamBody;
import com.ys.tools.T;
import com.ys.url.ServerCode;
import com.ys.url.U;

import java.util.ArrayList;

import org.json.JSONObject;

/**我的信息：回复列表**/
public class WoMsgFragment0 extends UMengFragment{
    //勋章、爆料、弹幕的等级图标
    private int[][] medalLevel={{R.drawable.xun_zhangicon0a,R.drawable.xun_zhangicon0b,R.drawable.xun_zhangicon1b,R.drawable.xun_zhangicon2b,R.drawable.xun_zhangicon3b,R.drawable.xun_zhangicon4b},
            {R.drawable.bao_liao_icon0a,R.drawable.bao_liao_icon0b,R.drawable.bao_liao_icon1b,R.drawable.bao_liao_icon2b,R.drawable.bao_liao_icon3b,R.drawable.bao_liao_icon4b},
            {R.drawable.dan_mu_icon0a,R.drawable.dan_mu_icon0b,R.drawable.dan_mu_icon1b,R.drawable.dan_mu_icon2b,R.drawable.dan_mu_icon3b,R.drawable.dan_mu_icon4b}
    };

    /**
     * The adapter holds this same list object, so the handler's addAll and the refresh's clear
     * reach the adapter once notifyDataSetChanged is called.
     */
    private ArrayList<WoMsgType> dataList=new ArrayList<WoMsgType>();
    private MsgAdapter msgAdapter=null;

    private ListView listView=null;
    /**
     * Starts at 1 and goes up by one after each page parses; refresh sets it back to 1. After two
     * loaded pages it is 3, so the next request sends p=3.
     */
    private int pageIndex=1;
    private View footView=null; //ListView底部显示的View
    private SwipeRefreshLayout swipeRefreshLayout=null;   //下拉刷新
    /**
     * Stops repeated load-more requests. It is set when the footer is shown and cleared when any
     * HUI_FU reply arrives, whether it succeeded or failed.
     */
    private boolean isAddFootView=false;
    /**
     * Set in onCreateView; getView uses it for avatars, so rows can only be bound once the view
     * exists.
     */
    private RequestManager requestManager=null;

    /**
     * Extends ViewHolder so type-2 rows fill the shared fields the same way as type-1 rows, plus
     * the reply and like widgets.
     */
    private class ViewHolder2 extends ViewHolder{
        public LinearLayout zanLayout;
        public TextView myNameView,otherReplyView,zanNumView;
    }

    private class ViewHolder{
        public TextView nameView,myReplyView,dateView,titleView;
        public ImageView headView;
    }

    /**
     * Picks each row's layout from the item's type field: type 1 uses wo_msg_reply_item and type 2
     * uses wo_msg_reply_item2, which adds the other user's reply and a like area.
     */
    private class MsgAdapter extends BaseAdapter{
        private LayoutInflater layoutInflater=null;

        private ArrayList<WoMsgType> dataList=null;
        private Fragment fragment;

        public MsgAdapter(Fragment fragment,ArrayList<WoMsgType> list){
            this.fragment=fragment;
            layoutInflater= LayoutInflater.from(fragment.getActivity());
            dataList=list;
        }

        @Override
        public int getItemViewType(int position) {
            // ListView needs this value to be at least 0 and below getViewTypeCount, so an item's
            // type must be 0, 1 or 2.
            WoMsgType item=getItem(position);
            return item!=null?item.type:super.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return 3;
        }

        @Override
        public int getCount() {
            return dataList!=null?dataList.size():0;
        }

        @Override
        public WoMsgType getItem(int position) {
            return dataList!=null?dataList.get(position):null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // ListView hands back a convertView only for the same view type, so the holder cast in
            // each branch matches the layout that was inflated.
            int type=getItemViewType(position);
            switch(type) {
                case 1: {
                    ViewHolder viewHolder;
                    if (convertView == null) {
                        viewHolder = new ViewHolder();
                        convertView = layoutInflater.inflate(R.layout.wo_msg_reply_item, null);
                        viewHolder.headView = (ImageView) convertView.findViewById(R.id.headView);
                        viewHolder.nameView = (TextView) convertView.findViewById(R.id.nameView);
                        viewHolder.dateView = (TextView) convertView.findViewById(R.id.dateView);
                        viewHolder.myReplyView = (TextView) convertView.findViewById(R.id.myReplyView);
                        viewHolder.titleView = (TextView) convertView.findViewById(R.id.titleView);
                        convertView.setTag(viewHolder);
                    } else {
                        viewHolder = (ViewHolder) convertView.getTag();
                    }
                    final WoMsgType woMsgType = getItem(position);
                    // Glide shows me_head until the avatar loads, caches every form on disk, crops
                    // it to a circle and fades it in.
                    requestManager.load(woMsgType.header).placeholder(R.drawable.me_head).diskCacheStrategy(DiskCacheStrategy.ALL).transform(new GlideCircleTransform(getContext())).crossFade().into(viewHolder.headView);
                    viewHolder.nameView.setText(woMsgType.name);
                    // time holds seconds, and T.getTime is given milliseconds. The 1000L makes the
                    // product a long, so 1500000000 becomes 1500000000000 without int overflow.
                    viewHolder.dateView.setText(T.getTime(woMsgType.time * 1000L));
                    viewHolder.titleView.setText(woMsgType.title);
                    viewHolder.myReplyView.setText(woMsgType.content);
                    // Set again on every bind so a recycled row opens the item it shows now. It
                    // passes nid as a string, the link and tid to NewsActivity.
                    viewHolder.titleView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            intent.putExtra("ID", "" + woMsgType.nid);
                            intent.putExtra("NEWSURL", woMsgType.link);
                            intent.putExtra("TID", woMsgType.tid);
                            intent.setClass(getActivity(), NewsActivity.class);
                            getActivity().startActivity(intent);
                        }
                    });
                    break;
                }
                case 2: {
                    final ViewHolder2 viewHolder2;
                    if (convertView == null) {
                        viewHolder2 = new ViewHolder2();
                        convertView = layoutInflater.inflate(R.layout.wo_msg_reply_item2, null);
                        viewHolder2.headView = (ImageView) convertView.findViewById(R.id.headView);
                        viewHolder2.nameView = (TextView) convertView.findViewById(R.id.nameView);
                        viewHolder2.dateView = (TextView) convertView.findViewById(R.id.dateView);
                        viewHolder2.myReplyView = (TextView) convertView.findViewById(R.id.myReplyView);
                        viewHolder2.titleView = (TextView) convertView.findViewById(R.id.titleView);
                        viewHolder2.zanLayout = (LinearLayout) convertView.findViewById(R.id.zanLayout);
                        viewHolder2.myNameView = (TextView) convertView.findViewById(R.id.myNameView);
                        viewHolder2.otherReplyView = (TextView) convertView.findViewById(R.id.otherReplyView);
                        viewHolder2.zanNumView = (TextView) convertView.findViewById(R.id.zanNumView);
                        convertView.setTag(viewHolder2);
                    } else {
                        viewHolder2 = (ViewHolder2) convertView.getTag();
                    }
                    // Type-2 items must be WoMsgReply objects for this cast to work.
                    final WoMsgReply woMsgType = (WoMsgReply) getItem(position);
                    requestManager.load(woMsgType.header).placeholder(R.drawable.me_head).diskCacheStrategy(DiskCacheStrategy.ALL).transform(new GlideCircleTransform(getContext())).crossFade().into(viewHolder2.headView);
                    viewHolder2.nameView.setText(woMsgType.name);
                    viewHolder2.dateView.setText(T.getTime(woMsgType.time * 1000L));
                    viewHolder2.titleView.setText(woMsgType.title);
                    viewHolder2.myReplyView.setText(woMsgType.content);
                    viewHolder2.myNameView.setText(woMsgType.selfname);
                    viewHolder2.otherReplyView.setText(woMsgType.re_content);
                    // Shows the vote count followed by the 赞 character, for example 4赞.
                    viewHolder2.zanNumView.setText(woMsgType.votes + "赞");
                    ImageView zanView = (ImageView) viewHolder2.zanLayout.findViewById(R.id.zanView);
                    // is_voted 0 shows the empty icon; any other value shows the selected icon.
                    if (woMsgType.is_voted == 0) {
                        zanView.setImageResource(R.drawable.zan_unselect);
                    } else {
                        zanView.setImageResource(R.drawable.zan_selected);
                    }
                    viewHolder2.zanLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The progress dialog opened here is closed by the ZAN branch of the
                            // handler, whatever the result.
                            T.openProgressDialog(getActivity());
                            // The ZAN reply does not say which row it is for, so the tapped row's
                            // layout and item are kept in fragment fields. A second tap before the
                            // reply comes back replaces them.
                            zanLayout = viewHolder2.zanLayout;
                            item = woMsgType;
                            ParamBody paramBody = new ParamBody();
                            paramBody.addGetParam("uid", JsApp.loginD.data.uid);
                            paramBody.addGetParam("userToken", JsApp.loginD.data.user_token);
                            paramBody.addGetParam("id", woMsgType.id);
                            // Liking and unliking use the same call. When the reply arrives, the
                            // handler decides which one happened from the item's is_voted.
                            OkHttpUtils.getInstance().getParamBody(handler, ZAN, U.XBG_DANMU_ZAN, paramBody);
                        }
                    });
                    viewHolder2.titleView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            intent.putExtra("ID", "" + woMsgType.nid);
                            intent.putExtra("NEWSURL", woMsgType.link);
                            intent.putExtra("TID", woMsgType.tid);
                            intent.setClass(getActivity(), NewsActivity.class);
                            getActivity().startActivity(intent);
                        }
                    });
                    break;
                }
            }
            return convertView;
        }
    }

    /**
     * Passed as msg.what so the single handler can tell page loads from like toggles.
     */
    private final int HUI_FU=100;
    private final int ZAN=101;

    private WoMsgReply item;
    private LinearLayout zanLayout; //点赞区域

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The first page is requested before any view exists; its result is added to dataList,
        // which the adapter already holds.
        msgAdapter=new MsgAdapter(this,dataList);
        requestData();
    }

    /**
     * The list scroll offset saved when a bottom load starts, and restored once the page reply
     * arrives.
     */
    private int scrolledX=0,scrolledY=0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        requestManager= Glide.with(this);

        View view=inflater.inflate(R.layout.wo_msg_layout0,container,false);
        swipeRefreshLayout=(SwipeRefreshLayout)view.findViewById(R.id.swipeLayout);
        swipeRefreshLayout.setOnRefreshListener(onRefreshListener);

        //用FrameLayout包裹底部View
        FrameLayout footLayout=new FrameLayout(getActivity());
        footView= LayoutInflater.from(getActivity()).inflate(R.layout.list_foot_layout,null);
        footView.setVisibility(View.GONE);
        footLayout.addView(footView);

        listView=(ListView)view.findViewById(R.id.listView);
        // The footer is added before setAdapter, which older Android versions require for footers
        // to appear.
        listView.addFooterView(footLayout);
        listView.setAdapter(msgAdapter);
        listView.setOnScrollListener(onScrollListener);

        return view;
    }

    /**
     * Sends the current page index with the login uid and token; the reply comes to the handler as
     * HUI_FU. JsApp.loginD.data must already hold a login.
     */
    private void requestData(){
        ParamBody paramBody=new ParamBody();
        paramBody.addGetParam("p", pageIndex);
        paramBody.addGetParam("uid", JsApp.loginD.data.uid);
        paramBody.addGetParam("userToken", JsApp.loginD.data.user_token);
        OkHttpUtils.getInstance().getParamBody(handler, HUI_FU, U.WO_HUI_FU, paramBody);
    }

    private Handler handler=new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Replies that arrive after the fragment has left its activity are dropped before any
            // view is touched.
            if(getActivity()==null){
                return false; //界面已关闭
            }
            if(msg.what==HUI_FU){
                // The refresh spinner and the footer are reset before the result is read, so both
                // stop whether the request succeeded or failed.
                if(swipeRefreshLayout.isRefreshing()){
                    swipeRefreshLayout.setRefreshing(false);
                }
                if(isAddFootView){
                    isAddFootView=false;
                    footView.setVisibility(View.GONE);
                    listView.scrollTo(scrolledX,scrolledY);
                }
                switch(msg.arg1){
                    case HttpConst.ACTION_SUCCESS:
                        String str=msg.obj.toString();
                        try{
                            JSONObject jsonObject=new JSONObject(str);
                            int code=jsonObject.getInt("code");
                            // Any code other than SUCCESS is shown as "all loaded". pageIndex does
                            // not change, so the next bottom scroll asks for the same page again.
                            if(code==ServerCode.SUCCESS){
                                GsonBuilder gsonb=new GsonBuilder();
                                // WoMsgDeserializer builds the WoReplyD, including its data list
                                // of message items.
                                gsonb.registerTypeAdapter(WoReplyD.class,new WoMsgDeserializer());
                                gsonb.serializeNulls();
                                Gson gson=gsonb.create();
                                WoReplyD woReplyD=gson.fromJson(str,WoReplyD.class);
                                // The page count goes up only after the whole body has parsed into
                                // WoReplyD.
                                pageIndex++;
                                dataList.addAll(woReplyD.data);
                                msgAdapter.notifyDataSetChanged();
                            }else{
                                Toast.makeText(getActivity(),R.string.allLoadOver,Toast.LENGTH_SHORT).show();
                            }

                        }catch(Exception e){
                            // A JSON or parse error is only logged; the list stays as it was.
                            Log.e("ZVEZDA","获取我的信息异常----------------------->"+e.toString());
                        }
                        break;
                    case HttpConst.ACTION_FAIL:
                        Toast.makeText(getActivity(),R.string.getDataFail,Toast.LENGTH_SHORT).show();
                        break;
                }
                return false;
            }else if(msg.what==ZAN){
                // The dialog opened by the like tap is closed for every ZAN reply.
                T.closeProgressDialog();
                switch(msg.arg1){
                    case HttpConst.ACTION_SUCCESS:
                        String str=msg.obj.toString();
                        Gson gson=new Gson();
                        ZanD1 zanD1;
                        try{
                            zanD1=gson.fromJson(str,ZanD1.class);
                        }catch(JsonSyntaxException e){
                            // A body that is not valid JSON ends handling with no change to the
                            // row.
                            break; //返回的不是JSON
                        }
                        // On success the server's count is written to both the row view and the
                        // item, so a recycled row shows it too, and is_voted is flipped. With
                        // is_voted 0 and a reply votes_number of 5, the row shows 5赞 and the
                        // selected icon, and is_voted becomes 1.
                        if(zanD1.code==ServerCode.SUCCESS){
                            TextView zanView=(TextView)zanLayout.findViewById(R.id.zanNumView);
                            zanView.setText(""+zanD1.votes_number+"赞");
                            item.votes=zanD1.votes_number;
                            ImageView zanImageView=(ImageView)zanLayout.findViewById(R.id.zanView);
                            if(item.is_voted==0){
                                zanImageView.setImageResource(R.drawable.zan_selected);
                                item.is_voted=1;
                                Toast.makeText(getContext(),R.string.zanSuccess,Toast.LENGTH_SHORT).show();
                            }else{
                                zanImageView.setImageResource(R.drawable.zan_unselect);
                                item.is_voted=0;
                                Toast.makeText(getContext(),R.string.cancelZan,Toast.LENGTH_SHORT).show();
                            }
                        }
                        break;
                }
                return false;
            }
            return false;
        }
    });

    private SwipeRefreshLayout.OnRefreshListener onRefreshListener=new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // The list is cleared and redrawn before the request, so old rows disappear at once
            // and page 1 refills it.
            pageIndex=1;
            dataList.clear();
            msgAdapter.notifyDataSetChanged();
            requestData();
        }
    };

    private AbsListView.OnScrollListener onScrollListener=new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            switch(scrollState){
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                    // The ListView's count includes the footer. With 10 rows plus the footer the
                    // count is 11, so the load starts when position 10, the footer, is visible
                    // once scrolling stops.
                    if (view.getLastVisiblePosition() == view.getCount() - 1){
                        if(!isAddFootView) {
                            isAddFootView = true;
                            footView.setVisibility(View.VISIBLE);
                            // With no header, dataList.size() is the footer's position, so this
                            // jumps to the now-visible loading footer.
                            listView.setSelection(dataList.size());
                            // The page request runs 700 ms after the footer appears. isAddFootView
                            // stays true until the reply, which blocks more loads in the meantime.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    requestData();
                                    handler.removeCallbacks(this);
                                }
                            },700);
                        }
                        // Saved each time scrolling stops at the bottom, including while a load is
                        // still pending.
                        scrolledX=listView.getScrollX();    //记录滚动位置
                        scrolledY=listView.getScrollY();
                    }
                    break;
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        }
    };
}
