/*
 * Shows an untitled guide telling the user how to make this app's launcher the home screen, with
 * the wording picked by the integer extra "SayWhat". A missing or negative extra closes the screen
 * straight away. Otherwise a string template is filled with a device-specific phrase and the
 * launcher name, and newlines are turned into HTML breaks. The only button closes the screen, and
 * every close goes through the overridden finish() so the exit fades out.
 */
package com.welvelix.apphider.activities;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.welvelix.apphider.R;

public class SettingGuideActivity extends AppCompatActivity {
	private static final String EXTRA_KEY_SAY_WHAT = "SayWhat";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requested before setContentView, because window features can no longer be requested once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_setting_launcher_guide);

		// setStatusBarColor exists only from API 21, so older devices keep their default status
		// bar.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			window.setStatusBarColor(getResources().getColor(R.color.transparent));
		}

		// A missing extra yields -1, which takes the finish branch below.
		int sayWhat = getIntent().getIntExtra(EXTRA_KEY_SAY_WHAT, -1);
		if (sayWhat < 0) {
			finish();
		} else {
			TextView titleTextView = (TextView) findViewById(R.id.tv_title);
			TextView contentTextView = (TextView) findViewById(R.id.tv_content);
			Button positiveButton = (Button) findViewById(R.id.btn_positive);

			// Only the body text and the button are shown; the title view is hidden.
			titleTextView.setVisibility(View.GONE);

			String contentText = "";
			// Case 0 uses the popup template with the generic phrase, and case 4 uses a template
			// that takes only the launcher name. The remaining cases and the default fill the
			// two-argument template with a phrase and the launcher name. For example, sayWhat 5
			// gives desc_setting_guide with say_home_settings_in_xiaomi.
			switch (sayWhat) {
				case 0: {
					contentText = getString(R.string.desc_setting_popup_guide,
							getString(R.string.say_home_settings_in_common));
					break;
				}
				case 1: {
					contentText = getString(R.string.desc_setting_guide,
							getString(R.string.say_home_settings_in_common),
							getString(R.string.welvelix_launcher));
					break;
				}
				case 2: {
					contentText = getString(R.string.desc_setting_guide,
							getString(R.string.say_home_settings_in_huawei),
							getString(R.string.welvelix_launcher));
					break;
				}
				case 3: {
					contentText = getString(R.string.desc_setting_guide,
							getString(R.string.say_home_settings_in_huawei),
							getString(R.string.welvelix_launcher));
					break;
				}
				case 4: {
					contentText =  getString(R.string.desc_setting_guide_in_samsung,
							getString(R.string.welvelix_launcher));
					break;
				}
				case 5: {
					contentText = getString(R.string.desc_setting_guide,
							getString(R.string.say_home_settings_in_xiaomi),
							getString(R.string.welvelix_launcher));
					break;
				}
				default: {
					contentText = getString(R.string.desc_setting_guide,
							getString(R.string.say_home_settings_in_common),
							getString(R.string.welvelix_launcher));
					break;
				}
			}
			// Html.fromHtml treats plain newlines as whitespace, so each newline becomes a <br> to
			// keep the template's line breaks.
			if (!TextUtils.isEmpty(contentText)) {
				contentText = contentText.replace("\n", "<br>");
			}
			contentTextView.setText(Html.fromHtml(contentText));

			positiveButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					finish();
				}
			});
		}
	}

	/**
	 * Both the early exit for a bad extra and the button end here, so the screen always leaves
	 * with a fade-out and no enter animation.
	 */
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(0, R.anim.fade_out);
	}
}
