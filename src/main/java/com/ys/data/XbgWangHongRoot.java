/*
 * Base of NetStarInfo items; type_id holds the view number NetStarDeserializer assigns and is 0
 * until set.
 */
package com.ys.data;

public class XbgWangHongRoot {
    public int type_id = 0;
}
