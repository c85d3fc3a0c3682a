/*
 * Response whose data is a list of Item posts, each holding author fields, level counters,
 * content, an add time and a list of image URL strings.
 */
package com.ys.data;

import java.util.List;

public class DttsD extends RootD {
    public List<Item> data;

    public static class Item {
        public int id;
        public int uid;
        public String user_name;
        public String header;
        public int level;
        public String addr;
        public int broke_level;//打破次数，0表示没有人打破，以后 每次加1
        public int comment_level;//吐口水
        public String content;
        public String addtime;
        public List<String> imgs;
        public int votes_num;//点赞
        public int liked;//是否点过赞
        public int appraisal;//是否被吐过口水
    }
}
