package com.ys.data;

public class WoMsgType {
    //title	string	-	新闻标题
    //header  string  -從機頭像
    //name	string	-	從機名稱
    public int nid;
    public int tid;
    public String title;
    public String header;
    public String name;
    public String content;
    /**
     * time is a long, unlike the String publish times elsewhere.
     */
    public long time;
    public String link;
    public int type;
}
