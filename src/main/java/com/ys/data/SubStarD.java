/*
 * Response whose Data holds a StarItem list and a TypeItem list. TypeItem pairs checked and
 * default icons with a category name and id. StarItem keeps likes as a string but is_liked as an
 * int.
 */
package com.ys.data;

import java.util.List;

public class SubStarD extends RootD {
    public Data data;

    public static class Data {
        public List<StarItem> list;
        public List<TypeItem> types;
    }

    public static class TypeItem {
        public String checked_ico;
        public String default_ico;
        public String cat_name;
        public String id;
    }

    public static class StarItem {
        public String header;
        public String name;
        public String likes;
        public String content_url;
        public int id;
        public int is_liked;
    }
}
