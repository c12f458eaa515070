/*
 * Shared view type ids for the live list adapters' row layouts.
 */
package com.elvivio.boluojie.recycle.adapter.waterfall;

public class LiveGridItemTypes {
	public static final int TYPE_NORMAL = 1001;
	public static final int TYPE_AD = 1002;
	public static final int TYPE_EXTRA= 1003;

}
