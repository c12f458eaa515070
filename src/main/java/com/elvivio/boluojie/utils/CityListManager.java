/*
 * Groups a list of CityInfo records into an ordered province list and a per-province city list,
 * filled lazily by getProvinces or getCities through loadCities, with getInstance handing out one
 * lazily created shared instance. Every city list starts with a "全部" entry, so real cities begin
 * at index 1.
 */
package com.elvivio.boluojie.utils;

import android.text.TextUtils;

import com.elvivio.boluojie.entity.CityInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CityListManager {
	private static CityListManager instance;
	private List<String> provinces;// 省份
	private HashMap<String, List<String>> citiesByProvince;// 城市列表

	public CityListManager() {
		provinces = new ArrayList<>();
		citiesByProvince = new HashMap<>();
	}

	public static CityListManager getInstance() {
		if (instance == null) {
			instance = new CityListManager();
		}
		return instance;
	}

	/**
	 * Loads only while the province list is empty, so once it holds any province, later calls
	 * return the same list whatever infos is passed.
	 */
	public List<String> getProvinces(List<CityInfo> infos) {
		if (provinces == null || provinces.size() <= 0) {
			loadCities(infos);
		}
		return provinces;
	}

	public List<String> getCities(String pinfo, List<CityInfo> infos) {
		if (TextUtils.isEmpty(pinfo)) {
			pinfo = provinces.get(0);
		}
		if (citiesByProvince.isEmpty()) {
			loadCities(infos);
		}
		// A province with no cities falls back to the first province's cities.
		List<String> cities = citiesByProvince.get(pinfo);
		if (cities == null || cities.size() <= 0) {
			cities = citiesByProvince.get(provinces.get(0));
		}
		return cities;
	}

	public void loadCities(List<CityInfo> infos) {
		boolean flag = false;
		for (CityInfo info : infos) {
			flag = false;
			for (String p : provinces) {
				if (p.equals(info.getProvince())) {
					flag = true;
					break;
				}
			}
			// A province seen for the first time gets a new list; an empty province name still
			// gets its city list but is kept out of provinces.
			if (!flag && !citiesByProvince.containsKey(info.getProvince())) {
				if (!info.getProvince().equals("")) {
					provinces.add(info.getProvince());
				}

				citiesByProvince.put(info.getProvince(), new ArrayList<String>());
				citiesByProvince.get(info.getProvince()).add("全部");
			}
			citiesByProvince.get(info.getProvince()).add(info.getCity());
		}
	}

	public int indexOfProvince(String py) {
		return provinces.indexOf(py);
	}

	public int indexOfCity(String pinfo, String cinfo) {
		return citiesByProvince.get(pinfo).indexOf(cinfo);
	}
}
