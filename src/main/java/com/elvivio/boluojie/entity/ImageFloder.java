/*
 * Holds one image folder entry: its dir, a name, the path of its first image, an image count and a
 * select flag.
 */
package com.elvivio.boluojie.entity;

public class ImageFloder extends Entity {

	private int count;
	private String dir;
	private String firstImagePath;
	private String name;
	/**
	 * Starts false and changes only via setSelect. count is stored as given and is not recomputed
	 * from dir.
	 */
	private boolean select;

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getDir() {
		return dir;
	}

	public void setDir(String dir) {
		this.dir = dir;
	}

	public String getFirstImagePath() {
		return firstImagePath;
	}

	public void setFirstImagePath(String firstImagePath) {
		this.firstImagePath = firstImagePath;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}

}
