package com.elvivio.boluojie.widget.multiphotoview;

import java.util.List;

/**
 * One album of the multi-photo picker: its cover image id, its name and its photos.
 */
public class AlbumInfo {

	private int image_id;
	private String name_album;
	private List<PhotoInfo> list;

	public int getImage_id() {
		return image_id;
	}

	public void setImage_id(int image_id) {
		this.image_id = image_id;
	}

	public String getName_album() {
		return name_album;
	}

	public void setName_album(String name_album) {
		this.name_album = name_album;
	}

	public List<PhotoInfo> getList() {
		return list;
	}

	public void setList(List<PhotoInfo> list) {
		this.list = list;
	}
}
