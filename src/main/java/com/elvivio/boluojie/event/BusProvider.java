package com.elvivio.boluojie.event;

import com.squareup.otto.Bus;

/**
 * The app's Otto bus under the name some screens use: the same instance as
 * DefaultStatusHolder.getDefaultStatus(), where the events they subscribe to are posted.
 */
public class BusProvider {

	public static Bus getInstance() {
		return DefaultStatusHolder.getDefaultStatus();
	}
}
