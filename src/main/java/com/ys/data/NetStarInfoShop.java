/*
 * Item for server type_id 2, given view type 1, holding shop image, url and title.
 */
package com.ys.data;

public class NetStarInfoShop extends XbgWangHongRoot {
    public Data data;

    public static class Data {
        public String shop_img;
        public String shop_url;
        public String shop_title;
    }
}
