/*
 * Holds one item as an id, image, paster_url and path strings, an int status and a selection flag,
 * each with its own accessor pair.
 */
package com.elvivio.boluojie.entity;

public class StickerInfo extends Entity {

	private int id;
	private String image;
	private String paster_url;
	private String path;
	private int status;
	/**
	 * is_select starts false and changes only through setIs_select. Its getter shares the field's
	 * name, is_select(), while the setter is named setIs_select.
	 */
	private boolean is_select;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getPaster_url() {
		return paster_url;
	}

	public void setPaster_url(String paster_url) {
		this.paster_url = paster_url;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public boolean is_select() {
		return is_select;
	}

	public void setIs_select(boolean is_select) {
		this.is_select = is_select;
	}

}
