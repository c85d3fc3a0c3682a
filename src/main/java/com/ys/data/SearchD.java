/*
 * Response listing Item entries of string id and name.
 */
package com.ys.data;

import java.util.List;

public class SearchD extends RootD {

    public List<Item> data;

    public static class Item {
        public String id;
        public String name;
    }
}
