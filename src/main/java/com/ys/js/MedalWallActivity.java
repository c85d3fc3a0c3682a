/*
 * Shows three medal categories of five levels each in grids, driven by a string array of three
 * earned-level counts passed in the intent extra MEDALARR. onCreate builds one MedalItem list per
 * category from the parallel icon and text tables, marks each level up to the received count as
 * earned, and binds the list to a MedalAdapter. Tapping an item opens a single shared PopupWindow
 * beside it with that level's condition and reward. Scrolling or the back key closes the popup,
 * and a new tap replaces it.
 */
package com.ys.js;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ys.custom.view.NotScrollGridView;
import com.ys.tools.T;

import java.util.ArrayList;

/****
 * 功能：勋章墙
 */
public class MedalWallActivity extends UMengActivity {

	/**第一个勋章数据*/
	private int[][] medalArr0 = { { R.drawable.xun_zhangicon0a, R.drawable.xun_zhangicon0b },
			{ R.drawable.xun_zhangicon1a, R.drawable.xun_zhangicon1b },
			{ R.drawable.xun_zhangicon2a, R.drawable.xun_zhangicon2b },
			{ R.drawable.xun_zhangicon3a, R.drawable.xun_zhangicon3b },
			{ R.drawable.xun_zhangicon4a, R.drawable.xun_zhangicon4b } };

	/**第一个勋章文字数据*/
	private String[][] strArr1 = { { "个人等级达到LV1", "奖励10金币" }, { "个人等级达到LV5", "奖励40金币" },
			{ "个人等级达到LV12", "奖励80金币" }, { "个人等级达到LV20", "奖励120金币" }, { "个人等级达到LV30", "奖励200金币" } };

	/**第二个勋章数据*/
	private int[][] medalArr1 = { { R.drawable.bao_liao_icon0a, R.drawable.bao_liao_icon0b },
			{ R.drawable.bao_liao_icon1a, R.drawable.bao_liao_icon1b },
			{ R.drawable.bao_liao_icon2a, R.drawable.bao_liao_icon2b },
			{ R.drawable.bao_liao_icon3a, R.drawable.bao_liao_icon3b },
			{ R.drawable.bao_liao_icon4a, R.drawable.bao_liao_icon4b } };

	/**第二个勋章文字数据*/
	private String[][] strArr2 = { { "在道听途说爆料次数高达20次并且验证都属于真实爆料", "奖励40金币" }, { "在道听途说爆料次数高达50次并且验证都属于真实爆料", "奖励100金币" },
			{ "在道听途说爆料次数高达90次并且验证都属于真实爆料", "奖励160金币" }, { "在道听途说爆料次数高达140次并且验证都属于真实爆料", "奖励220金币" },
			{ "在道听途说爆料次数高达200次并且验证都属于真实爆料", "奖励280金币" } };

	/**第三个勋章数据*/
	private int[][] medalArr2 = { { R.drawable.dan_mu_icon0a, R.drawable.dan_mu_icon0b },
			{ R.drawable.dan_mu_icon1a, R.drawable.dan_mu_icon1b },
			{ R.drawable.dan_mu_icon2a, R.drawable.dan_mu_icon2b },
			{ R.drawable.dan_mu_icon3a, R.drawable.dan_mu_icon3b },
			{ R.drawable.dan_mu_icon4a, R.drawable.dan_mu_icon4b } };

	/**第三个勋章提示文字数据*/
	private String[][] strArr3 = { { "发表弹幕次数超过100条", "奖励10金币" }, { "发表弹幕次数超过250条", "奖励30金币" },
			{ "发表弹幕次数超过550条", "奖励50金币" }, { "发表弹幕次数超过1000条", "奖励100金币" }, { "发表弹幕次数超过1600条", "奖励150金币" } };

	/** 勋章数据 */
	private String[] medalArr = null;

	/** 勋章终端显示布局 */
	private FrameLayout medalLayout = null;

