/*
 * Receives a LinkedMe deep link and forwards its liveId, avatar and rtmp control parameters as
 * string extras to MainActivity, then closes itself.
 */
package com.elvivio.boluojie.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.microquation.linkedme.android.util.LinkProperties;
import com.elvivio.boluojie.util.AppLogger;

import java.util.HashMap;

public class LinkedMeActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getIntent() != null) {
			final LinkProperties lp =
					(LinkProperties) getIntent().getParcelableExtra("lmLinkProperties");
			if (lp != null) {
				HashMap lpMap = lp.getControlParams();
				AppLogger.logInfo("LM_LINKPROPERTIES " + lpMap);

				Intent intent = new Intent(this, MainActivity.class);
				intent.putExtra("liveId", (String) lpMap.get("liveId"));
				intent.putExtra("avatar", (String) lpMap.get("avatar"));
				intent.putExtra("rtmp", (String) lpMap.get("rtmp"));

				startActivity(intent);
			}
		}
		// Runs whether or not link properties were present, so this activity never stays on
		// screen.
		finish();
	}
}
