package com.elvivio.boluojie.entity;

import java.util.Map;

/**
 * The result map of an Alipay authorisation: resultStatus, result and memo; result holds
 * '&'-separated key="value" pairs, of which resultCode, alipay_open_id, auth_code and user_id
 * are read.
 */
public class AuthResult extends Entity {

	private String resultStatus;
	private String result;
	private String memo;
	private String resultCode;
	private String alipayOpenId;
	private String authCode;
	private String userId;

	/**
	 * removeBrackets: strip the quotes around each value of the result string.
	 */
	public AuthResult(Map<String, String> rawResult, boolean removeBrackets) {
		if (rawResult == null) {
			return;
		}
		for (Map.Entry<String, String> entry : rawResult.entrySet()) {
			if ("resultStatus".equals(entry.getKey())) {
				resultStatus = entry.getValue();
			} else if ("result".equals(entry.getKey())) {
				result = entry.getValue();
			} else if ("memo".equals(entry.getKey())) {
				memo = entry.getValue();
			}
		}
		if (result == null) {
			return;
		}
		for (String pair : result.split("&")) {
			int eq = pair.indexOf('=');
			if (eq <= 0) {
				continue;
			}
			String key = pair.substring(0, eq);
			String value = pair.substring(eq + 1);
			if (removeBrackets && value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
				value = value.substring(1, value.length() - 1);
			}
			if ("resultCode".equals(key) || "result_code".equals(key)) {
				resultCode = value;
			} else if ("alipay_open_id".equals(key)) {
				alipayOpenId = value;
			} else if ("auth_code".equals(key)) {
				authCode = value;
			} else if ("user_id".equals(key)) {
				userId = value;
			}
		}
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResultCode() {
		return resultCode;
	}

	public String getAlipayOpenId() {
		return alipayOpenId;
	}

	public String getAuthCode() {
		return authCode;
	}

	public String getUserId() {
		return userId;
	}
}
