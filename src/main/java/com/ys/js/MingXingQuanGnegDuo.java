/*
 * Shows a paged, ranked list of stars with pull-to-refresh and load-more, and opens a detail
 * screen when a row is tapped. requestData sends the type and the current pageIndex to U.MXK_MORE,
 * and the reply comes back to handler. handler parses the reply with Gson, advances pageIndex and
 * appends the items through upUI, which notifies StarAdapter. StarAdapter holds the same list
 * object as dataListtopStarData, so whatever the activity adds to that list is what the rows
 * render. At creation, data already held in JsApp.mxkD is shown as page 1 when it is present.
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
import com.ys.data.MxItem;
import com.ys.data.MxkMoreD;
import com.ys.http.HttpConst;
import com.ys.http.OkHttpUtils;
import com.ys.http.ParamBody;
import com.ys.url.ServerCode;
import com.ys.url.U;

import java.util.ArrayList;
import java.util.List;

public class MingXingQuanGnegDuo extends UMengActivity{
	/**
	 * Next page to request. It starts at 1 and rises only after a successful reply, so once page 1
	 * has arrived the next load-more asks for p=2.
	 */
	private int pageIndex = 1;                             //第几页
	/**
	 * Load-more guard: it stays true from the moment the footer is shown until handler gets the
	 * reply, so further stops at the bottom queue no extra requests.
	 */
	private boolean isAddFootView = false;
	private View footView = null;
    private ListView listView = null;
    private SwipeRefreshLayout swipeRefreshLayout = null;
    private StarAdapter starAdapter = null;
    /**
     * Backing list for the rows; StarAdapter keeps this same reference.
     */
    private ArrayList<MxItem> dataListtopStarData = new ArrayList<MxItem>();
    private MingXingQuanGnegDuo context = null;
    private RequestManager requestManager = null;
    /**
     * Scroll offsets saved when a load-more starts, and reapplied by handler after the footer is
     * hidden.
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
    		// Paging restarts at 1 and the old rows are dropped, so the reply replaces the list
    		// instead of being appended after stale rows.
    		pageIndex = 1;
    		dataListtopStarData.clear();
			requestData(1);
		}
    };
    
    private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {

		public void onScrollStateChanged(AbsListView absListView, int newState) {
			switch (newState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				// getCount includes the footer row, so this holds when the footer is on screen;
				// e.g. 20 items plus the footer give a count of 21 and a last visible position of
				// 20.
				if (absListView.getLastVisiblePosition() == (absListView.getCount() - 1)) {
					if (isAddFootView == false) {
						isAddFootView = true;
						footView.setVisibility(View.VISIBLE);
						// Position size is the footer row, so the loading footer scrolls into
						// view; the request follows 750 ms later.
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
	
	
    /**
     * Receives every HTTP reply from OkHttpUtils. The spinner and footer are cleared first, so
     * they stop on success and on failure alike.
     */
    private Handler handler = new Handler(new Handler.Callback() {
    	
		@Override
		public boolean handleMessage(Message msg) {
			
			if (swipeRefreshLayout.isRefreshing()) {   //刷新云停止
                swipeRefreshLayout.setRefreshing(false);
            }
			
			if (isAddFootView) {
				isAddFootView = false;
				footView.setVisibility(View.GONE);
				listView.scrollTo(scrolledX, scrolledY);
			}
			
			switch (msg.arg1) {
			case HttpConst.ACTION_SUCCESS:     //成功了
				String str = msg.obj.toString();
				if (str != null) {
					Gson gson = new Gson();
					MxkMoreD mxkMoreD = gson.fromJson(str, MxkMoreD.class);
					// Only a success code advances pageIndex and appends; e.g. after page 2
					// arrives, pageIndex becomes 3. Any other code leaves pageIndex as it is, and
					// the all-loaded toast shows only once at least one page is on screen.
					if (mxkMoreD.code == ServerCode.SUCCESS) {
						pageIndex++;
						upUI(mxkMoreD.data);
                    } else { 
                    	if (pageIndex > 1) {
                            Toast.makeText(MingXingQuanGnegDuo.this, R.string.allLoadOver, Toast.LENGTH_SHORT).show();
                        }
                    }
				}
				break;
				
			case HttpConst.ACTION_FAIL:   //失败了
				Toast.makeText(context, R.string.getDataFail, Toast.LENGTH_SHORT).show();
				break;

			default:
				break;
			}
			// Returning false lets the Handler's own handleMessage run as well.
			return false;
		}
	});
    
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ming_xing_quan_item4);
        // Glide requests are bound to this activity; StarAdapter loads the avatars through this
        // field.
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
        // The footer is wrapped in a FrameLayout so that hiding footView with GONE collapses it
        // while the footer row stays in the list.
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
                // ID is passed as a String built from the numeric id. Position maps straight to
                // the list index because only a footer is added.
                intent.putExtra("ID", "" + dataListtopStarData.get(position).id);
                intent.putExtra("NAME", dataListtopStarData.get(position).name);
                intent.setClass(MingXingQuanGnegDuo.this, MingXingGeRenActivity.class);
                startActivity(intent);
            }
        });
        
        // With cached data, its topStar list is shown as page 1 and pageIndex moves to 2, so the
        // first load-more asks for page 2. Without it, page 1 is fetched. A pull-to-refresh always
        // refetches page 1.
        if(JsApp.mxkD == null){  //还没有值
        	requestData(1); //先去明星库拿到更多明星数据
        }else{
        	pageIndex++;
        	upUI(JsApp.mxkD.data.topStar);
        }
        
    }
    
    
    /**
     * Every caller passes type 1. pageIndex is read when this runs and the reply arrives later on
     * handler, so pageIndex must already name the wanted page.
     */
    private void requestData(int type) {
		ParamBody paramPart = new ParamBody();
		paramPart.addGetParam("type", type);
		paramPart.addGetParam("p", pageIndex);
		OkHttpUtils.getInstance().getParamBody(handler, U.MXK_MORE, paramPart);
	}

    
    /**
     * Appends rather than replaces. The adapter reads this same list, so notifyDataSetChanged is
     * enough to redraw.
     */
    private void upUI(List<MxItem> starList){
    	dataListtopStarData.addAll(starList);
    	starAdapter.notifyDataSetChanged();
    }
    
    
    private class StarAdapter extends BaseAdapter {
        private ArrayList<MxItem> dataList = null;
        private LayoutInflater layoutInflater = null;

        public StarAdapter(Context context, ArrayList<MxItem> dataList) {
            layoutInflater = LayoutInflater.from(context);
            this.dataList = dataList;
        }

        public int getCount() {
            return dataList != null ? dataList.size() : 0;
        }

        public MxItem getItem(int position) {
            return dataList != null ? dataList.get(position) : null;
        }

        /**
         * Every row reports id 0; item clicks go by position instead.
         */
        public long getItemId(int position) {
            return 0;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder viewHolder;
            // A row is inflated only when no recycled view is given. Its child views are stored in
            // a ViewHolder tag, so reused rows skip findViewById.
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
            final MxItem item = getItem(position);
            viewHolder.name.setText(item.name);
            // Rank is the 1-based position, so position 0 shows NO.1.
            viewHolder.ranking.setText("NO." + (position + 1));
            viewHolder.fans.setText(getResources().getString(R.string.mingXingKuFenSi) + item.likes);
            // The avatar loads through the activity's Glide manager, with me_head as the
            // placeholder and drawn round by GlideCircleTransform.
            context.requestManager.load(item.header).placeholder(R.drawable.me_head)
                            .transform(new GlideCircleTransform(context))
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
