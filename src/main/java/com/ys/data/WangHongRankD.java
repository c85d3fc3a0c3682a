/*
 * Response whose Data splits Item entries into topNetStar and randNetStar lists; Item is also
 * reused by NetStarMoreD and NetStarRandD.
 */
package com.ys.data;

import java.util.List;

public class WangHongRankD extends RootD {
  
  public Data data;
  
  public static class Item {
    public int id;
    public String name;
    public int likes;
    public String header;
  }
  public static class Data {
    public List<Item> topNetStar;
    public List<Item> randNetStar;
  }
}
