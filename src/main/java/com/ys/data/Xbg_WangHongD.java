/*
 * Holds a list of Item entries, each with a name, images and a like count; the list starts empty
 * rather than null.
 */
package com.ys.data;

import java.util.ArrayList;
import java.util.List;

public class Xbg_WangHongD extends JsType{
    public List<Item> data = new ArrayList<>();

    public static class Item{
        public int id;
        public String recommend_ico;
        public String recommend_header;
        public String name;
        public int likes;
    }
}
