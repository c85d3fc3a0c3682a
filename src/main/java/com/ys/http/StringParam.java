/*
 * Pairs a parameter key with its string value.
 */
package com.ys.http;

public class StringParam {
	public String key = null;
	public String str = null;
	
	public StringParam(String key,String str){
		this.key = key;
		this.str = str;
	}
}
