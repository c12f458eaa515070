/*
 * Defines message type codes as numeric strings, two subsets of them and a title lookup.
 * getTypeTitle works as a string switch because each case is a compile-time constant. Types 0, 1,
 * 2, 5, 6, 8 and any other value fall back to the default title, the same text TYPE_3 returns, and
 * a null type throws NullPointerException.
 */
package com.elvivio.boluojie.util;

public class MessageTypes2 {
	public static final String TYPE_0 = "0";
	public static final String TYPE_1 = "1";
	public static final String TYPE_2 = "2";
	public static final String TYPE_3 = "3";
	public static final String TYPE_4 = "4";
	public static final String TYPE_5 = "5";
	public static final String TYPE_6 = "6";
	public static final String TYPE_7 = "7";
	public static final String TYPE_8 = "8";
	public static final String TYPE_10 = "10";
	public static final String TYPE_11 = "11";

	/**
	 * Listed in the order 0, 3, 7, 4, 10, 11, not numerically; code that walks this array sees
	 * types in that order.
	 */
	public static String[] SHOWN_TYPES = new String[]{
			TYPE_0,
			TYPE_3,
			TYPE_7,
			TYPE_4,
			TYPE_10,
			TYPE_11,
	};


	/**
	 * Every entry here also appears in SHOWN_TYPES.
	 */
	public static String[] ACTION_TYPES = new String[]{
			TYPE_4,
			TYPE_10,
			TYPE_11,
	};

	public static String getTypeTitle(String type) {
		String ret = "官方消息";
		switch (type) {
			case TYPE_3:
				ret = "官方消息";
				break;
			case TYPE_4:
				ret = "关注提醒";
				break;
			case TYPE_7:
				ret = "开播提醒";
				break;
			case TYPE_10:
				ret = "申请家族提醒";
				break;
			case TYPE_11:
				ret = "家族邀请";
				break;
		}
		return ret;
	}

	public static class MessageFlags {
		public static final String STATE_1 = "1";
		public static final String STATE_2 = "2";
	}
}
