/*
 * Shows a loading layout in the loading dialog style that the user cannot cancel.
 */
package com.elvivio.boluojie.dialog;

import android.content.Context;

import com.elvivio.boluojie.GenericDialog;
import com.elvivio.boluojie.R;

/**
 * @description: 等待/加载对话框
 */

public class LoadingDialog extends GenericDialog {

	public LoadingDialog(Context context) {
		this(context, "");
	}

	public LoadingDialog(Context context, String message) {
		super(context, R.style.loadingDialog);
		bindViews();
	}

	private void bindViews() {

		setContentView(R.layout.common_flipping_loading_diloag);
		setCancelable(false);
	}

	public void setMessage(String text) {
	}

	@Override
	public void dismiss() {
		// Guarding on isShowing makes dismiss do nothing when the dialog was never shown or is
		// already closed.
		if (isShowing()) {
			super.dismiss();
		}
	}

}
