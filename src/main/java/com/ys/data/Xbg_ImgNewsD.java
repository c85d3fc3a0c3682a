/*
 * Feed item for server type_id 2, given view type 1, with image, link, content id and title.
 */
package com.ys.data;

public class Xbg_ImgNewsD extends JsType{

    public Data data;
    public static class Data {
        public String image_url;
        public String content_url;
        public int content_id;
        public String title;
    }
}
