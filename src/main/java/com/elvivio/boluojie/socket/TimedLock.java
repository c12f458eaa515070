/*
 * Wraps a fair ReentrantLock, so waiting threads acquire it in arrival order.
 */
package com.elvivio.boluojie.socket;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

@SuppressWarnings("unused")
public class TimedLock {
	private final ReentrantLock lock = new ReentrantLock(true);

	/**
	 * Returns false on timeout or interruption.
	 */
	public boolean tryLock(int timeout) {
		boolean result = false;
		try {
			result = lock.tryLock(timeout, TimeUnit.MILLISECONDS);
		} catch (Exception e) {
			return false;
		}

		return result;
	}

	public void lock() {
		lock.lock();
	}

	/**
	 * Exceptions, such as unlocking without holding the lock, are swallowed.
	 */
	public void unlock() {
		try {
			lock.unlock();
		} catch (Exception e) {
		}
	}
}
