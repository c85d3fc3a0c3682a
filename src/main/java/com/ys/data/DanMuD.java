/*
 * Response listing DanMu entries; each entry can carry a nested PInfo with a quoted user name,
 * content and publish time.
 */
package com.ys.data;

import java.util.List;

public class DanMuD extends RootD {
    public List<DanMu> data;

    public static class DanMu {
        public int id;
        public int uid;
        public String user_name;
        public String user_header;
        public String content;
        public String publish_time;
        public int votes_number;
        public int is_voted;
        public String nid;
        public PInfo pInfo;
    }
}
