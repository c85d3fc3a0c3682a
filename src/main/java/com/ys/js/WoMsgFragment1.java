/*
 * Shows a paged list of the logged-in user's own posts fetched from a server, with
 * pull-to-refresh, load-more at the bottom, and a like toggle on each row. requestData sends
 * pageIndex plus the uid and token from JsApp.loginD through OkHttpUtils, and the reply comes back
 * to the shared handler tagged HUI_FU. The handler parses the reply into WoDanMuD, appends its
 * items to dataList and advances pageIndex. DanMuAdapter holds the same dataList by reference, so
 * appended items show once notifyDataSetChanged runs. A like tap saves the tapped row's layout and
 * item in fields and sends a ZAN request, and the handler updates that saved row when the reply
 * arrives.
 */
package com.ys.js;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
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
import com.google.gson.JsonSyntaxException;
import com.ys.data.WoDanMuD;
import com.ys.data.ZanD1;
import com.ys.http.HttpConst;
import com.ys.http.OkHttpUtils;
import com.ys.http.ParamBody;
import com.ys.tools.T;
import com.ys.url.ServerCode;
import com.ys.url.U;

import java.util.ArrayList;

public class WoMsgFragment1 extends UMengFragment {

    private int[][] medalLevel = {{R.drawable.xun_zhangicon0a,R.drawable.xun_zhangicon0b,R.drawable.xun_zhangicon1b,
            R.drawable.xun_zhangicon2b,R.drawable.xun_zhangicon3b,R.drawable.xun_zhangicon4b}
            ,{R.drawable.bao_liao_icon0a,R.drawable.bao_liao_icon0b,R.drawable.bao_liao_icon1b,
            R.drawable.bao_liao_icon2b,R.drawable.bao_liao_icon3b,R.drawable.bao_liao_icon4b}
            ,{R.drawable.dan_mu_icon0a,R.drawable.dan_mu_icon0b,R.drawable.dan_mu_icon1b,
            R.drawable.dan_mu_icon2b,R.drawable.dan_mu_icon3b,R.drawable.dan_mu_icon4b}};

    /**
     * Backing list shared by reference with DanMuAdapter; the handler appends to it and a refresh
     * empties it.
     */
    private ArrayList<WoDanMuD.Item> dataList = new ArrayList<WoDanMuD.Item>();

    private DanMuAdapter msgAdapter = null;
    private ListView listView = null;
    /**
     * One-based page number sent as "p". It advances only after a successful page and resets to 1
     * on refresh.
     */
    private int pageIndex = 1;
    private View footView = null;
    private SwipeRefreshLayout swipeRefreshLayout = null;

    /**
     * True while the loading footer is shown and a load-more request is pending. It blocks a
     * second load-more until the handler clears it.
     */
    private boolean isAddFootView = false;

    private RequestManager requestManager = null;

