/*
 * Response whose data is a plain list of strings.
 */
package com.ys.data;

import java.util.List;

public class PostImgD extends RootD{
    public List<String> data;
}
