/*
 * A plain dialog that shows the nearby filter layout with a downscale popup animation style and no
 * behaviour of its own.
 */
package com.elvivio.boluojie.dialog;

import android.app.Dialog;
import android.content.Context;

import com.elvivio.boluojie.R;

/**
 * @ClassName: NearbyFilterDialog
 * @Description: 附近筛选对话框
 */

public class NearbyFilterDialog extends Dialog {

	public NearbyFilterDialog(Context context) {
		super(context, R.style.Popup_Animation_DownScale);
		setContentView(R.layout.include_dialog_nearby_filter);
	}

}
