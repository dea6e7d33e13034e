/*
 * Shows the about screen with a title bar, a version line and a hidden way into DeveloperActivity.
 * A long press on the app name opens DeveloperActivity directly once a persisted flag in
 * AppSettings is set, and otherwise shows DeveloperPasswordDialog. The dialog hashes the typed
 * text with DigestUtils and compares the result with a fixed digest. A match sets the flag, opens
 * the developer screen and closes this screen, while a miss or empty input shakes the field.
 */
package com.alsato.boost.main.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.alsato.boost.common.AppSettings;
import com.alsato.boost.common.DigestUtils;
import com.alsato.boost.common.ui.activity.ExitOnStopActivity;
import com.alsato.boost.common.utils.AppHelper;
import com.alsato.boost.main.ui.activity.developer.DeveloperActivity;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.welvelix.apphider.R;
import com.welvelix.common.ui.dialog.BaseDialogFragment;
import com.welvelix.common.ui.view.TitleBar;

public class AboutActivity extends ExitOnStopActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.a2);

        // Title Bar
        TitleBar titleBar = findViewById(R.id.rc);
        TitleBar.TitleMode titleMode = TitleBar.TitleMode.View;
        titleBar.getConfigure()
                .setTitle(titleMode, R.string.a1)
                .setBackButtonClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                })
                .apply();

        TextView tvAppVersion = findViewById(R.id.vk);
        String versionName = AppHelper.getVersionName();
        // The text already in the layout is kept as a prefix. With version name 1.2.3 and code 45,
        // debug mode yields "<prefix> 1.2.3-45" and otherwise "<prefix> 1.2.3".
        tvAppVersion.setText(String.format("%s %s%s", tvAppVersion.getText(), versionName, AppSettings.isDebugEnabled(this) ? "-" + AppHelper.getVersionCode() : ""));

        ImageView iconView = findViewById(R.id.i2);
        iconView.setClickable(true);
        TextView nameView = findViewById(R.id.t5);
        nameView.setClickable(true);
        // Returning true consumes the long press, so no ordinary click fires after it.
        nameView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                Context appContext = getApplicationContext();

                boolean isDeveloperDoorOpened = AppSettings.isDeveloperDoorOpened(appContext);
                Intent intent;
                // Finishing here removes the about screen from the back stack, the same as the
                // dialog does on a match.
                if (isDeveloperDoorOpened) {
                    intent = new Intent(AboutActivity.this, DeveloperActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    DeveloperPasswordDialog.newInstance().show(getSupportFragmentManager(), "developerPanelConfirmDialog");
                }
                return true;
            }
        });
    }

    /**
     * Dialog fragment holding a single password field, created through newInstance and shown by
     * the long-press handler.
     */
    public static final class DeveloperPasswordDialog extends BaseDialogFragment {

        public static DeveloperPasswordDialog newInstance() {
            return new DeveloperPasswordDialog();
        }

        @Override
        public final Dialog onCreateDialog() {
            final MaterialEditText editText = new MaterialEditText(getActivity());
            editText.setMetTextColor(ContextCompat.getColor(getContext(), R.color.f8));
            editText.setFloatingLabel(2);
            editText.setHint("Hello?");
            editText.setFloatingLabelText(null);
            editText.setSingleLine(true);
            // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, -2);
            lp.setMargins(requireContext().getResources().getDimensionPixelSize(R.dimen.h_),
                    requireContext().getResources().getDimensionPixelSize(R.dimen.ha),
                    requireContext().getResources().getDimensionPixelSize(R.dimen.h_),
                    requireContext().getResources().getDimensionPixelSize(R.dimen.ha));
            editText.setLayoutParams(lp);
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

            final BaseDialogFragment.Builder builder = new BaseDialogFragment.Builder(getActivity());
            builder.title = "Should I open the door for you?";
            builder.customView = editText;
            // The positive button gets a null listener here and its real listener in onShow,
            // because AlertDialog's own button handling dismisses the dialog on every press,
            // including wrong entries.
            final androidx.appcompat.app.AlertDialog dialog = builder
                    .setPositiveButton(R.string.qt, (DialogInterface.OnClickListener) null)
                    .create();
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
                    // getButton returns the button only once the dialog is shown, which is why the
                    // listener is attached in onShow.
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String open = editText.getText().toString();
                            // Empty input skips hashing and falls through to the shake.
                            if (!TextUtils.isEmpty(open)) {
                                String secure = DigestUtils.hashSha1AndMd5(open);
                                String digest = "D2145DBF69B4138D5909B1339BE6DEB3CB984DD881E5730A9597D6668436216208411595";
                                // String.equals is case-sensitive, so the hash helper's output
                                // must match the stored digest character for character.
                                if (secure.equals(digest)) {
                                    AppSettings.openDeveloperDoor(getActivity());
                                    Intent intent = new Intent(getActivity(), DeveloperActivity.class);
                                    startActivity(intent);
                                    dialog.dismiss();
                                    getActivity().finish();
                                    // Returning here skips the shake animation that marks a wrong
                                    // entry.
                                    return;
                                }
                            }
                            Animation shake = AnimationUtils.loadAnimation(getActivity(), R.anim.aa);
                            editText.startAnimation(shake);
                        }
                    });
                }
            });
            return dialog;
        }
    }
}
