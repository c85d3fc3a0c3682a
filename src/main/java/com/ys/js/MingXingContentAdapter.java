/*
 * Declares an empty public class with no fields or methods.
 */
package com.ys.js;

public class MingXingContentAdapter {
}
