package com.ys.custom.view;

/**
 * Plain int codes for netState in NetLayout and NetLayout1. The values only need to be distinct.
 */
public class NetState {
    public static final int WAIT = 99, FADEIN = 101, FADEOUT = 102;
}
