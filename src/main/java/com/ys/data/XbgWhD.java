/*
 * Response with no fields beyond the code and info from RootD.
 */
package com.ys.data;

public class XbgWhD extends RootD {

}
