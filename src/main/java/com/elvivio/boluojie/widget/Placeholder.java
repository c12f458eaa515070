/*
 * Declares an empty public class with no fields or methods.
 */
package com.elvivio.boluojie.widget;

public class Placeholder {
}
