/*
 * Holds a list of pager items, each with an image, a title and a content link; the list starts
 * empty, not null.
 */
package com.ys.data;

import java.util.ArrayList;
import java.util.List;

public class Xbg_ViewPagerD extends JsType{
    public List<Item> data = new ArrayList<>();
    public static class Item{
        public String id;
        public String img_url;
        public String content_url;
        public String title;
    }
}
