/*
 * Holds a city name, its province and the city_pinyin form, all strings with plain getters and
 * setters.
 */
package com.elvivio.boluojie.entity;

public class CityInfo extends Entity {

	private String city_pinyin;
	private String city;
	private String province;

	public String getCity_pinyin() {
		return city_pinyin;
	}

	public void setCity_pinyin(String city_pinyin) {
		this.city_pinyin = city_pinyin;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

}
