package com.welvelix.common.appupdate;

import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.welvelix.common.activity.BaseActivity;
import com.welvelix.common.appupdate.UpdateController.VersionInfo;

/**
 * Hosts the update dialog for activities that are not FragmentActivity. It expects a VersionInfo
 * extra under versionInfoKey.
 */
public class UpdateDialogActivity extends BaseActivity {
    public static String versionInfoKey = "version_info";

    public static final class DialogActivityFragment extends UpdateDialogFragment {
        public static DialogActivityFragment newInstance(@NonNull VersionInfo versionInfo) {
            DialogActivityFragment fragment = new DialogActivityFragment();
            fragment.setArguments(UpdateDialogFragment.createArguments(versionInfo));
            // The same rule as UpdateDialogFragment.newInstance: a version that allows no back-key
            // exit, or a forced update, cannot be dismissed.
            if (!versionInfo.backKeyExitEnabled || UpdateController.getInstance().isForceUpdate(versionInfo)) {
                fragment.setCancelable(false);
            }
            return fragment;
        }

        @Override
        public void onDismiss(@NonNull DialogInterface dialog) {
            // Finishes the host activity when the dialog goes away, so the empty activity does not
            // stay on screen.
            finishActivity();
            super.onDismiss(dialog);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT >= 19) {
            // Let the window extend beyond the screen limits
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }

        LinearLayout header = new LinearLayout(UpdateDialogActivity.this);
        // Tapping the empty backdrop around the dialog closes the activity.
        header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UpdateDialogActivity.this.finish();
            }
        });
        setContentView(header);

        if (savedInstanceState == null) {
            VersionInfo versionInfo = getIntent().getParcelableExtra(versionInfoKey);
            DialogActivityFragment fragment = DialogActivityFragment.newInstance(versionInfo);
            fragment.show(getSupportFragmentManager(), "UpdateDialogFragmentInDialogActivity");
        }
    }
}
