/*
 * Hosts a non-cancelable dialog that asks the user to grant notification access. The dialog is
 * shown through showDialogFragment, which the host base class calls. A confirm tap logs an event,
 * calls PermissionHelper.requestNotificationPermission and sets returnedFromSettings. The
 * fragment's next onResume then checks PermissionHelper.isNotificationGranted, sends the result
 * event and shows a toast, and on success it also closes the host. Dismissing the dialog finishes
 * the host, so the activity lasts only as long as its dialog.
 */
package com.alsato.boost.common.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.alsato.boost.common.PermissionHelper;
import com.welvelix.apphider.R;
import com.welvelix.common.track.CallbackRegistry;
import com.welvelix.common.ui.activity.DialogFragmentActivity;
import com.welvelix.common.ui.dialog.BaseDialogFragment;

public class BindNotificationDialogActivity extends DialogFragmentActivity {
	/**
	 * Only starts the host activity; the dialog itself appears once the base class calls
	 * showDialogFragment.
	 */
	public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, BindNotificationDialogActivity.class));
    }

    @Override
    public void onResume() {
        super.onResume();
        PermissionHelper.openPermissionGuide(this);
    }

    @Override
    public void onDestroy() {
    	PermissionHelper.openPermissionGuide(this);
    	super.onDestroy();
    }
    
    @Override
    public final void showDialogFragment() {
    	BindNotificationDialogFragment.newInstance().showSafely(this, "BindNotificationDialogFragment");
    }

    public static final class BindNotificationDialogFragment extends BaseDialogFragment<BindNotificationDialogActivity> {
    	/**
    	 * True only between a confirm tap and the next onResume, which separates a return from the
    	 * permission request from ordinary resumes such as the first showing.
    	 */
    	private boolean returnedFromSettings = false;

        public static BindNotificationDialogFragment newInstance() {
        	BindNotificationDialogFragment fragment = new BindNotificationDialogFragment();
            // Back presses and outside taps don't close the dialog, so it closes only through the
            // negative button or the success path in onResume.
            fragment.setCancelable(false);
            return fragment;
        }	

        @Override
        public final void onStart() {
            super.onStart();
            
            Context context = getContext();
            // With no context the color lookup can't be done, so the button keeps its default
            // color.
            if (context == null) {
                return;
            }
            
            // The cast relies on onCreateDialog returning an AlertDialog.
            AlertDialog dialog = (AlertDialog) getDialog();
            
            Button negativeButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            negativeButton.setTextColor(ContextCompat.getColor(context, R.color.g4));
        }
        
        @Override
        public final void onResume() {
            super.onResume();
            
            PermissionHelper.openPermissionGuide(getActivity());
            
            BindNotificationDialogActivity activity = (BindNotificationDialogActivity) getActivity();
            // Without a host there is nothing to check permission against or finish, so the
            // fragment just dismisses itself.
            if (activity == null) {
                dismiss();
                return;
            }
            
            // Cleared before anything else, so a later resume with no new confirm tap doesn't send
            // the result event twice.
            if (returnedFromSettings) {
                returnedFromSettings = false;
                boolean granted = PermissionHelper.isNotificationGranted((Context) activity);
                
                CallbackRegistry.getInstance().sendEvent("grand_bind_notification",
                        new CallbackRegistry.Params().put("result", granted ? "successful" : "failed").values);
                
                if (granted) {
                	Toast.makeText(getContext(), R.string.xo, Toast.LENGTH_LONG).show();
                	dismiss();
                	// Dismissed from here, the fragment is removed before its onDismiss runs, so
                	// that finds no activity: the host is finished here instead.
                	activity.finish();
                } else {
                    // On failure the dialog stays open, so the user can tap confirm again and
                    // repeat the cycle.
                    Toast.makeText(getContext(), R.string.xn, Toast.LENGTH_LONG).show();
                }
            }
        }

        @Override
        public final void onDismiss(final DialogInterface di) {
        	// Finishes the host when the dialog goes away, for example after the negative button.
        	super.onDismiss(di);
        	
        	Activity activity = getActivity();
        	if (activity != null) {
                activity.finish();
        	}
        }
        
        @Override
        public final Dialog onCreateDialog() {
            BaseDialogFragment.Builder builder = new BaseDialogFragment.Builder(getContext())
                    .setTitle(R.string.it);
            
            builder.messageResId = R.string.hl;
            
            // The positive button gets a null listener here because its real handler is set in
            // onShow, so a confirm tap doesn't dismiss the dialog the way AlertDialog's own button
            // handling would.
            final AlertDialog dialog = builder.setPositiveButton(R.string.m8, (DialogInterface.OnClickListener) null).setNegativeButton(R.string.qd, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            // Only logs the event; AlertDialog then dismisses the dialog itself,
                            // and onDismiss finishes the host.
                            CallbackRegistry.getInstance().sendEvent("click_bind_notification_cancelled",null);
                        }
                    }).create();
            
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface di) {
                    // AlertDialog buttons exist only once the dialog is shown, which is why this
                    // runs in onShow.
                    Button button = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                    if (button != null) {
                        button.setOnClickListener(confirmClickListener);
                    }
                }
            });

            return dialog;
        }
        
        /**
         * As a field initializer, it already exists when the onShow listener reads it.
         */
        private View.OnClickListener confirmClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CallbackRegistry.getInstance().sendEvent("click_bind_notification_confirmed",null);
                PermissionHelper.requestNotificationPermission(getActivity());
                // Set after the request is launched, so the next onResume() call reports whether
                // permission was granted.
                returnedFromSettings = true;
            }
        };
    }
}
