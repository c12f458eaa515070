package com.elvivio.boluojie.entity;

import java.util.ArrayList;

public class Home2TagInfo extends Entity {

	private int id;
	private ArrayList<HomeMenuInfo> menu = new ArrayList<HomeMenuInfo>();
	// For HomeLiveFragment: the tab title, and which page shows the tab ("multi": home/get_multi
	// sections, "section": home/get_single with sections, anything else: home/get_single list).
	private String name;
	private String type;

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

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
