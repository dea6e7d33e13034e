/*
 * Shows one guide message chosen by the integer extra "SayWhat", formatted from string resources
 * and rendered as HTML, with an OK button that closes the screen using a custom exit animation.
 */
package com.welvelix.apphider.ui.activities;

import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.alsato.boost.common.ui.activity.ExitOnStopActivity;
import com.welvelix.apphider.R;

public class LauncherSettingGuideActivity extends ExitOnStopActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.bp);
		
		// Setting the status bar colour needs the Lollipop window API, so older versions keep the
		// default.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			getWindow().setStatusBarColor(getResources().getColor(R.color.gl));
		}
		
		// A missing extra reads as -1, so the screen closes immediately unless a non-negative
		// index is supplied.
		int index = getIntent().getIntExtra("SayWhat", -1);
		if (index < 0) {
			finish();
			return;
		}

		TextView titleTextView = (TextView)findViewById(R.id.vb);
		TextView msgTextView = (TextView)findViewById(R.id.t4);
		Button okBtn = (Button)findViewById(R.id.c8);
		titleTextView.setVisibility(View.GONE);

		String htmlString;
		// Cases 2 and 3 build the same text, and any index above 5 falls to the default, which
		// matches case 1.
		switch (index) {
		case 0:
			htmlString = getString(R.string.g_, getString(R.string.t8));
			break;
		case 1:
			htmlString = getString(R.string.g8, getString(R.string.t8), getString(R.string.w0));
			break;
		case 2:
			htmlString = getString(R.string.g8, getString(R.string.t9), getString(R.string.w0));
			break;
		case 3:
			htmlString = getString(R.string.g8, getString(R.string.t9), getString(R.string.w0));
			break;
		case 4:
			htmlString = getString(R.string.g9, getString(R.string.w0));
			break;
		case 5:
			htmlString = getString(R.string.g8, getString(R.string.ta), getString(R.string.w0));
			break;
		default:
			htmlString = getString(R.string.g8, getString(R.string.t8), getString(R.string.w0));
			break;
		}
		
		// Html.fromHtml treats plain newlines as spaces, so they become <br> to keep the
		// resource's line breaks.
		if(!TextUtils.isEmpty(htmlString)) {
			htmlString = htmlString.replace("\n", "<br>");
		}
		
		msgTextView.setText(Html.fromHtml(htmlString));
		
		okBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	@Override
	public void finish() {
		super.finish();
		// Called after super.finish() so the closing transition uses R.anim.a5 for the exit and no
		// animation for the screen below.
		overridePendingTransition(0, R.anim.a5);
	}

}
