/*
 * Adds one string field, ali, to BaseModule with a plain getter and setter.
 */
package com.elvivio.boluojie.network.retrofitmodule;

public class AliPayModule extends BaseModule {

	private String ali;

	public String getAli() {
		return ali;
	}

	public void setAli(String ali) {
		this.ali = ali;
	}
	
}
