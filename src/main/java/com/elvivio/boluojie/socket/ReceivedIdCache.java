/*
 * Keeps a list of recently received message ids, guarded by a lock and trimmed oldest-first; a
 * waiting sender removes its id when it finds a match.
 */
package com.elvivio.boluojie.socket;

import java.util.ArrayList;

public class ReceivedIdCache {

	protected class CacheEntry {
		public String messageId;
		public long timestamp;
	}

	private int maxSize;
	private ArrayList<CacheEntry> entries;
	private TimedLock lock;

	public ReceivedIdCache() {
		maxSize = 50;
		entries = new ArrayList<CacheEntry>();
		lock = new TimedLock();
	}

	public void add(String messageId) {
		lock.lock();
		CacheEntry entry = new CacheEntry();
		entry.messageId = messageId;
		entry.timestamp = System.currentTimeMillis();
		// Trims before adding, so the list can reach 51 entries; duplicate ids are kept as
		// separate entries.
		while (entries.size() > maxSize) {
			entries.remove(0);
		}
		entries.add(entry);
		lock.unlock();
	}

	public boolean remove(String value) {
		boolean result = false;
		lock.lock();
		for (CacheEntry entry : entries) {
			if (entry.messageId.compareTo(value) == 0) {
				entries.remove(entry);
				result = true;
				break;
			}
		}
		lock.unlock();
		return result;
	}

}
