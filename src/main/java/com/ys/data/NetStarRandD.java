/*
 * Response whose data is a plain list of WangHongRankD.Item entries.
 */
package com.ys.data;

import java.util.List;

public class NetStarRandD extends RootD {
  
  public List<WangHongRankD.Item> data;
  
}
