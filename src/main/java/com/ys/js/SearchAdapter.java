/*
 * A list adapter that shows one name per row from a list owned by the caller. Each row is a
 * TextView, reused when the list recycles it, whose text comes from getName. Subclasses change the
 * element type by overriding getName, and the row layout through the protected constructor.
 */
package com.ys.js;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ys.data.SearchD;

import java.util.ArrayList;
import java.util.List;

/**
 * 明星、网红搜索结果列表，每行一个名字；列表由调用者持有并更新
 */
public class SearchAdapter extends BaseAdapter {
    private LayoutInflater layoutInflater = null;
    private List<?> dataList = null;
    private int layoutId = R.layout.search_item;

    public SearchAdapter(Context context, ArrayList<?> dataList) {
        this.layoutInflater = LayoutInflater.from(context);
        // The list is kept by reference. The caller changes it and calls notifyDataSetChanged to
        // refresh the rows.
        this.dataList = dataList;
    }

    /** 每行用给定的布局(根为TextView) */
    protected SearchAdapter(Context context, ArrayList<?> dataList, int layoutId) {
        this(context, dataList);
        this.layoutId = layoutId;
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so ids are not stable when items are inserted or
        // removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A layout is inflated only when there is no recycled row to reuse. attachToRoot is
            // false, so the parent's layout params apply but the ListView does the attaching.
            convertView = layoutInflater.inflate(layoutId, parent, false);
        }
        ((TextView) convertView).setText(getName(position));
        return convertView;
    }

    protected String getName(int position) {
        // The default reads SearchD.Item. Lists of any other element type need a subclass that
        // overrides this method.
        return ((SearchD.Item) getItem(position)).name;
    }
}
