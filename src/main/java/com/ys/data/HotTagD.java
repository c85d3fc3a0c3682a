/*
 * Response with a list of tag Item entries and an int type kept beside the list; id and click_num
 * are strings.
 */
package com.ys.data;

import java.util.List;

public class HotTagD extends RootD {

    public List<Item> data;
    public int type;

    public static class Item {
        public String id;
        public String name;
        public String click_num;
    }
}
