/*
 * Adds no fields or methods to UserInfo; only the type differs.
 */
package com.elvivio.boluojie.entity;

public class UserSearchInfo extends UserInfo {
}
