/*
 * Binds Xbg_WangHongD.Item records to rows of xbg_wang_hong_item. Each row holds a head image
 * sized once from the screen width, a name, a like count and an optional icon. Images load through
 * the owning fragment's Glide request manager, and a static ViewHolder in each row's tag keeps the
 * looked-up views for recycled rows.
 */
package com.ys.adapter;

import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ys.data.Xbg_WangHongD;
import com.ys.js.R;
import com.ys.js.XingBaGua_WangHong;
import com.ys.tools.T;

import java.util.ArrayList;

public class Xbg_WangHong_Adapter extends BaseAdapter {
	
	private ArrayList<Xbg_WangHongD.Item> wangHongDataList = null;
	private XingBaGua_WangHong mFragment = null;
	private LayoutInflater layoutInflater = null;

	private int mScreenW = 0;
	private int mImgH = 0, mImgW = 0;

	public Xbg_WangHong_Adapter(XingBaGua_WangHong fragment, ArrayList<Xbg_WangHongD.Item> dataList){
		mFragment = fragment;
		wangHongDataList = dataList;
		this.layoutInflater = LayoutInflater.from(fragment.getActivity());
		WindowManager wm = fragment.getActivity().getWindowManager();
		 DisplayMetrics dm = new DisplayMetrics();  
	     wm.getDefaultDisplay().getMetrics(dm);  
		 mScreenW = dm.widthPixels;
		 // Width is half of the screen width less T.dip2px(activity, 24.0F), and height is 1.5
		 // times that width; e.g. a 1080 px screen with 72 returned gives (1080-72)/2 = 504 and
		 // 504*3/2 = 756.
		 mImgW = (mScreenW - T.dip2px(fragment.getActivity(), 24.0F))/2;
		 mImgH = mImgW*3/2;
	}
	@Override
	public int getCount() {
		return wangHongDataList!=null?wangHongDataList.size():0;
	}

	@Override
	public Xbg_WangHongD.Item getItem(int i) {
		return wangHongDataList!=null?wangHongDataList.get(i):null;
	}

	@Override
	public long getItemId(int i) {
		return 0;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		ViewHolder viewHolder = null;
		if(view==null){
			viewHolder = new ViewHolder();
			view = layoutInflater.inflate(R.layout.xbg_wang_hong_item, null);
			viewHolder.mHead=(ImageView)view.findViewById(R.id.xbgwanghong_item_iv_head);
			// The cast needs the image's parent in the layout to be a RelativeLayout; the size is
			// set only on inflate, since every row uses the same size.
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)viewHolder.mHead.getLayoutParams();
			params.width = mImgW;
			params.height = mImgH;
			viewHolder.mHead.setLayoutParams(params);
			viewHolder.nameView = (TextView)view.findViewById(R.id.nameView);
			viewHolder.numView = (TextView)view.findViewById(R.id.numView);
			viewHolder.iconView = (ImageView)view.findViewById(R.id.iconView);
			view.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder)view.getTag();
		}
		Xbg_WangHongD.Item item = getItem(i);
		mFragment.requestManager.load(item.recommend_header)
				.placeholder(R.drawable.default_img0)
				.error(R.drawable.default_img0)
				.into(viewHolder.mHead);
		viewHolder.nameView.setText(item.name);
		viewHolder.numView.setText(""+item.likes);
		// Hidden first because a recycled row may still show the previous item's icon; it is shown
		// again only for a non-null, non-empty URL.
		viewHolder.iconView.setVisibility(View.GONE);
		if(item.recommend_ico!=null && !item.recommend_ico.equals("")){
			viewHolder.iconView.setVisibility(View.VISIBLE);
			mFragment.requestManager.load(item.recommend_ico).into(viewHolder.iconView);
		}

		return view;
	}

	private static class ViewHolder{
		public ImageView mHead;
		public TextView nameView;
		public TextView numView;
		public ImageView iconView;
	}
}
