/*
 * Pairs a parameter key with the file to send under that key.
 */
package com.ys.http;

import java.io.File;

public class FileParam {
	public String key = null;
	public File file = null;
	
	public FileParam(String key,File file){
		this.key = key;
		this.file = file;
	}
}
