/*
 * Builds a Facebook share page address from the "Share_link" extra and opens it with ACTION_VIEW;
 * the link is URI-encoded so it stays one query parameter. The activity finishes at once, whether
 * or not the extra was given.
 */
package com.sd.sharalhwadth;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * Opens the Facebook share page for the "Share_link" extra, then finishes.
 */
public class SettingActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		if (extras != null && extras.getString("Share_link") != null) {
			String s = "https://www.facebook.com/sharer/sharer.php?u="
					+ Uri.encode(extras.getString("Share_link"));
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(s)));
		}
		finish();
	}
}
