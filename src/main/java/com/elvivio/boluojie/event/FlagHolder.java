/*
 * Carries one boolean, fixed at construction, as an event payload.
 */
package com.elvivio.boluojie.event;

public class FlagHolder {
    private boolean flag;

    public FlagHolder(boolean flag) {
        this.flag = flag;
    }

    public boolean getFlag() {
        return flag;
    }
}
