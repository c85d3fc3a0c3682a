package com.ys.data;

import java.util.List;

/**
 * Response listing Item entries, each tying a name and link to ids nid and tid. Each entry has a
 * title, content and pcontent, a publish time, a votes count and is_voted.
 */
public class WoDanMuD extends RootD {

    public List<Item> data;

    public static class Item {
        public int id;
        public String name;
        public String link;
        public int nid;
        public int tid;
        public String title;
        public String content;
        public String pcontent;
        public String publish_time;
        public int votes;
        public int is_voted;
    }
}
