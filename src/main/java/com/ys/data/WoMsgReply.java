package com.ys.data;

/**
 * Filled from the same element as its parent, so nid, tid and type are set too.
 */
public class WoMsgReply extends WoMsgType {
    //ID	int	-	排序ID
    //nid	int	-	新闻主键ID
    //tid	int	-	新闻分类ID
    //type	int	-	1.系统通知，2.回复通知
    //re_content  string -     原始内容
    public int id;
    public String re_content;
    public String selfname;
    public int votes;
    public int is_voted;
}
