/*
 * Serializable record for one entry in a channel list: id, name, sort order, selection flag and a
 * visibility flag that starts true; toString prints only id, name and selected.
 */
package com.ys.adapter;

import java.io.Serializable;

/**
 * 频道管理列表
 */
public class ChannelItem implements Serializable{

    /**
     * 栏目对应ID
     */
    public Integer id;
    /**
     * 栏目对应NAME
     */
    public String cat_name;
    /**
     * 栏目在整体中的排序顺序  rank
     */
    public Integer orderId;
    /**
     * 栏目是否选中
     */
    public Integer selected;
    /**
     * 控制项目是否显示
     */
    public boolean isShow = true;
    private static final long serialVersionUID = -6465237897027410019L;

    @Override
    public String toString() {
        return "ChannelItem [id=" + id + ", name=" + cat_name + ", selected=" + selected + "]";
    }
}
