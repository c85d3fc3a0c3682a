/*
 * Response with a list of Item entries, each holding an id, title, topic, image and content URLs
 * and a date kept as a string.
 */
package com.ys.data;

import java.util.List;

public class NetTopIcD extends RootD {
    public List<Item> data;

    public static class Item {
        public int id;
        public String title;
        public String topic;
        public String image_url;
        public String content_url;
        public String date;
    }
}
