/*
 * Three fixed string values that tell list kinds apart; compare them by value with equals.
 */
package com.elvivio.boluojie.util;

public class ListTypes {
	public static final String FANS = "fans";//粉丝列表
	public static final String IMAGE = "image";//相册管理
	public static final String RANK = "rank";//排行列表
}
