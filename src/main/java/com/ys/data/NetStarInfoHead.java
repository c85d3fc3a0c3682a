/*
 * Item built for server type_id 1 with view type 0; Data holds profile and like fields plus
 * has_shop and shop_url.
 */
package com.ys.data;

public class NetStarInfoHead extends XbgWangHongRoot {

    public Data data;

    public static class Data {
        public String header;
        public int id;
        public String name;
        public int likes;
        public int is_liked;
        public String desc;

        public int has_shop;
        public String shop_url;
        public int star_sign;
    }
}
