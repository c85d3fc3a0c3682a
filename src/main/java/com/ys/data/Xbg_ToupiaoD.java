/*
 * Describes a vote: Data holds the vote's header fields and a list of Item options, each carrying
 * its text and its vote tally.
 */
package com.ys.data;

import java.util.List;

public class Xbg_ToupiaoD extends JsType{
    public Data data;

    public static class Data{
        public String vote_id;
        public String icon;
        public String title;
        public int voted;
        public List<Item> content;
    }

    public static class Item{
        public int id;
        public String content;
        public int votes;
    }
}
