/*
 * Declares an empty public class with no members.
 */
package com.elvivio.boluojie.utils;

public class UtilsPlaceholder {

}
