package com.ys.data;

import java.util.List;

public class SZSCD extends RootD {
    public List<Item> data;

    public static class Item {
        public String img;
        public int type;//1-长图,2-gif,3-视频
        public String link;
        public String gif;//gif,-1为普通gif
        public String title;
        public String publisher;
        public String cat_name;
        public int view;
        public int id;
        /**
         * isPlay starts false; the collected GIF list sets it for the GIF that plays.
         */
        public boolean isPlay = false;//默认关闭
    }
}
