/*
 * An empty class with no fields or methods.
 */
package com.elvivio.boluojie.widget;

public class PlaceholderWidget {
}
