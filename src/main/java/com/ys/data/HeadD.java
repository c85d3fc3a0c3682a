/*
 * Response whose data is a single string, alongside the code and info from RootD.
 */
package com.ys.data;

public class HeadD extends RootD {
    public String data;
}
