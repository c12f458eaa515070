/*
 * Holds four string values, nonce_str, prepay_id, sign and time, with one getter and setter each;
 * the accessor names keep the fields' underscores (getNonce_str, getPrepay_id), so callers must
 * spell them that way.
 */
package com.elvivio.boluojie.entity;

public class WxPay extends Entity {

	private String nonce_str;
	private String prepay_id;
	private String sign;
	private String time;

	public String getNonce_str() {
		return nonce_str;
	}

	public void setNonce_str(String nonce_str) {
		this.nonce_str = nonce_str;
	}

	public String getPrepay_id() {
		return prepay_id;
	}

	public void setPrepay_id(String prepay_id) {
		this.prepay_id = prepay_id;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

}
