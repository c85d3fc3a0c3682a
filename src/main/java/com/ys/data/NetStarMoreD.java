/*
 * Response pairing a page of WangHongRankD.Item entries with the totalPage count.
 */
package com.ys.data;

import java.util.List;

public class NetStarMoreD extends RootD {
  
  public List<WangHongRankD.Item> data;
  
  public int totalPage;
  
}
