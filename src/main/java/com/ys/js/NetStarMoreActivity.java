/*
 * Lists ranked net stars page by page with pull-to-refresh and load-more at the bottom, and opens
 * an info screen when a row is tapped. Page 1 is always fetched from U.NET_STAR_MORE when the
 * screen is created. Each reply comes back through handler, which hides the loading indicators,
 * parses NetStarMoreD with Gson, advances pageIndex and passes the items to upUI. StarAdapter
 * renders the same list object that the activity fills.
 */
package com.ys.js;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.google.gson.Gson;
import com.ys.data.NetStarMoreD;
import com.ys.data.WangHongRankD;
import com.ys.http.HttpConst;
import com.ys.http.OkHttpUtils;
import com.ys.http.ParamBody;
import com.ys.url.ServerCode;
import com.ys.url.U;

import java.util.ArrayList;
import java.util.List;

public class NetStarMoreActivity extends UMengActivity{
	/**
	 * Page to request next: 1 at the start and after a refresh, raised by one on each successful
	 * reply.
	 */
	private int pageIndex = 1;                             //第几页
	/**
	 * True while a load-more is pending; it blocks another one from starting until handler clears
	 * it.
	 */
	private boolean isAddFootView = false;
	private View footView = null;
    private ListView listView = null;
    private SwipeRefreshLayout swipeRefreshLayout = null;
    private StarAdapter starAdapter = null;
    /**
     * Shared with StarAdapter, which holds this same reference.
     */
    private ArrayList<WangHongRankD.Item> dataListtopStarData = new ArrayList<WangHongRankD.Item>();
    private NetStarMoreActivity context = null;
    private RequestManager requestManager = null;
    /**
     * Offsets captured when the list settles at the bottom, reapplied by handler once the footer
     * is hidden.
     */
    private int scrolledX = 0;
    private int scrolledY = 0;
	
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.backView:
                	finish();
                    break;

