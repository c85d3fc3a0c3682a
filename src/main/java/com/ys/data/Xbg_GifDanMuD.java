/*
 * Response listing Item entries; Item is a non-static inner class, so each instance belongs to an
 * enclosing Xbg_GifDanMuD.
 */
package com.ys.data;

import java.util.List;

public class Xbg_GifDanMuD extends RootD {
    public List<Item> data;
    public class Item{
        public int id;
        public String userName;
        public String header;
        public String bgColor;
        public String info;
    }
}
