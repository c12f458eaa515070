/*
 * Holds one emote set: an int id, a name, a type and a vip flag, the strings dir, png, zip and
 * download, and a list of ChatEmoteMagic files.
 */
package com.elvivio.boluojie.entity;

import java.util.ArrayList;

public class HorizontalEmote extends Entity {

	private String dir;
	private String download;
	/**
	 * Initialised empty. Neither constructor touches it, so both leave files as an empty list
	 * until setFiles is called.
	 */
	private ArrayList<ChatEmoteMagic> files = new ArrayList<ChatEmoteMagic>();
	private String name;
	private String png;
	private int type;
	private String zip;
	private boolean vip;
	private int id;

	public String getDir() {
		return dir;
	}

	public void setDir(String dir) {
		this.dir = dir;
	}

	public String getDownload() {
		return download;
	}

	public void setDownload(String download) {
		this.download = download;
	}

	public ArrayList<ChatEmoteMagic> getFiles() {
		return files;
	}

	public void setFiles(ArrayList<ChatEmoteMagic> files) {
		this.files = files;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPng() {
		return png;
	}

	public void setPng(String png) {
		this.png = png;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getZip() {
		return zip;
	}

	public void setZip(String zip) {
		this.zip = zip;
	}

	public boolean isVip() {
		return vip;
	}

	public void setVip(boolean vip) {
		this.vip = vip;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	/**
	 * Leaves every field at its default except files, which is already an empty list.
	 */
	public HorizontalEmote() {
	}

	/**
	 * Sets eight of the nine fields in one call; files is not a parameter and keeps its empty
	 * initial list. Arguments are stored as given, with no checks.
	 */
	public HorizontalEmote(int id, String name, String dir, String png, String zip,
			String download, int type, boolean vip) {
		this.id = id;
		this.name = name;
		this.dir = dir;
		this.png = png;
		this.zip = zip;
		this.download = download;
		this.type = type;
		this.vip = vip;
	}

}
