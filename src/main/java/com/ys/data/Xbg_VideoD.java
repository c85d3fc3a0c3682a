/*
 * Holds one video entry in a nested Data object with a cover image, a title and a link.
 */
package com.ys.data;

public class Xbg_VideoD extends JsType{
    public Data data;

    public static class Data{
        public int content_id;
        public String cover_img;
        public String title;
        public String link_url;
    }
}
