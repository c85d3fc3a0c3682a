package com.ys.data;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ys.js.R;

import java.util.ArrayList;

/**
 * 热门标签搜索结果列表，每行一个标签名；列表由调用者持有并更新
 */
public class SearchHotTagAdapter extends BaseAdapter {
    private LayoutInflater layoutInflater = null;
    private ArrayList<HotTagD.Item> dataList = null;

    public SearchHotTagAdapter(Context context, ArrayList<HotTagD.Item> dataList) {
        this.layoutInflater = LayoutInflater.from(context);
        this.dataList = dataList;
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public HotTagD.Item getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.search_item, parent, false);
        }
        ((TextView) convertView).setText(getItem(position).name);
        return convertView;
    }
}
