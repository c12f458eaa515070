package com.elvivio.boluojie.widget.multiphotoview;

/**
 * One photo of the multi-photo picker and whether it is chosen.
 */
public class PhotoInfo {

	private boolean choose;

	public boolean isChoose() {
		return choose;
	}

	public void setChoose(boolean choose) {
		this.choose = choose;
	}
}
