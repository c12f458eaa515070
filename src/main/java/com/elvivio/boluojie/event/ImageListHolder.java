/*
 * Wraps a list of UserImageInfo. The constructor stores the caller's list object itself, so
 * changes to it show through getImages.
 */
package com.elvivio.boluojie.event;

import com.elvivio.boluojie.entity.UserImageInfo;

import java.util.ArrayList;

public class ImageListHolder {
	
	private ArrayList<UserImageInfo> images = new ArrayList<UserImageInfo>();
	
	public ImageListHolder(ArrayList<UserImageInfo> images) {
		this.images = images; 
	}
	
	public ArrayList<UserImageInfo> getImages() {
		return images;
	}

}
