/*
 * Item for server type_id 5, given view type 4; Data adds publisher, publish time, category and
 * view count to the image, link and title fields.
 */
package com.ys.data;

public class NetStarInfoNews extends XbgWangHongRoot {
    public Data data;

    public static class Data {
        public String image_url;
        public String content_url;
        public int content_id;
        public String title;
        public String publisher;
        public String publish_time;
        public int cat_id;
        public String cat_name;
        public int view;
    }
}