                default:
                	break;
            }
        }
    };

    private SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {  //刷新
    	public void onRefresh() {
    		// A refresh restarts paging: page 1 is requested and the old rows are dropped, so the
    		// reply is not appended after them.
    		pageIndex = 1;
    		dataListtopStarData .clear();
			requestData(1);
		}
    };
    
    private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {

		public void onScrollStateChanged(AbsListView absListView, int newState) {
			switch (newState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				// True when the footer, which getCount counts as the last row, is visible; e.g. 10
				// items give a count of 11, so the last visible position must be 10.
				if (absListView.getLastVisiblePosition() == (absListView.getCount() - 1)) {
					if (isAddFootView == false) {
						isAddFootView = true;
						footView.setVisibility(View.VISIBLE);
						// Index size is the footer, so the loading row scrolls into view; the
						// request is sent 750 ms later.
						listView.setSelection(dataListtopStarData.size());
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								requestData(1);  //加载更多
								handler.removeCallbacks(this);
							}
						}, 750);
						
					}
					scrolledX = listView.getScrollX();
					scrolledY = listView.getScrollY();
				}
				break;
			default:
				break;
			}
		}

		public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		}

	};

	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// Runs for every reply, success or failure, so a failed load-more still hides the
			// footer and allows loading again.
			if (isAddFootView) {
				isAddFootView = false;
				footView.setVisibility(View.GONE);
				listView.scrollTo(scrolledX, scrolledY);
			}

			if (swipeRefreshLayout.isRefreshing()) {
				swipeRefreshLayout.setRefreshing(false);
			}
			switch (msg.arg1) {
			case HttpConst.ACTION_SUCCESS: // 成功了
				String str = msg.obj.toString();
				if (str != null) {
					Gson gson = new Gson();
					NetStarMoreD mxkMoreD = gson.fromJson(str, NetStarMoreD.class);
					// Any code other than 1 keeps the page. The toast is shown only after the first
					// page has loaded.
					if (mxkMoreD.code == ServerCode.SUCCESS) {
						// E.g. once pages 1 and 2 have arrived, pageIndex is 3, the page the next
						// load-more asks for.
						pageIndex++;
						upUI(mxkMoreD.data);
					} else {
						if (pageIndex > 1) {
							Toast.makeText(context, R.string.allLoadOver, Toast.LENGTH_SHORT).show();
						}
					}
				}
				break;

			case HttpConst.ACTION_FAIL: // 失败了
				// A failed request leaves pageIndex unchanged, so the next attempt asks for the
				// same page.
				Toast.makeText(context, R.string.getDataFail, Toast.LENGTH_SHORT).show();
				break;

			default:
				break;
			}
			// Returning false also passes the message on to the Handler's own handleMessage.
			return false;
		}
	});
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ming_xing_quan_item4);
        // Glide manager bound to this activity; the adapter loads the avatars through it.
        requestManager = Glide.with(this);
        context = this;
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeLayout);
        swipeRefreshLayout.setOnRefreshListener(onRefreshListener);
        ImageView backImageView = (ImageView) findViewById(R.id.backView);
        backImageView.setOnClickListener(onClickListener);
        ((TextView) findViewById(R.id.titleView)).setText(R.string.mingXingKuGnegDuo);
        ((TextView) findViewById(R.id.rightTextView)).setVisibility(View.INVISIBLE);
        starAdapter = new StarAdapter(context, dataListtopStarData);
        listView = (ListView) findViewById(R.id.listView);
        // The FrameLayout keeps the footer row in the list while footView collapses with GONE.
        FrameLayout footLayout = new FrameLayout(this);
        footView = LayoutInflater.from(this).inflate(R.layout.list_foot_layout, null);
        footView.setVisibility(View.GONE);
        footLayout.addView(footView);
        listView.addFooterView(footLayout);
        listView.setAdapter(starAdapter);
        listView.setOnScrollListener(onScrollListener);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // the footer row has no data item behind it
                if (position >= dataListtopStarData.size()) {
                    return;
                }
                Intent intent = new Intent();
                // ID goes out as a String made from the numeric id.
                intent.putExtra("ID", ""+dataListtopStarData.get(position).id);
                intent.putExtra("NAME", dataListtopStarData.get(position).name);
                intent.setClass(NetStarMoreActivity.this, XingBaGuaWangHongInfoActivity.class);
                startActivity(intent);
            }
        });
        // No cached data is checked here; page 1 always comes from the server.
        requestData(1);
    }
    /**
     * Every caller passes type 1. The page sent is pageIndex as it stands when this runs, and the
     * reply arrives later on handler.
     */
    private void requestData(int type) {
		ParamBody paramPart = new ParamBody();
		paramPart.addGetParam("type", type);
		paramPart.addGetParam("p", pageIndex);
		OkHttpUtils.getInstance().getParamBody(handler, U.NET_STAR_MORE, paramPart);
	}
    
    /**
     * Adds each item in order. notifyDataSetChanged then redraws, since the adapter reads this
     * same list.
     */
    private void upUI(List<WangHongRankD.Item> Data){
    	for(int i=0;i<Data.size();i++){
    		dataListtopStarData.add(Data.get(i));
    		
    	}
    	starAdapter.notifyDataSetChanged();
    }
    
    private class StarAdapter extends BaseAdapter {
        private ArrayList<WangHongRankD.Item> dataList = null;
        private LayoutInflater layoutInflater = null;

        public StarAdapter(Context context, ArrayList<WangHongRankD.Item> dataList) {
            layoutInflater = LayoutInflater.from(context);
            this.dataList = dataList;
        }

        public int getCount() {
            return dataList != null ? dataList.size() : 0;
        }

        public WangHongRankD.Item getItem(int position) {
            return dataList != null ? dataList.get(position) : null;
        }

        /**
         * All rows report id 0; clicks go by position.
         */
        public long getItemId(int position) {
            return 0;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder viewHolder;
            // A fresh row is inflated only when no recycled view is given. Its children are cached
            // in a ViewHolder tag for reuse.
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
            final WangHongRankD.Item item = getItem(position);
            viewHolder.name.setText(item.name);
            // Rank is position plus one, so the first row reads NO.1.
            viewHolder.ranking.setText("NO." + (position + 1));
            // The fan text is the mingXingKuFenSi string followed by the likes count.
            viewHolder.fans.setText(getResources().getString(R.string.mingXingKuFenSi) + item.likes);
            // The avatar loads through the activity's Glide manager, showing me_head until the
            // image arrives and drawn round by GlideCircleTransform.
            context.requestManager.load(item.header).placeholder(R.drawable.me_head).transform(new GlideCircleTransform(context))
                            .into(viewHolder.headView);
            return convertView;
        }
    }
    
    private class ViewHolder {
        public ImageView headView = null;
        public TextView ranking = null;
        public TextView name = null;
        public TextView fans = null;

    }
}
