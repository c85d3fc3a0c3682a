/*
 * Response listing Item entries whose four string fields default to empty strings, not null.
 */
package com.ys.data;

import java.util.List;

public class RhsjD extends RootD {
    public List<Item> data;

    public static class Item {
        public String exp = "";
        public String lebe = "";
        public String title = "";
        public String desc = "";
    }
}
