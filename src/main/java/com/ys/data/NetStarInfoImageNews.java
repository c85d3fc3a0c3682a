/*
 * Item for server type_id 6, given view type 6, with image, link, content id and title.
 */
package com.ys.data;

public class NetStarInfoImageNews extends XbgWangHongRoot {
    public Data data;

    public static class Data {
        public String image_url;
        public String content_url;
        public int content_id;
        public String title;
    }
}
