/*
 * Reuses the rows and default layout of SearchAdapter, but reads each row's name from a
 * HotTagD.Item.
 */
package com.ys.data;

import android.content.Context;

import com.ys.js.SearchAdapter;

import java.util.ArrayList;

/**
 * 热门标签搜索结果列表，每行一个标签名；列表由调用者持有并更新
 */
public class SearchHotTagAdapter extends SearchAdapter {
    public SearchHotTagAdapter(Context context, ArrayList<HotTagD.Item> dataList) {
        super(context, dataList);
    }

    @Override
    protected String getName(int position) {
        // Every element of the list passed in must be a HotTagD.Item, or this cast throws
        // ClassCastException.
        return ((HotTagD.Item) getItem(position)).name;
    }
}