    /**
     * Message.what values passed to OkHttpUtils so the handler can tell a list-page reply from a
     * like reply.
     */
    private final int HUI_FU = 100;
    private final int ZAN = 101;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter and the first request are created here, before any view exists, so the
        // request is already in flight while onCreateView builds the list.
        msgAdapter = new DanMuAdapter(this,dataList);
        requestData();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Glide manager tied to this fragment's lifecycle. It is set here so it exists before the
        // adapter's getView loads avatars.
        requestManager = Glide.with(this);
        View view = inflater.inflate(R.layout.wo_msg_layout0,container,false);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeLayout);

        swipeRefreshLayout.setOnRefreshListener(onRefreshListener);

        // The footer is wrapped in a FrameLayout so the inner view can be set to GONE while the
        // wrapper stays registered as a footer. The footer row counts in getCount, which the
        // scroll listener relies on.
        FrameLayout footLayout = new FrameLayout(getActivity());
        footView = LayoutInflater.from(getActivity()).inflate(R.layout.list_foot_layout,null);
        footView.setVisibility(View.GONE);
        footLayout.addView(footView);
        listView = (ListView) view.findViewById(R.id.listView);
        listView.addFooterView(footLayout);
        listView.setAdapter(msgAdapter);
        listView.setOnScrollListener(onScrollListener);
        return view;
    }

    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Replies can arrive after the fragment is detached. getActivity() is then null, and
            // nothing is touched.
            if(getActivity() == null) {
                return false; //界面已关闭
            }
            if(msg.what == HUI_FU) {
                // The spinner and the footer are cleared for every HUI_FU reply, success or
                // failure, so neither stays visible after a failed load.
                if( swipeRefreshLayout.isRefreshing())
                    swipeRefreshLayout.setRefreshing(false);
                if(isAddFootView) {
                    isAddFootView = false;
                    footView.setVisibility(View.GONE);
                    // Restores the offsets saved by the scroll listener when the load-more
                    // started.
                    listView.scrollTo(scrolledX,scrolledY);
                }
                switch (msg.arg1) {
                    case HttpConst.ACTION_SUCCESS://获得数据
                        String str = msg.obj.toString();
                        Gson gson = new Gson();
                        WoDanMuD woDanMuD;
                        try {
                            woDanMuD = gson.fromJson(str,WoDanMuD.class);
                        } catch (JsonSyntaxException e) {
                            break; //返回的不是JSON
                        }
                        // On success the page is appended and pageIndex advances. Any other code
                        // is shown as the allLoadOver toast and pageIndex stays, so the next
                        // scroll to the bottom asks for the same page again.
                        if(woDanMuD.code == ServerCode.SUCCESS) {
                            pageIndex++;
                            dataList.addAll(woDanMuD.data);
                            msgAdapter.notifyDataSetChanged();
                        } else {
                            Toast.makeText(getActivity(),R.string.allLoadOver,Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case HttpConst.ACTION_FAIL://获得数据失败
                        Toast.makeText(getActivity(),"获得数据失败",Toast.LENGTH_SHORT).show();
                        break;
                }
            } else if(msg.what == ZAN) {
                T.closeProgressDialog();
                switch (msg.arg1) {
                    case HttpConst.ACTION_SUCCESS://点赞或取消赞
                        String str = msg.obj.toString();
                        Gson gson = new Gson();
                        ZanD1 zanD1;
                        try {
                            zanD1 = gson.fromJson(str,ZanD1.class);
                        } catch (JsonSyntaxException e) {
                            break; //返回的不是JSON
                        }
                        // The server's count replaces the row's count, and is_voted flips from its
                        // value before the tap. Example: votes 4 and is_voted 0, reply
                        // votes_number 5, gives "5赞", the selected icon and is_voted 1. Any
                        // nonzero is_voted becomes 0.
                        if(zanD1.code == ServerCode.SUCCESS) {
                            // Uses the row layout and the data item saved by the most recent like
                            // tap.
                            TextView zanView = (TextView) zanLayout.findViewById(R.id.zanNumView);
                            zanView.setText(zanD1.votes_number+"赞");
                            item.votes = zanD1.votes_number;
                            ImageView zanImageView = (ImageView) zanLayout.findViewById(R.id.zanView);
                            if(item.is_voted == 0) {
                                zanImageView.setImageResource(R.drawable.zan_selected);
                                item.is_voted = 1;
                                Toast.makeText(getContext(),R.string.zanSuccess,Toast.LENGTH_SHORT).show();
                            } else {
                                zanImageView.setImageResource(R.drawable.zan_unselect);
                                item.is_voted = 0;
                                Toast.makeText(getContext(), R.string.cancelZan,Toast.LENGTH_SHORT).show();
                            }
                        }
                        break;
                }

            }
            return false;
        }
    });

    private SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // Refresh restarts at page 1 and empties the list before requesting, so the reply
            // fills the list from scratch instead of appending.
            pageIndex = 1;
            dataList.clear();
            msgAdapter.notifyDataSetChanged();
            requestData();
        }
    };

    private int scrolledX = 0;//记住滚动位置
    private int scrolledY = 0;  //记住滚动位置
    private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Load-more starts only when scrolling stops with the last position visible. getCount
            // includes the footer, so with 20 items getCount is 21 and the match is lastItem ==
            // 20, the footer row.
            switch (scrollState) {
                case SCROLL_STATE_IDLE:
                    int lastItem = view.getLastVisiblePosition();
                    if(lastItem == view.getCount()-1){
                        if(!isAddFootView) {
                            isAddFootView = true;
                            footView.setVisibility(View.VISIBLE);
                            // Position dataList.size() is the footer, so this brings the
                            // just-shown loading footer into view.
                            listView.setSelection(dataList.size());
                            // The page request is sent 700 ms after the footer appears.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    requestData();
                                    handler.removeCallbacks(this);
                                }
                            },700);
                        }
                        // Offsets saved here are restored by the handler once the reply arrives.
                        scrolledX = listView.getScrollX();
                        scrolledY = listView.getScrollY();
                    }
                    break;
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        }
    };

    /**
     * Sends a GET with page, uid and user token, and the reply returns to handler tagged HUI_FU.
     * JsApp.loginD and its data must already be set.
     */
    private void requestData() {
        ParamBody paramBody = new ParamBody();
        paramBody.addGetParam("p",pageIndex);
        paramBody.addGetParam("uid", JsApp.loginD.data.uid);
        paramBody.addGetParam("userToken",JsApp.loginD.data.user_token);
        OkHttpUtils.getInstance().getParamBody(handler,HUI_FU, U.WO_DAN_MU,paramBody);
    }

    /**
     * Binds each dataList item to a row. The avatar and the name come from JsApp.loginD, not from
     * the item. Each row also shows the item's time, title, content, like count and an optional
     * quoted reply.
     */
    private class DanMuAdapter extends BaseAdapter {
        private LayoutInflater layoutInflater = null;
        private ArrayList<WoDanMuD.Item> dataList = null;
        private Fragment fragment;
        public DanMuAdapter(Fragment fragment, ArrayList<WoDanMuD.Item> list) {
            this.fragment = fragment;
            // The inflater is taken from fragment.getActivity(), so the adapter must be built
            // while the fragment is attached, as it is in onCreate.
            this.layoutInflater = LayoutInflater.from(fragment.getActivity());
            dataList = list;
        }

        @Override
        public int getCount() {
            return dataList==null?0:dataList.size();
        }

        @Override
        public WoDanMuD.Item getItem(int position) {
            return dataList==null?null:dataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            // A new row is inflated only when there is no recycled view. The child lookups are
            // cached in a ViewHolder stored as the row's tag.
            if(convertView == null) {
                viewHolder = new ViewHolder();
                convertView = layoutInflater.inflate(R.layout.wo_msg_dan_mu_item,null);
                viewHolder.headView = (ImageView) convertView.findViewById(R.id.headView);
                viewHolder.nameView = (TextView) convertView.findViewById(R.id.nameView);
                viewHolder.dateView = (TextView) convertView.findViewById(R.id.dateView);
                viewHolder.titleView = (TextView) convertView.findViewById(R.id.titleView);
                viewHolder.imageView = (ImageView) convertView.findViewById(R.id.imageView);
                viewHolder.replyView = (TextView) convertView.findViewById(R.id.replyView);
                viewHolder.contentLayout = (LinearLayout) convertView.findViewById(R.id.contentLayout);
                viewHolder.zanLayout = (LinearLayout) convertView.findViewById(R.id.zanLayout);
                viewHolder.otherNameView = (TextView) convertView.findViewById(R.id.otherNameView);
                viewHolder.otherReplyView = (TextView) convertView.findViewById(R.id.otherReplyView);
                viewHolder.zanNumView = (TextView) convertView.findViewById(R.id.zanNumView);
                viewHolder.otherLayout = (LinearLayout) convertView.findViewById(R.id.otherLayout);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            final WoDanMuD.Item item = getItem(position);
            requestManager.load(JsApp.loginD.data.header).placeholder(R.drawable.me_head).diskCacheStrategy(DiskCacheStrategy.ALL)
                    .transform(new GlideCircleTransform(getContext())).crossFade().into(viewHolder.headView);
            viewHolder.nameView.setText(JsApp.loginD.data.user_name);
            // publish_time is in seconds. It is parsed as a long and multiplied by 1000 to get
            // milliseconds, e.g. 60 becomes 60000. Text that is not numeric throws
            // NumberFormatException.
            viewHolder.dateView.setText(T.getTime(Long.parseLong(item.publish_time.toString())*1000));
            viewHolder.titleView.setText(item.title);
            viewHolder.replyView.setText(item.content);
            // Listeners are reset on every bind because a recycled row would otherwise keep the
            // previous item captured in its closure.
            viewHolder.contentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    // The nid is passed as a String, while tid is passed as it is stored.
                    intent.putExtra("ID",""+item.nid);
                    intent.putExtra("NEWSURL",item.link);
                    intent.putExtra("TID",item.tid);
                    intent.setClass(getActivity(), NewsActivity.class);
                    getActivity().startActivity(intent);
                }
            });
            // The count and the icon are set on every bind from the item, so a recycled row never
            // shows the previous item's like state.
            viewHolder.zanNumView.setText(item.votes+"赞");
            ((ImageView) viewHolder.zanLayout.findViewById(R.id.zanView)).setImageResource(item.is_voted == 0 ? R.drawable.zan_unselect : R.drawable.zan_selected);

            // A final copy so the click listener below can capture this row's holder.
            final ViewHolder holder = viewHolder;
            viewHolder.zanLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    T.openProgressDialog(getActivity());
                    // Saves the tapped row and its item for the ZAN branch of the handler, which
                    // has no other way to know which row the reply belongs to.
                    zanLayout = holder.zanLayout;
                    WoMsgFragment1.this.item = item;
                    ParamBody paramBody = new ParamBody();
                    paramBody.addGetParam("uid",JsApp.loginD.data.uid);
                    paramBody.addGetParam("userToken",JsApp.loginD.data.user_token);
                    paramBody.addGetParam("id",item.id);
                    OkHttpUtils.getInstance().getParamBody(handler,ZAN,U.XBG_DANMU_ZAN,paramBody);
                }
            });
            // The quoted block appears only when both pcontent and name are present. If either is
            // null it is hidden, which also clears the state left by a recycled row.
            if(item.pcontent==null||item.name==null) {
                viewHolder.otherLayout.setVisibility(View.GONE);
            } else {
                viewHolder.otherLayout.setVisibility(View.VISIBLE);
                viewHolder.otherNameView.setText(item.name);
                viewHolder.otherReplyView.setText(item.pcontent);
            }
            return convertView;
        }
    }

    /**
     * Written by the like tap and read by the ZAN reply. Only one pending like is tracked, so a
     * later tap overwrites it.
     */
    private LinearLayout zanLayout;//消息 保存要点赞的那个布局
    private WoDanMuD.Item item;//保存要点赞的那条弹幕
    /**
     * Caches a row's child views so binding avoids repeated findViewById calls.
     */
    private class ViewHolder {
        public ImageView headView;//头像
        public TextView nameView;//姓名
        public TextView dateView;//时间
        public TextView titleView;//话题
        public ImageView imageView;
        public TextView replyView;//回复
        public LinearLayout contentLayout;//内容
        public LinearLayout zanLayout;//赞
        public TextView otherNameView;
        public TextView otherReplyView;
        public TextView zanNumView;
        public LinearLayout otherLayout;
    }
}
