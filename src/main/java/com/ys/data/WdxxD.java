/*
 * Response with one Data object of profile fields plus three Item lists: first_level, second_level
 * and third_level. Each Item holds an id, name, header and relation string.
 */
package com.ys.data;

import java.util.List;

public class WdxxD extends RootD {
    public Data data;

    public static class Data {
        public int id;
        public String name;
        public String header;
        public String star_sign;
        public String desc;
        public String img_url;
        public List<Item> first_level;
        public List<Item> second_level;
        public List<Item> third_level;
    }

    public static class Item {
        public int id;
        public String name;
        public String header;
        public String relation;
    }
}
