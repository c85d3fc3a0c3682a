/*
 * Response listing Item entries with string id, name, header, desc and star_sign plus an int type.
 */
package com.ys.data;

import java.util.List;

public class WoPetStarD extends RootD {

    public List<Item> data;

    public static class Item {
        public String id;
        public String name;
        public String header;
        public String desc;
        public String star_sign;
        public int type;
    }
}
