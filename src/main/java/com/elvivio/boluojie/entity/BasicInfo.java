/*
 * Holds a ret value and a msg text, both kept as strings and read or set through plain accessors.
 */
package com.elvivio.boluojie.entity;

public class BasicInfo extends Entity {

	private String msg;
	private String ret;

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getRet() {
		return ret;
	}

	public void setRet(String ret) {
		this.ret = ret;
	}

}
