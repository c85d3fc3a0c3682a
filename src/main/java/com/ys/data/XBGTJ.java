/*
 * Response whose data stays an org.json JSONArray rather than typed items.
 */
package com.ys.data;

import org.json.JSONArray;

public class XBGTJ extends RootD{
    public JSONArray data;
}
