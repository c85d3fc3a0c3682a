/*
 * Feeds a FancyCoverFlow with a fixed copy of the recommended items. It reports a thousand times
 * the real item count and maps each position back to an item with a modulo, so the flow can be
 * scrolled a long way in both directions. Each cell is an 85dp square with a circle-cropped avatar
 * and a name, loaded through the fragment's Glide RequestManager.
 */
package com.ys.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.ys.custom.view.FancyCoverFlow;
import com.ys.custom.view.FancyCoverFlowAdapter;
import com.ys.data.Xbg_MingXingTjD;
import com.ys.js.GlideCircleTransform;
import com.ys.js.R;
import com.ys.js.XingBaGuaBaseFragment;
import com.ys.tools.T;

import java.util.ArrayList;
import java.util.List;

public class XingBaGua_TuiJian_MingXingAdapter extends FancyCoverFlowAdapter
{
//====================================================
//	Fields
//====================================================
	private List<Xbg_MingXingTjD.Item> mDatas = new ArrayList<Xbg_MingXingTjD.Item>();
	/**
	 * Supplies the activity used for inflating and sizing cells, and the RequestManager used for
	 * image loads.
	 */
	private XingBaGuaBaseFragment mFragment;
	private LayoutInflater mInflater;
	
//====================================================
//	Constructor
//====================================================
	public XingBaGua_TuiJian_MingXingAdapter(XingBaGuaBaseFragment tuiJianFragment, Xbg_MingXingTjD data)
	{
	    this.mFragment = tuiJianFragment;
	    
	    mInflater = LayoutInflater.from(tuiJianFragment.getActivity());
	    mDatas.clear();
	    // Copies the given items, so later changes to data.data do not reach the flow.
	    mDatas.addAll(data.data);
	}
	
	@Override
	public int getCount() 
	{
		if (mDatas != null)
		{
			// For example, 4 items give a count of 4000. With no items the count is 0, so getItem
			// is never reached with a modulo by zero.
			return mDatas.size() * 1000;
		}
		return 0;
	}

	@Override
	public Xbg_MingXingTjD.Item getItem(int position) 
	{
		if (mDatas != null)
		{
			// For example, with 4 items, position 2005 gives 2005 % 4 = 1, which is the second
			// item.
			return mDatas.get(position % mDatas.size());
		}
		return null;
	}

	@Override
	public long getItemId(int position)
	{
		// Returns the position itself, so repeats of the same item get different ids.
		return position;
	}
	
	@Override
	public View getCoverFlowItem(int position, View convertView, ViewGroup parent) 
	{
		final ViewHolder viewHolder;
		if (convertView == null)
		{
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.mingxingtuijian_item, null);
			viewHolder.imageView = (ImageView) convertView.findViewById(R.id.mingxingtuijian_item_img);
			viewHolder.nameView = (TextView)convertView.findViewById(R.id.nameView);
			int size = T.dip2px(mFragment.getActivity(), 85);
			// The 85dp size is turned into pixels for the current screen density and set as the
			// cell's size in the cover flow.
			convertView.setLayoutParams(new FancyCoverFlow.LayoutParams(size,size));
			convertView.setTag(viewHolder);
		}
	    else
	    {
	    	viewHolder = (ViewHolder) convertView.getTag();
	    }
		
		Xbg_MingXingTjD.Item item = getItem(position);
		viewHolder.nameView.setText(item.name);
		// The DiskCacheStrategy.ALL setting caches both the original image and the transformed
		// circle on disk, which helps because the same few avatars repeat across the whole range.
		mFragment.requestManager
		.load(item.header)
		.placeholder(R.drawable.me_head)
		.error(R.drawable.me_head)
		.diskCacheStrategy(DiskCacheStrategy.ALL)
		.transform(new GlideCircleTransform(mFragment.getContext()))
		.crossFade()
		.into(viewHolder.imageView);
		
		return convertView;
	}

//====================================================
//	ViewHolder
//====================================================
	private class ViewHolder
    {
        public ImageView imageView;
        public TextView nameView;
    }
}
