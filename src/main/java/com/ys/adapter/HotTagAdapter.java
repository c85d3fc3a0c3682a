/*
 * Lays out rows of hot tags. Each HotTagItem picks one of five row layouts through its type field
 * and supplies a list of tags to fill that layout's TextViews. getView switches on the view type,
 * inflates or reuses the row, gathers the TextViews into a holder array sized for that layout, and
 * hands them to updateItem. updateItem writes each tag's name, colours the first tag red and the
 * rest red or purple at random, and attaches a listener that opens HotTagNewsActivity for that
 * tag.
 */
package com.ys.adapter;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ys.data.HotTagD;
import com.ys.data.HotTagItem;
import com.ys.js.HotTagNewsActivity;
import com.ys.js.R;

import java.util.ArrayList;
import java.util.Random;

public class HotTagAdapter extends BaseAdapter {

    private ArrayList<HotTagItem> dataList = null;
    private LayoutInflater layoutInflater = null;
    private Fragment fragment = null;
    /**
     * Shared by all rows to choose tag backgrounds; a new colour is drawn each time a row is
     * bound.
     */
    private Random random = null;

    public HotTagAdapter(Fragment fragment, ArrayList<HotTagItem> dataList){
        this.layoutInflater = LayoutInflater.from(fragment.getContext());
        this.dataList = dataList;
        this.random = new Random();
        this.fragment = fragment;
    }

    /**
     * Must match the number of switch cases in getView, because the widget keeps one recycle pool
     * per view type.
     */
    @Override
    public int getViewTypeCount() {
        return 5;
    }

    /**
     * The item's type field is used directly, so it must lie in 0 to 4; a null item falls back to
     * BaseAdapter's value of 0.
     */
    @Override
    public int getItemViewType(int position) {
        HotTagItem item = getItem(position);
        return item!=null?item.type:super.getItemViewType(position);
    }

    @Override
    public int getCount() {
        return dataList!=null?dataList.size():0;
    }

    @Override
    public HotTagItem getItem(int i) {
        return dataList!=null?dataList.get(i):null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        // Views are recycled per type, so a non-null view here was built by the same case, and the
        // cast to that case's holder succeeds.
        final int itemViewType = getItemViewType(position);
        switch(itemViewType){
            case 0:
            {
                ViewHolder0 viewHolder = null;
                // Only this layout looks up its five TextViews once, on inflate; the other cases
                // refill the holder on every bind.
                if(view==null){
                    viewHolder = new ViewHolder0();
                    view = layoutInflater.inflate(R.layout.xing_ba_pi_hot_tag_item0, null);
                    viewHolder.tagArr[0] = (TextView)view.findViewById(R.id.hotTagView0);
                    viewHolder.tagArr[1] = (TextView)view.findViewById(R.id.hotTagView1);
                    viewHolder.tagArr[2] = (TextView)view.findViewById(R.id.hotTagView2);
                    viewHolder.tagArr[3] = (TextView)view.findViewById(R.id.hotTagView3);
                    viewHolder.tagArr[4] = (TextView)view.findViewById(R.id.hotTagView4);
                    view.setTag(viewHolder);
                }else{
                    viewHolder = (ViewHolder0)view.getTag();
                }
                HotTagItem item = getItem(position);
                updateItem(item, viewHolder.tagArr);
            }
                break;
            case 1:
            {
                ViewHolder1 viewHolder = null;
                if(view==null){
                    viewHolder = new ViewHolder1();
                    view = layoutInflater.inflate(R.layout.xing_ba_pi_hot_tag_item1, null);
                    view.setTag(viewHolder);
                }else{
                    viewHolder = (ViewHolder1)view.getTag();
                }
                 // These lookups run on every bind, so a reused row gets its TextViews again; the
                 // layouts for types 1 to 4 hold 7, 6, 6 and 5 tags.
                 viewHolder.tagArr[0] = (TextView)view.findViewById(R.id.hotTagView0);
                 viewHolder.tagArr[1] = (TextView)view.findViewById(R.id.hotTagView1);
                 viewHolder.tagArr[2] = (TextView)view.findViewById(R.id.hotTagView2);
                 viewHolder.tagArr[3] = (TextView)view.findViewById(R.id.hotTagView3);
                 viewHolder.tagArr[4] = (TextView)view.findViewById(R.id.hotTagView4);
                 viewHolder.tagArr[5] = (TextView)view.findViewById(R.id.hotTagView5);
                 viewHolder.tagArr[6] = (TextView)view.findViewById(R.id.hotTagView6);
                HotTagItem item = getItem(position);
                updateItem(item, viewHolder.tagArr);
            }
                break;
            case 2:
            {
                ViewHolder2 viewHolder = null;
                if(view==null){
                    viewHolder = new ViewHolder2();
                    view = layoutInflater.inflate(R.layout.xing_ba_pi_hot_tag_item2, null);
                    view.setTag(viewHolder);
                }else{
                    viewHolder = (ViewHolder2)view.getTag();
                }
                viewHolder.tagArr[0] = (TextView)view.findViewById(R.id.hotTagView0);
                viewHolder.tagArr[1] = (TextView)view.findViewById(R.id.hotTagView1);
                viewHolder.tagArr[2] = (TextView)view.findViewById(R.id.hotTagView2);
                viewHolder.tagArr[3] = (TextView)view.findViewById(R.id.hotTagView3);
                viewHolder.tagArr[4] = (TextView)view.findViewById(R.id.hotTagView4);
                viewHolder.tagArr[5] = (TextView)view.findViewById(R.id.hotTagView5);
                HotTagItem item = getItem(position);
                updateItem(item, viewHolder.tagArr);
            }
                break;
            case 3:
            {
                ViewHolder3 viewHolder = null;
                if(view==null){
                    viewHolder = new ViewHolder3();
                    view = layoutInflater.inflate(R.layout.xing_ba_pi_hot_tag_item3, null);
                    view.setTag(viewHolder);
                }else{
                    viewHolder = (ViewHolder3)view.getTag();
                }
                viewHolder.tagArr[0] = (TextView)view.findViewById(R.id.hotTagView0);
                viewHolder.tagArr[1] = (TextView)view.findViewById(R.id.hotTagView1);
                viewHolder.tagArr[2] = (TextView)view.findViewById(R.id.hotTagView2);
                viewHolder.tagArr[3] = (TextView)view.findViewById(R.id.hotTagView3);
                viewHolder.tagArr[4] = (TextView)view.findViewById(R.id.hotTagView4);
                viewHolder.tagArr[5] = (TextView)view.findViewById(R.id.hotTagView5);
                HotTagItem item = getItem(position);
                updateItem(item, viewHolder.tagArr);
            }
                break;
            case 4:
            {
                ViewHolder4 viewHolder = null;
                if(view==null){
                    viewHolder = new ViewHolder4();
                    view = layoutInflater.inflate(R.layout.xing_ba_pi_hot_tag_item4, null);
                    view.setTag(viewHolder);
                }else{
                    viewHolder = (ViewHolder4)view.getTag();
                }
                viewHolder.tagArr[0] = (TextView)view.findViewById(R.id.hotTagView0);
                viewHolder.tagArr[1] = (TextView)view.findViewById(R.id.hotTagView1);
                viewHolder.tagArr[2] = (TextView)view.findViewById(R.id.hotTagView2);
                viewHolder.tagArr[3] = (TextView)view.findViewById(R.id.hotTagView3);
                viewHolder.tagArr[4] = (TextView)view.findViewById(R.id.hotTagView4);
                HotTagItem item = getItem(position);
                updateItem(item, viewHolder.tagArr);
            }
                break;
        }
        return view;
    }

