/*
 * Holds the mixed items NetStarDeserializer builds; the list starts empty so entries can be
 * appended.
 */
package com.ys.data;

import java.util.ArrayList;
import java.util.List;

public class NetStarInfo extends RootD {
     public List<XbgWangHongRoot> data = new ArrayList<>();
}
