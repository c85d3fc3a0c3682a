/*
 * Plain data holder extending MingXingInfoItem with public fields set by callers; the type goes
 * straight to the superclass.
 */
package com.ys.js;

public class MingXingSelfInfoItem extends MingXingInfoItem {

    public String desc;
    public int id;
    public String img_url;
    public int is_liked;
    public int likes;
    public String name;
    public String star_sign;
    public int totalPage;

    public MingXingSelfInfoItem(int type) {
        super(type);
    }

}
