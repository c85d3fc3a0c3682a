/*
 * Item for server type_id 4, given view type 3; its list starts empty and gets one Data per JSON
 * array element.
 */
package com.ys.data;

import java.util.ArrayList;
import java.util.List;

public class NetStarInfoOnlineShow extends XbgWangHongRoot {
    public List<Data> data = new ArrayList<>();

    public static class Data {
        public String img;
        public String url;
    }
}
