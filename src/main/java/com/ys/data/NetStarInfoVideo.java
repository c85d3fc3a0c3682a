/*
 * Item for server type_id 7, given view type 5, holding cover image, content id, link and title.
 */
package com.ys.data;

public class NetStarInfoVideo extends XbgWangHongRoot {
    public Data data;
    public static class Data {
        public String cover_img;
        public int content_id;
        public String link_url;
        public String title;
    }
}
