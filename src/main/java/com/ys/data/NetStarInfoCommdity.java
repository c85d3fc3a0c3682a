/*
 * Item built for server type_id 3, given view type 2, with an image, name and url.
 */
package com.ys.data;

public class NetStarInfoCommdity extends XbgWangHongRoot {
    public Data data;

    public static class Data {
        public String img;
        public String name;
        public String url;
    }
}
