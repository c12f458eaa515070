/*
 * Bundles an Intent with a request code and a result code, the three values onActivityResult
 * receives, so they can be forwarded as one object. All three are fixed at construction.
 */
package com.elvivio.boluojie.event;

import android.content.Intent;

public class IntentExtras {

	private Intent intent;
	private int requestCode;
	private int resultCode;

	public IntentExtras(Intent intent, int requestCode, int resultCode) {
		this.intent = intent;
		this.requestCode = requestCode;
		this.resultCode = resultCode;
	}

	public Intent getIntent() {
		return intent;
	}

	public int getRequestCode() {
		return requestCode;
	}

	public int getResultCode() {
		return resultCode;
	}

}
