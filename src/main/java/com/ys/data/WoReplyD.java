/*
 * Holds the messages WoMsgDeserializer builds, typed as WoMsgType or its subclass WoMsgReply; the
 * list starts empty.
 */
package com.ys.data;

import java.util.ArrayList;
import java.util.List;

public class WoReplyD extends RootD {
  
  public List<WoMsgType> data = new ArrayList<WoMsgType>();
  
}
