/*
 * Explains notification clean and sends the user to grant notification access. If access is
 * already granted, the enable button turns the feature on at once. Otherwise it opens the access
 * dialog and sets waitingForAccess, and onResume checks that flag together with the granted state,
 * so the flow goes on only when the user comes back with access. enableAndOpen turns the feature
 * on, opens the list and finishes this screen.
 */
package com.alsato.boost.notificationclean.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.alsato.boost.common.ui.activity.BindNotificationDialogActivity;
import com.alsato.boost.common.ui.activity.ExitOnStopActivity;
import com.alsato.boost.notificationclean.business.NotificationUtils;
import com.welvelix.apphider.R;
import com.welvelix.common.ThLogger;
import com.welvelix.common.ui.view.TitleBar;

/**
 * Explains notification clean and asks for notification access. Once access is granted the
 * feature is turned on and the notification list opens.
 */
public class NotificationCleanGuideActivity extends ExitOnStopActivity {
    private static final ThLogger LOG = ThLogger.forClass(NotificationCleanGuideActivity.class);

    /**
     * Set while the user is away granting access, so coming back with it granted goes on.
     */
    private boolean waitingForAccess = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_clean_guide);

        TitleBar titleBar = findViewById(R.id.rc);
        titleBar.getConfigure()
                .setTitle(TitleBar.TitleMode.View, R.string.notification_clean_title)
                .setBackButtonListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                })
                .apply();

        findViewById(R.id.notification_clean_enable).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (NotificationUtils.isNotificationAccessGranted(NotificationCleanGuideActivity.this)) {
                    enableAndOpen();
                } else {
                    // Set before starting the dialog, so the onResume that follows the return can
                    // tell this case from a first showing, when the flag is still false.
                    waitingForAccess = true;
                    BindNotificationDialogActivity.start(NotificationCleanGuideActivity.this);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        if (waitingForAccess && NotificationUtils.isNotificationAccessGranted(this)) {
            // Cleared first so later resumes don't open the list a second time.
            waitingForAccess = false;
            enableAndOpen();
        }
    }

    private void enableAndOpen() {
        LOG.logDebug("Notification access granted, turn notification clean on");
        NotificationUtils.setNotificationCleanEnabled(this, true);
        startActivity(new Intent(this, NotificationCleanMainActivity.class));
        // Finishing keeps the guide off the back stack, so Back from the list doesn't return here.
        finish();
    }
}
