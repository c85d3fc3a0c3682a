/*
 * Holds a list of vote options, reusing the Item option type defined in Xbg_ToupiaoD.
 */
package com.ys.data;

import java.util.List;

public class Xbg_TouPiaoD1 extends RootD{
    public List<Xbg_ToupiaoD.Item> data;
}
