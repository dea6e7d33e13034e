/*
 * A process-wide singleton that manages one overlay window over other apps. show builds the views
 * once, sets the battery or network message with the count, stores that count, and adds the window
 * if it is not already added. Each doAnimation call then shows one app's icon with a scale-up and
 * counts down. After the last app, hide removes the window half a second later. showing records
 * whether the window is attached, so repeated show or hide calls are harmless.
 */
package com.alsato.boost.batterysaver.helper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.provider.Settings;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alsato.boost.common.glide.PackageIconModel;
import com.welvelix.apphider.R;
import com.welvelix.common.ThLogger;

/**
 * A window over other apps that shows hibernation going on: the count and the icon of the app
 * being hibernated. It is shown only when drawing over other apps is allowed.
 */
public class FloatWindow {
    private static final ThLogger logger = ThLogger.forClass(FloatWindow.class);

    @SuppressLint("StaticFieldLeak")
    private static volatile FloatWindow instance;

    private final Context context;
    private final WindowManager windowManager;
    /**
     * Built on the first show that is allowed to draw, then reused, including after hide.
     */
    private LinearLayout rootView;
    private TextView messageView;
    private ImageView iconView;
    /**
     * True only between addView and removeView. WindowManager throws when a view is added twice or
     * when removing a view that is not attached, and this flag prevents both.
     */
    private boolean showing;
    /**
     * Apps still to be shown; the window hides itself shortly after the last one.
     */
    private int remaining;

    private FloatWindow(Context context) {
        this.context = context.getApplicationContext();
        this.windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
    }

    public static FloatWindow getInstance(Context context) {
        if (instance == null) {
            synchronized (FloatWindow.class) {
                if (instance == null) {
                    instance = new FloatWindow(context);
                }
            }
        }
        return instance;
    }

    public final boolean isShowing() {
        return showing;
    }

    public final void show(boolean batteryMode, int hibernateCount) {
        // Without the overlay permission nothing is built or added, and isShowing stays false.
        if (!Settings.canDrawOverlays(context)) {
            logger.logWarn("Not allowed to draw over other apps, float window not shown");
            return;
        }
        if (rootView == null) {
            rootView = new LinearLayout(context);
            rootView.setOrientation(LinearLayout.VERTICAL);
            rootView.setGravity(Gravity.CENTER);
            rootView.setBackgroundColor(Color.parseColor("#E6203040"));
            iconView = new ImageView(context);
            messageView = new TextView(context);
            messageView.setTextColor(Color.WHITE);
            rootView.addView(iconView);
            rootView.addView(messageView);
        }
        // The count fills the format argument of the chosen string.
        messageView.setText(context.getString(batteryMode ? R.string.hibernate_float_battery : R.string.hibernate_float_network, hibernateCount));
        // Set before the showing check, so a second show while visible updates the text and
        // restarts the count without adding the window again.
        remaining = hibernateCount;
        if (showing) {
            return;
        }
        // From Android O, overlays must use TYPE_APPLICATION_OVERLAY; older versions use
        // TYPE_PHONE.
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                type, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        windowManager.addView(rootView, params);
        showing = true;
    }

    /**
     * Shows the icon of the app being hibernated.
     */
    public final void doAnimation(PackageIconModel packageIconModel) {
        // Calls made while the window is not shown, for example when overlays are not allowed,
        // change nothing, not even remaining.
        if (!showing) {
            return;
        }
        try {
            iconView.setImageDrawable(context.getPackageManager().getApplicationIcon(packageIconModel.getPackageName()));
        } catch (PackageManager.NameNotFoundException e) {
            iconView.setImageDrawable(null);
        }
        // Starting from scale 0 makes each new icon grow to full size over 250 ms.
        iconView.setScaleX(0f);
        iconView.setScaleY(0f);
        iconView.animate().scaleX(1f).scaleY(1f).setDuration(250).start();
        // Example: after show(mode, 3), the third call brings remaining to 0 and schedules hide
        // 500 ms later.
        remaining--;
        if (remaining <= 0) {
            rootView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // hide checks showing, so a window already removed by an earlier hide is not
                    // removed twice.
                    hide();
                }
            }, 500);
        }
    }

    public final void hide() {
        if (!showing) {
            return;
        }
        windowManager.removeView(rootView);
        showing = false;
    }
}
