/*
 * Province list in which each Province names its city strings; unlike most classes here it does
 * not extend RootD.
 */
package com.ys.data;

import java.util.List;

public class Pos {
    public List<Province> province;

    public static class Province {
        public String name;
        public List<String> city;
    }
}
