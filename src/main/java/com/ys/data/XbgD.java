/*
 * Holds the typed feed items TypeResultDeserializer builds, in server order; the list starts
 * empty.
 */
package com.ys.data;

import java.util.ArrayList;
import java.util.List;

public class XbgD extends RootD {
    public List<JsType> data = new ArrayList<JsType>();
}
