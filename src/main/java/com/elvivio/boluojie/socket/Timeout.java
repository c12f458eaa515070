/*
 * Measures wall-clock time since the last reset against a limit in milliseconds.
 */
package com.elvivio.boluojie.socket;

public class Timeout {
	private long startTime = 0L;
	private int timeout = 0;
	private boolean enabled = true;

	public void setTimeout(int value) {
		this.timeout = value;
	}

	/**
	 * The comparison is strictly greater: with a 30000 ms limit, 30000 ms elapsed is not yet
	 * expired, while 30001 ms is.
	 */
	public boolean isExpired() {
		return (enabled)
				&& ((int) (System.currentTimeMillis() - this.startTime) > this.timeout);
	}

	public void reset() {
		this.enabled = true;
		this.startTime = System.currentTimeMillis();
	}
}
