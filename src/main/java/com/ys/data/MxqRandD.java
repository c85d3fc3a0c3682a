/*
 * Response whose data is a plain list of MxItem entries.
 */
package com.ys.data;

import java.util.List;

public class MxqRandD extends RootD {

    public List<MxItem> data;

}
