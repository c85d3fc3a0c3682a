/*
 * Collects request parameters in three public lists, which OkHttpUtils reads directly when it
 * builds the URL and the body. The int overloads turn the number into its decimal string with
 * string concatenation, so 5 becomes "5".
 */
package com.ys.http;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** 请求参数：GET参数拼在URL上；POST参数放在请求体里，有文件时以multipart发送。按加入顺序保存，键可重复 */
public class ParamBody {
    public List<StringParam> getParams = new ArrayList<StringParam>();
    public List<StringParam> postParams = new ArrayList<StringParam>();
    public List<FileParam> fileParams = new ArrayList<FileParam>();

    public void addGetParam(String key, String value) {
        getParams.add(new StringParam(key, value));
    }

    public void addGetParam(String key, int value) {
        addGetParam(key, "" + value);
    }

    public void addPostParam(String key, String value) {
        postParams.add(new StringParam(key, value));
    }

    public void addPostParam(String key, int value) {
        addPostParam(key, "" + value);
    }

    /**
     * A File under a POST key makes OkHttpUtils send the whole POST body as multipart.
     */
    public void addPostParam(String key, File file) {
        fileParams.add(new FileParam(key, file));
    }
}
