/*
 * Star list entry; name, header and likes start as empty strings rather than null, while id and
 * content_url do not.
 */
package com.ys.data;

public class MxItem {
  public int id;
  public String name = "";
  public String header = "";
  public String likes = "";
  public String content_url;
}
