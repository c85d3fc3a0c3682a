/*
 * Response with one Data object: profile fields, likes and is_liked, a totalPage count, a list of
 * News wrappers and a list of Loved entries.
 */
package com.ys.data;

import java.util.List;

public class MXZYD extends RootD {
    
    public Data data;

    /**
     * News carries its own type_id next to a single NewsItem rather than extending JsType, so it
     * does not pass through TypeResultDeserializer's branching.
     */
    public static class News {
        public int type_id;
        public NewsItem data;
    }
    public static class NewsItem {
        public String image_url;
        public String content_url;
        public int content_id;
        public String title;
        public String publisher;
        public int cat_id;
        public String cat_name;
        public int view;
    }
    public static class Loved {
        public int id;
        public String name;
        public int likes;
        public String relation_title;
        public String header;
        public String star_sign;
        public String desc;
        public int is_liked;
    }
    public static class Data {
        public int id;
        public String name;
        public String star_sign;
        public String desc;
        public String img_url;
        public int likes;
        public int is_liked;
        /**
         * totalPage sits inside Data here, whereas MxkMoreD keeps it at the top level of the
         * response.
         */
        public int totalPage;
        public List<News> news;
        public List<Loved> loved;
    }
}
