/*
 * Pairs a type, 0 by default, with a list of HotTagD.Item entries that starts empty.
 */
package com.ys.data;

import java.util.ArrayList;

public class HotTagItem {
    public int type =0;
    public ArrayList<HotTagD.Item> tagList = new ArrayList<>();
}
