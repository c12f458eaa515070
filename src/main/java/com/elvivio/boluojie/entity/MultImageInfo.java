/*
 * Pairs a source path with a second path string. Both start as empty strings, so the getters
 * return "" rather than null unless a setter is given null.
 */
package com.elvivio.boluojie.entity;

public class MultImageInfo extends Entity {
	
	private String srcPath = "";
	private String comPrePath = "";
	
	public String getSrcPath() {
		return srcPath;
	}

	public void setSrcPath(String srcPath) {
		this.srcPath = srcPath;
	}

	public String getComPrePath() {
		return comPrePath;
	}

	public void setComPrePath(String comPrePath) {
		this.comPrePath = comPrePath;
	}
	
}
