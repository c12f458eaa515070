/*
 * Three fixed int result codes, 1001 to 1003, kept together so senders and checkers compare the
 * same numbers.
 */
package com.elvivio.boluojie.util;

public class ResultCodes {
	public static final int RESULT_1001 = 1001;
	public static final int RESULT_1002 = 1002;
	public static final int RESULT_1003 = 1003;
}
