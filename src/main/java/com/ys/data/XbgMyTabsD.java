/*
 * Response whose data is a list of ChannelItem tabs.
 */
package com.ys.data;

import com.ys.adapter.ChannelItem;

import java.util.List;

public class XbgMyTabsD extends RootD {

    public List<ChannelItem> data;
}
