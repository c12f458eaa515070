/*
 * Links an entry id and a car_id to a nested CarCenterInfo. It also carries a car_off string and
 * two flags, car_expire and car_use, read through isX getters.
 */
package com.elvivio.boluojie.entity;

public class UserCarInfo extends Entity {

	private int car_id;
	private String car_off;
	/**
	 * car starts null, unlike the pre-built nested objects in other holders, so code reading it
	 * must check for null first.
	 */
	private CarCenterInfo car;
	private int id;
	private boolean car_expire;
	private boolean car_use;

	public int getCar_id() {
		return car_id;
	}

	public void setCar_id(int car_id) {
		this.car_id = car_id;
	}

	public String getCar_off() {
		return car_off;
	}

	public void setCar_off(String car_off) {
		this.car_off = car_off;
	}

	public CarCenterInfo getCar() {
		return car;
	}

	public void setCar(CarCenterInfo car) {
		this.car = car;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public boolean isCar_expire() {
		return car_expire;
	}

	public void setCar_expire(boolean car_expire) {
		this.car_expire = car_expire;
	}

	public boolean isCar_use() {
		return car_use;
	}

	public void setCar_use(boolean car_use) {
		this.car_use = car_use;
	}

}
