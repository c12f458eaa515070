package com.elvivio.boluojie.widget.sortlistview;

/**
 * One city row of the A-Z city list: the city, its province and the letter it is sorted under.
 */
public class CityItem {

	private String city;
	private String province;
	private String sortLetter;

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

	public String getSortLetter() {
		return sortLetter;
	}

	public void setSortLetter(String sortLetter) {
		this.sortLetter = sortLetter;
	}
}
