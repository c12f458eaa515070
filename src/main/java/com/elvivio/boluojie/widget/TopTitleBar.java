/*
 * A LinearLayout subclass that adds nothing beyond the code-only constructor.
 */
package com.elvivio.boluojie.widget;

import android.content.Context;
import android.widget.LinearLayout;

public class TopTitleBar extends LinearLayout {

    public TopTitleBar(Context context) {
        super(context);
    }

}
