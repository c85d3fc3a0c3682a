/*
 * Response pairing a page of MxItem entries with the totalPage count.
 */
package com.ys.data;

import java.util.List;

public class MxkMoreD extends RootD {
  
  public List<MxItem> data;
  
  public int totalPage;
  
}
