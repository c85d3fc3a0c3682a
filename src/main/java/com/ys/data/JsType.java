package com.ys.data;

/**
 * Base for feed items; TypeResultDeserializer sets type_id to pick each item's view type.
 */
public class JsType {
    public int type_id;//定义数据类型
}
