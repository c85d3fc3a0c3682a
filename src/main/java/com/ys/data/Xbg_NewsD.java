/*
 * Holds one news entry, with all of its fields grouped in a single nested Data object.
 */
package com.ys.data;

public class Xbg_NewsD extends JsType{
    public Data data;
    public static class Data{
        public int cat_id;
        public String cat_name;
        public String image_url;
        public int content_id;
        public String title;
        public String publisher;
        public int view;
        public String content_url;
    }
}
