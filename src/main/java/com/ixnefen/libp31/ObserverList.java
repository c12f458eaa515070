/*
 * Holds observers in a copy-on-write list, so subclasses iterate a snapshot while add, remove and
 * clear run concurrently.
 */
package com.ixnefen.libp31;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

abstract class ObserverList<I> {

    protected final List<I> items = new CopyOnWriteArrayList<>();

    void add(final I item) {
        items.add(item);
    }

    void remove(final I item) {
        items.remove(item);
    }

    void clear() {
        items.clear();
    }

}
