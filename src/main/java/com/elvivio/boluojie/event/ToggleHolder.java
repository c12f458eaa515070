/*
 * Pairs an int mode with an enabled flag, and both can be changed after construction. MODE_ONE to
 * MODE_THREE, with values 1 to 3, are declared for the mode. The constructor and setMode store any
 * int without checking it against them.
 */
package com.elvivio.boluojie.event;

public class ToggleHolder {

    public static final int MODE_ONE = 1;
    public static final int MODE_TWO = 2;
    public static final int MODE_THREE = 3;
    private int mode;
    private boolean enabled;
    
	public ToggleHolder(int mode, boolean enabled) {
		this.mode = mode;
		this.enabled = enabled;
	}
	
	public boolean getEnabled() {
		return enabled;
	}
	
	public void setEnabled(boolean e) {
		enabled = e;
	}

	public int getMode() {
		return mode;
	}
	
	public void setMode(int mode) {
		this.mode = mode;
	}

}
