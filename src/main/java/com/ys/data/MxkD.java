/*
 * Response whose Data holds two MxItem lists, topStar and randStar.
 */
package com.ys.data;

import java.util.List;

public class MxkD extends RootD {
  
  public Data data;
  
  public static class Data {
    public List<MxItem> topStar;
    public List<MxItem> randStar;
  }
}
