/*
 * A PopupWindow subclass that adds no fields, constructors or behaviour.
 */
package com.elvivio.boluojie.widget;

import android.widget.PopupWindow;

public class BlankPopupWindow extends PopupWindow {
}
