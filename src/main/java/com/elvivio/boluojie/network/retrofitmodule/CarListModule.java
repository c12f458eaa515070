/*
 * Holds a list of CarCenterInfo entries; getList returns the very ArrayList that setList stored,
 * so changes made through it show up in the module.
 */
package com.elvivio.boluojie.network.retrofitmodule;

import com.elvivio.boluojie.entity.CarCenterInfo;

import java.util.ArrayList;

public class CarListModule extends BaseModule {

	/**
	 * Stays null until setList is called.
	 */
	private ArrayList<CarCenterInfo> list;

	public ArrayList<CarCenterInfo> getList() {
		return list;
	}

	public void setList(ArrayList<CarCenterInfo> list) {
		this.list = list;
	}
	
}