	/**
	 * 功能：监听类对象
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {

			// Only backView is registered with this listener in this file, so the single case
			// covers every click it receives.
			switch (view.getId()) {
			case R.id.backView:
				finish();
				break;
			}
		}

	};
	
	/**
	 * 功能:缓存显示弹窗
	 */
	private PopupWindow popupWindow = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.medal_wall_layout);

		ScrollView scrollView = (ScrollView) this.findViewById(R.id.scrollView);
		scrollView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				// Any drag closes the open tip, because the popup sits at fixed screen coordinates
				// and would not follow the scrolled item. Returning false lets the ScrollView
				// still scroll.
				if(event.getAction()==MotionEvent.ACTION_MOVE){
					
					if(popupWindow!=null){
						
						popupWindow.dismiss();
					}
				}
				return false;
			}
		});
		
		medalLayout = (FrameLayout) findViewById(R.id.medalLayout);

		// Expected to hold at least three numeric strings, one earned-level count per category in
		// grid order. Each is parsed with Integer.parseInt below.
		medalArr = this.getIntent().getStringArrayExtra("MEDALARR");

		ImageView backView = (ImageView) findViewById(R.id.backView);
		backView.setOnClickListener(onClickListener);

		TextView titleView = (TextView) findViewById(R.id.titleView);
		titleView.setText("荣誉勋章馆");

		TextView rightView = (TextView) findViewById(R.id.rightTextView);
		rightView.setVisibility(View.INVISIBLE);

		TextView typeView0 = (TextView) findViewById(R.id.typeLayout0).findViewById(R.id.typeTextView);
		typeView0.setText("据说家");
		TextView typeView1 = (TextView) findViewById(R.id.typeLayout1).findViewById(R.id.typeTextView);
		typeView1.setText("爆料达人");
		TextView typeView2 = (TextView) findViewById(R.id.typeLayout2).findViewById(R.id.typeTextView);
		typeView2.setText("弹幕飞人");

		// 数据
		final ArrayList<MedalItem> dataList0 = new ArrayList<MedalItem>();
		// Five levels per category, matching the five rows of each icon and text table.
		for (int i = 0; i < 5; i++) {

			MedalItem medalItem = new MedalItem();
			medalItem.tipStr1 = strArr1[i][0];
			medalItem.tipStr2 = strArr1[i][1];
			medalItem.str = "LV" + (i + 1);

			// Levels up to the received count are earned. With "3", LV1 to LV3 get the second
			// icon, a colour and a background, while LV4 and LV5 keep the first icon and the
			// MedalItem defaults.
			if ((i + 1) <= Integer.parseInt(medalArr[0])) {

				medalItem.icon = medalArr0[i][1];
				medalItem.strColor = R.color.medalColor1;
				medalItem.medalBg = R.drawable.bao_liao_bg;
			} else {
				medalItem.icon = medalArr0[i][0];
			}
			dataList0.add(medalItem);
		}
		// 适配器
		MedalAdapter medalAdapter0 = new MedalAdapter(MedalWallActivity.this, dataList0);
		// 布局
		NotScrollGridView gridView0 = (NotScrollGridView) findViewById(R.id.gridView0);
		gridView0.setAdapter(medalAdapter0);
		gridView0.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				boolean isLeft = true;
				// Of the five positions, only index 2 has position%3 equal to 2. Its tip opens
				// toward the item's left, and every other tip opens to the right.
				if(position%3==2){
					
					isLeft = false;
				}
				openPop(view, dataList0.get(position), isLeft);
			}
		});

		// 数据
		final ArrayList<MedalItem> dataList1 = new ArrayList<MedalItem>();
		for (int i = 0; i < 5; i++) {

			MedalItem medalItem = new MedalItem();
			medalItem.tipStr1 = strArr2[i][0];
			medalItem.tipStr2 = strArr2[i][1];
			medalItem.str = "LV" + (i + 1);

			// Same earned rule as the first category, driven by medalArr[1].
			if ((i + 1) <= Integer.parseInt(medalArr[1])) {

				medalItem.icon = medalArr1[i][1];
				medalItem.strColor = R.color.medalColor2;
				medalItem.medalBg = R.drawable.xun_zhang_bg;
			} else {
				medalItem.icon = medalArr1[i][0];
			}
			dataList1.add(medalItem);
		}
		// 适配器
		MedalAdapter medalAdapter1 = new MedalAdapter(MedalWallActivity.this, dataList1);
		// 布局
		NotScrollGridView gridView1 = (NotScrollGridView) findViewById(R.id.gridView1);
		gridView1.setAdapter(medalAdapter1);
		gridView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				boolean isLeft = true;
				if(position%3==2){
					
					isLeft = false;
				}
				openPop(view, dataList1.get(position), isLeft);
			}
		});

		final ArrayList<MedalItem> dataList2 = new ArrayList<MedalItem>();
		for (int i = 0; i < 5; i++) {

			MedalItem medalItem = new MedalItem();
			medalItem.tipStr1 = strArr3[i][0];
			medalItem.tipStr2 = strArr3[i][1];
			medalItem.str = "LV" + (i + 1);

			// The third category reads medalArr[2]. A count of 0 or less leaves all five levels
			// unearned, and 5 or more marks them all earned.
			if ((i + 1) <= Integer.parseInt(medalArr[2])) {

				medalItem.icon = medalArr2[i][1];
				medalItem.strColor = R.color.medalColor3;
				medalItem.medalBg = R.drawable.dan_mu_bg;
			} else {
				medalItem.icon = medalArr2[i][0];
			}
			dataList2.add(medalItem);
		}
		// 适配器
		MedalAdapter medalAdapter2 = new MedalAdapter(MedalWallActivity.this, dataList2);
		// 布局
		NotScrollGridView gridView2 = (NotScrollGridView) findViewById(R.id.gridView2);
		gridView2.setAdapter(medalAdapter2);
		gridView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				boolean isLeft = true;
				if(position%3==2){
					
					isLeft = false;
				}
				openPop(view, dataList2.get(position), isLeft);
			}
		});
	}
	
	/**
	 * 功能：打开popupwidow这个win框
	 * @param itemView：布局
	 * @param medalItem：勋章显示对象
	 * @param isLeft：左边=true,右边=false
	 */
	@SuppressWarnings("deprecation")
	private void openPop(View itemView, MedalItem medalItem, boolean isLeft){
		
		// Only one tip is shown at a time: the previous popup is dismissed before the field is
		// replaced.
		if(popupWindow!=null){
			
			popupWindow.dismiss();
		}
		int[] location = new int[2];
		// Screen coordinates supply the vertical position. The horizontal one below comes from
		// getX, which is relative to the item's parent.
		itemView.getLocationOnScreen(location);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.medal_tip_layout, null);
		// Measuring with unspecified specs gives the tip's natural size, which the left-side
		// placement needs through getMeasuredWidth.
		view.measure(0, 0);
		
		LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.bgLayout);
		TextView tipView1 = (TextView) view.findViewById(R.id.tipTextView1);
		tipView1.setText(medalItem.tipStr1);
		TextView tipView2 = (TextView) view.findViewById(R.id.tipTextView2);
		tipView2.setText(medalItem.tipStr2);
		popupWindow = new PopupWindow(view, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		itemView.measure(0, 0);
		if(isLeft){
			
			// Right-side placement starts three quarters across the item. For a 200-pixel-wide
			// item at x=40, the tip's left edge is at 40+150=190. It is lowered by 10% of the
			// item's measured height.
			popupWindow.showAtLocation(itemView, Gravity.NO_GRAVITY, (int)itemView.getX()+(int)(itemView.getWidth()*(0.75f)), location[1] + (int)(itemView.getMeasuredHeight()*(0.1f)));
		}else {
			
			// Left-side placement shifts the tip left from the item's x by 73% of its own measured
			// width. For example, a 300-pixel tip beside an item at x=400 starts at 400-219=181.
			popupWindow.showAtLocation(itemView, Gravity.NO_GRAVITY, (int)itemView.getX()-(int)(view.getMeasuredWidth()*(0.73f)), location[1] + (int)(itemView.getMeasuredHeight()*(0.1f)));
			// The mirrored background and the 10dp padding are applied only on this side; the
			// right side keeps the layout's own background.
			linearLayout.setBackgroundResource(R.drawable.medal_pop_bg1);
			int padding = T.dip2px(MedalWallActivity.this, 10f);
			linearLayout.setPadding(padding, padding, padding, padding);
		}
		// Making the content focusable in touch mode lets it take key events for the back-key
		// listener below.
		popupWindow.getContentView().setFocusableInTouchMode(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.getContentView().setOnKeyListener(new View.OnKeyListener() {
            
			@Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Returning false after dismissing lets the back key continue to its normal
                // handling.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    popupWindow.dismiss();
                }
                return false;
            }
        });
	}
	
	/***
	 * 功能：勋章界面显示适配器
	 */
	private class MedalAdapter extends BaseAdapter {

		/** 数据 */
		private ArrayList<MedalItem> dataList = null;
		/** 渲染组 */
		private LayoutInflater layoutInflater = null;
		/** 上下文 */
		private Context context = null;

		public MedalAdapter(Context context, ArrayList<MedalItem> dataList) {
			layoutInflater = LayoutInflater.from(context);
			this.dataList = dataList;
			this.context = context;
		}

		@Override
		public int getCount() {

			// A null list yields zero items, so the grid shows nothing instead of failing.
			return dataList != null ? dataList.size() : 0;
		}

		@Override
		public MedalItem getItem(int position) {

			return dataList != null ? dataList.get(position) : null;
		}

		@Override
		public long getItemId(int position) {

			// Every item reports id 0; the grid click listeners use position, not id.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Row views are recycled through the view tag: a holder is created and stored only
			// when a new row is inflated.
			MedalViewHolder viewHolder = null;
			if (convertView == null) {

				viewHolder = new MedalViewHolder();
				
				convertView = layoutInflater.inflate(R.layout.medal_item, null);

				// 图片
				viewHolder.iconView = (ImageView) convertView.findViewById(R.id.imageView);
				// The icon is set only while a new row is inflated. The text, background and
				// colour below are rebound on every call.
				viewHolder.iconView.setImageResource(dataList.get(position).icon);
				
				// 文字
				viewHolder.textView = (TextView) convertView.findViewById(R.id.textView);
				convertView.setTag(viewHolder);
			} else {

				viewHolder = (MedalViewHolder) convertView.getTag();
			}
			MedalItem item = getItem(position);
			viewHolder.textView.setText(item.str);
			viewHolder.textView.setBackgroundResource(item.medalBg);
			// strColor holds a colour resource id, so it is resolved through the resources instead
			// of being passed as a colour value.
			viewHolder.textView.setTextColor(context.getResources().getColor(item.strColor));
			return convertView;
		}
	}

	/**
	 * 功能：勋章列表项的视图缓存
	 */
	private class MedalViewHolder {

		/** 图片 */
		public ImageView iconView = null;
		/** 文字 */
		public TextView textView = null;
	}

	/**
	 * 功能:勋章显示的时候的数据类
	 */
	private class MedalItem {

		/** 图片 */
		public int icon;
		/** 文字 */
		public String str;
		
		/** 提示详解 */
		public String tipStr1;
		/**
		 * The reward line of the tip; tipStr1 above is the condition line, and openPop shows both.
		 */
		public String tipStr2;
		/** 资源背景 */
		public int medalBg = R.drawable.medal_icon;
		/** 勋章文字颜色 */
		public int strColor = R.color.menuTextColorB;
	}
}
