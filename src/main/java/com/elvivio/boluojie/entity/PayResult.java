/*
 * Turns a raw string map into three fields by matching exact keys in the constructor. After that
 * the object only exposes getters, plus a toString that joins all three values.
 */
package com.elvivio.boluojie.entity;

import java.util.Map;

/**
 * The result map of an Alipay payment: resultStatus ("9000" means paid), result and memo.
 */
public class PayResult extends Entity {

	private String resultStatus;
	private String result;
	private String memo;

	public PayResult(Map<String, String> rawResult) {
		// A null map leaves all three fields null rather than throwing.
		if (rawResult == null) {
			return;
		}
		// Keys other than the three named ones are ignored, and matching is case-sensitive.
		for (Map.Entry<String, String> entry : rawResult.entrySet()) {
			if ("resultStatus".equals(entry.getKey())) {
				resultStatus = entry.getValue();
			} else if ("result".equals(entry.getKey())) {
				result = entry.getValue();
			} else if ("memo".equals(entry.getKey())) {
				memo = entry.getValue();
			}
		}
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}

	public String getMemo() {
		return memo;
	}

	@Override
	public String toString() {
		// A field that was never found prints as the text null inside its braces.
		return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
	}
}