    /**
     * Fills the first tagList.size() entries of tagArr, so a list must not have more tags than its
     * layout has TextViews; entries past the end are left as they were.
     */
    private void updateItem(HotTagItem hotTagItem, TextView[] tagArr){
        for(int j=0; j<hotTagItem.tagList.size(); j++){
            tagArr[j].setText(hotTagItem.tagList.get(j).name);
            // The first tag of a row is always red; only the others are random.
            if(j==0){
                tagArr[0].setBackgroundResource(R.drawable.hot_tag_red);
            }else{
                // nextInt can be negative and Java's remainder keeps the sign, so the result is 0,
                // 1 or -1; only 0 gives red, e.g. -7 % 2 is -1 and picks purple.
                if(random.nextInt()%2 == 0){
                    tagArr[j].setBackgroundResource(R.drawable.hot_tag_red);
                }else{
                    tagArr[j].setBackgroundResource(R.drawable.hot_tag_purple);
                }
            }
            // A fresh listener bound to this tag replaces any listener left from the row's
            // previous item.
            tagArr[j].setOnClickListener(new ItemOnClickLisener(hotTagItem.tagList.get(j)));
        }
    }

    /**
     * The holders differ only in array length, matching the TextView count of each layout.
     */
    private class ViewHolder0{
        public TextView[] tagArr = new TextView[5];
    }
    private class ViewHolder1{
        public TextView[] tagArr = new TextView[7];
    }
    private class ViewHolder2{
        public TextView[] tagArr = new TextView[6];
    }
    private class ViewHolder3{
        public TextView[] tagArr = new TextView[6];
    }
    private class ViewHolder4{
        public TextView[] tagArr = new TextView[5];
    }

    /**
     * Click handler tied to one HotTagD.Item: it puts the tag's name as TITLE and its id as CATID
     * into an explicit intent for HotTagNewsActivity, started from the fragment's context.
     */
    private class ItemOnClickLisener implements View.OnClickListener{
        private HotTagD.Item item = null;

        public ItemOnClickLisener(HotTagD.Item item){
            this.item = item;
        }
        @Override
        public void onClick(View view) {
            Intent intent=new Intent();
            intent.putExtra("TITLE", item.name);
            intent.putExtra("CATID", item.id);
            intent.setClass(fragment.getContext(), HotTagNewsActivity.class);
            fragment.getContext().startActivity(intent);
        }
    }

}
