package com.elvivio.boluojie.event;

import com.a.a.b_2;
import com.a.a.i;

public class DefaultStatusHolder {
	/**
	 * Built once when the class loads, and every getDefaultStatus call returns this same instance.
	 */
	private static final b_2 defaultStatus = new b_2(i.a);

	public static b_2 getDefaultStatus() {
		return defaultStatus;
	}
}
