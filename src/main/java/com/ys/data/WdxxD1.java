/*
 * Response listing Item entries with string id, name and header and an int count.
 */
package com.ys.data;

import java.util.List;

public class WdxxD1 extends RootD {
    public List<Item> data;

    public static class Item {
        public String id;
        public String name;
        public String header;
        public int count;
    }

}
