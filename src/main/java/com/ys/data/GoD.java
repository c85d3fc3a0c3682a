/*
 * Response holding a list of Item entries, each with an id, header, name and an isSelect flag.
 */
package com.ys.data;

import java.util.List;

public class GoD extends RootD {
    public List<Item> data;

    public static class Item {
        public int id;
        public String header;
        public String name;
        public boolean isSelect;
    }
}
