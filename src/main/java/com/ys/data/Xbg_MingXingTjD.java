/*
 * Feed item for server type_id 5, given view type 5; data starts empty and gets one Item per JSON
 * array element.
 */
package com.ys.data;

import java.util.ArrayList;
import java.util.List;

public class Xbg_MingXingTjD extends JsType{
    public List<Item> data = new ArrayList<>();
    public static class Item {
        public String id;
        public String name;
        public String header;
    }
}
