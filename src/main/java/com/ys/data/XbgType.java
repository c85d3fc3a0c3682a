/*
 * Response whose Data holds two ChannelItem lists, cats and others.
 */
package com.ys.data;

import com.ys.adapter.ChannelItem;

import java.util.List;

public class XbgType extends RootD {
    public Data data;

    public static class Data {
        public List<ChannelItem> cats;
        public List<ChannelItem> others;
    }
}
