package com.ys.data;

import java.util.List;

public class LyxzD extends RootD {
    /**
     * Null, not empty, when the response has no data field.
     */
    public List<Item> data;

    public static class Item {
        public int id;
        public String title;
        public String titleimg;
        public String name;
    }
}
