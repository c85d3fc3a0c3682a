/*
 * Response listing notice Item entries with content, title, add time and image.
 */
package com.ys.data;

import java.util.List;

public class WoNoticeD extends RootD {
    public List<Item> data;

    public static class Item {
        public String content;
        public String title;
        public String addtime;
        public String img;
    }
}
