package com.elvivio.boluojie.entity;

import java.util.ArrayList;

public class Home2TagInfo extends Entity {

	private int id;
	private ArrayList<HomeMenuInfo> menu = new ArrayList<HomeMenuInfo>();

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public ArrayList<HomeMenuInfo> getMenu() {
		return menu;
	}

	public void setMenu(ArrayList<HomeMenuInfo> menu) {
		this.menu = menu;
	}

}
