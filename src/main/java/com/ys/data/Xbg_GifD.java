/*
 * Feed item for server type_id 6, given view type 3; Data holds GIF and still image URLs with
 * their size. isAuto, isDanMuOpen (true by default) and gifDanMu are local state the deserializer
 * leaves untouched.
 */
package com.ys.data;

public class Xbg_GifD extends JsType{
    public Data data;
    /**判断当前数据是否自动添加*/
    public boolean isAuto = false;
    /**是否开启弹幕*/
    public boolean isDanMuOpen = true;
    /**gifDanMu 显示的弹幕*/
    public Xbg_GifDanMuD gifDanMu = null;
    public static class Data {
        public String title;
        public int content_id;
        public String gif;
        public String img;
        public String publisher;
        public int img_width;
        public int img_height;
        public int is_collect;
    }
}
