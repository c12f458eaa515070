/*
 * Holds one CarCenterInfo object, info, beside BaseModule's members; the setter stores the
 * reference it is given, null included.
 */
package com.elvivio.boluojie.network.retrofitmodule;

import com.elvivio.boluojie.entity.CarCenterInfo;

public class CarInfoModule extends BaseModule {

	private CarCenterInfo info;

	public CarCenterInfo getInfo() {
		return info;
	}

	public void setInfo(CarCenterInfo info) {
		this.info = info;
	}
	
}
