/*
 * One process-wide Otto event bus that can be used from any thread.
 */
package com.elvivio.boluojie.event;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

public class DefaultStatusHolder {
	private static final Bus defaultStatus = new Bus(ThreadEnforcer.ANY);

	public static Bus getDefaultStatus() {
		return defaultStatus;
	}
}
