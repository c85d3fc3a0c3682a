/*
 * Response carrying one Data object of account fields, including user_token and its
 * token_expire_time.
 */
package com.ys.data;

public class LoginD extends RootD {

    public Data data;

    public static class Data {
        public String user_token;
        /**
         * Several numeric-looking values, such as uid, experience, level and percent, are declared
         * as String, so callers must parse them. Timestamps such as token_expire_time, birth_day
         * and last_login_time are long.
         */
        public String uid;
        public int is_tanmu;
        public String user_name;
        public String experience;
        public String level;
        public String lebe;
        public String header;
        public long token_expire_time;
        public String login_type;
        public long birth_day;
        public int sex;
        public String address;
        public int star_sign;
        public int is_push;
        public int broke_num;
        public int is_invited;
        public int is_reward;
        public String percent;
        public String tags;
        public String signature;
        public long last_login_time;
        public int broke_level;
        public int comment_level;
        public String invitation_code;
        public int is_first;
        public String person_level;
    }
}
