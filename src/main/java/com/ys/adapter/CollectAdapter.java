/*
 * Binds a list of SZSCD.Item records to rows of the ming_xing_news_item layout. Each row shows a
 * title, publisher, category and count as text, plus a thumbnail that Glide loads through the
 * owning fragment's request manager. A ViewHolder kept in the row's tag saves the view lookups
 * when a row is recycled.
 */
package com.ys.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.ys.data.SZSCD;
import com.ys.js.R;
import com.ys.js.XingBaGuaBaseFragment;

import java.util.ArrayList;

public class CollectAdapter extends BaseAdapter {

    private LayoutInflater layoutInflater = null;
    private ArrayList<SZSCD.Item> dataList = null;
    private XingBaGuaBaseFragment fragment = null;

    /**
     * The inflater comes from the fragment's activity, so the fragment must be attached when this
     * runs; the list is kept as given.
     */
    public CollectAdapter(XingBaGuaBaseFragment fragment, ArrayList<SZSCD.Item> dataList){
        this.layoutInflater = LayoutInflater.from(fragment.getActivity());
        this.dataList = dataList;
        this.fragment = fragment;
    }
    @Override
    public int getCount() {
        // A null list counts as empty, so no rows are shown and getItem is never reached.
        return dataList!=null?dataList.size():0;
    }

    @Override
    public SZSCD.Item getItem(int postion) {
        return dataList!=null?dataList.get(postion):null;
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, so ids carry no meaning here.
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        SZSCD.Item data = getItem(i);

        ViewHolder viewHolder = null;
        if(view==null){
            viewHolder = new ViewHolder();
            view = layoutInflater.inflate(R.layout.ming_xing_news_item, null);
            viewHolder.imageView = (ImageView)view.findViewById(R.id.mingXingNewsHeadView);
            viewHolder.titleView = (TextView)view.findViewById(R.id.mingXingNewsTitleView);
            viewHolder.fromView = (TextView)view.findViewById(R.id.mingXingNewsFromView);
            viewHolder.typeView = (TextView)view.findViewById(R.id.mingXingNewsTypeView);
            viewHolder.numView = (TextView)view.findViewById(R.id.mingXingCollectView);
            view.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder)view.getTag();
        }
        viewHolder.titleView.setText(data.title);
        viewHolder.fromView.setText(data.publisher);
        // Appending an empty string hands setText a String, so a number is shown as text instead
        // of being read as a resource id.
        viewHolder.numView.setText(data.view+"");
        viewHolder.typeView.setText(data.cat_name);

        // Glide shows default_img0 while loading and caches both the source and the resized image
        // on disk.
        fragment.requestManager.load(data.img)
                .placeholder(R.drawable.default_img0)
                .diskCacheStrategy(DiskCacheStrategy.ALL).crossFade()
                .into(viewHolder.imageView);
        return view;
    }

    private class ViewHolder{
        public ImageView imageView;
        private TextView titleView;//标题
        private TextView fromView;//来源
        private TextView typeView;//分类
        private TextView numView;	//点击量
    }

}
