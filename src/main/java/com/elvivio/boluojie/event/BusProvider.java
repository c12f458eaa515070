package com.elvivio.boluojie.event;

import com.squareup.otto.Bus;

/**
 * The one Otto bus that screens register on with BusProvider.getInstance(). Handlers run on the
 * main thread (Otto's default enforcement).
 */
public class BusProvider {
	private static final Bus BUS = new Bus();

	public static Bus getInstance() {
		return BUS;
	}
}
