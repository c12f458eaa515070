/*
 * Holds one home-page section: a name, a list of LiveInfo, and line, template, waterfall and
 * is_show_name settings, plus parameters and numerical strings. Each field has a plain getter and
 * setter and no value is computed from another.
 */
package com.elvivio.boluojie.entity;

import java.util.ArrayList;

public class HomeInfo extends Entity {

	private int line;
	/**
	 * Pre-filled with an empty list, so callers can iterate without a null check; setLivelist
	 * replaces the reference outright.
	 */
	private ArrayList<LiveInfo> livelist = new ArrayList<LiveInfo>();
	private String name;
	private String numerical;
	private String parameters;
	private String template;
	/**
	 * Both booleans, waterfall and is_show_name, default to false until their setters run.
	 */
	private boolean waterfall;
	private boolean is_show_name;

	public int getLine() {
		return line;
	}

	public void setLine(int line) {
		this.line = line;
	}

	public ArrayList<LiveInfo> getLivelist() {
		return livelist;
	}

	public void setLivelist(ArrayList<LiveInfo> livelist) {
		this.livelist = livelist;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNumerical() {
		return numerical;
	}

	public void setNumerical(String numerical) {
		this.numerical = numerical;
	}

	public String getParameters() {
		return parameters;
	}

	public void setParameters(String parameters) {
		this.parameters = parameters;
	}

	public String getTemplate() {
		return template;
	}

	public void setTemplate(String template) {
		this.template = template;
	}

	public boolean isWaterfall() {
		return waterfall;
	}

	public void setWaterfall(boolean waterfall) {
		this.waterfall = waterfall;
	}

	public boolean is_show_name() {
		return is_show_name;
	}

	public void setIs_show_name(boolean is_show_name) {
		this.is_show_name = is_show_name;
	}

}
