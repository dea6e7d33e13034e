package com.welvelix.common.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.welvelix.apphider.R;
import com.welvelix.common.util.DisplayUtils;

import java.util.List;

/**
 * Base of the app's dialog fragments. A subclass builds its dialog in {@link #onCreateDialog()}
 * or {@link #createDialog()} (usually with {@link Builder}); {@link #onCreateDialog(Bundle)} calls
 * them. {@link #showSafely} and {@link #dismissSafely} may be called at any time, also after the
 * host saved its state or while it is finishing.
 *
 * @param <HOST> the activity the dialog is shown over (see {@link #getHostActivity()}).
 */
public class BaseDialogFragment<HOST> extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = onCreateDialog();
        if (dialog != null) {
            return dialog;
        }
        return super.onCreateDialog(savedInstanceState);
    }

    /** Hook that builds the dialog; by default it asks {@link #createDialog()}. */
    public Dialog onCreateDialog() {
        return createDialog();
    }

    /** Hook that builds the dialog; null leaves the plain dialog of DialogFragment. */
    public Dialog createDialog() {
        return null;
    }

    /**
     * A dialog without content that closes itself once shown, for when the fragment lacks what it
     * needs to build its real dialog (e.g. after being recreated without its data).
     */
    public Dialog createEmptyDialog() {
        Dialog dialog = new Dialog(requireContext());
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                dismissAllowingStateLoss();
            }
        });
        return dialog;
    }

    /** The same as {@link #createEmptyDialog()}. */
    public Dialog createDefaultDialog() {
        return createEmptyDialog();
    }

    @SuppressWarnings("unchecked")
    public HOST getHostActivity() {
        return (HOST) getActivity();
    }

    /** The context of the host activity (null while detached). */
    public Context getHostContext() {
        return getActivity();
    }

    /** Finishes the host activity, if the dialog is attached to one. */
    public void finishActivity() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    /**
     * Shows the dialog under the tag unless the activity is gone or finishing. After the
     * activity saved its state the dialog is still added (the state loss is accepted).
     */
    public void showSafely(FragmentActivity activity, String tag) {
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        fragmentManager.beginTransaction().add(this, tag).commitAllowingStateLoss();
    }

    /** Dismisses the dialog if it is shown in the activity; state loss is accepted. */
    public void dismissSafely(FragmentActivity activity) {
        if (activity == null || activity.isDestroyed() || !isAdded()) {
            return;
        }
        dismissAllowingStateLoss();
    }

    /** One row of a dialog list: its id, its text and whether it is the chosen one. */
    public static class ListItem {
        public final int id;
        public final CharSequence label;
        public boolean checked;

        public ListItem(int id, CharSequence label) {
            this.id = id;
            this.label = label;
        }
    }

    /**
     * Builds the app's alert dialogs. Fields not set (0 / null) are left out of the dialog;
     * {@link #titleVisibility} {@link View#GONE} drops the title.
     */
    public static class Builder {
        public final Context context;
        public CharSequence title;
        public int titleResId;
        public int titleVisibility = View.VISIBLE;
        public Drawable iconDrawable;
        public CharSequence message;
        public int messageResId;
        public View customView;

        private int positiveButtonTextResId;
        private DialogInterface.OnClickListener positiveButtonListener;
        private int negativeButtonTextResId;
        private DialogInterface.OnClickListener negativeButtonListener;
        private CharSequence[] itemLabels;
        private int checkedItemIndex = -1;
        private boolean singleChoice;
        private DialogInterface.OnClickListener itemClickListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(int titleResId) {
            this.titleResId = titleResId;
            return this;
        }

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(int messageResId) {
            this.messageResId = messageResId;
            return this;
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public Builder setCustomView(View customView) {
            this.customView = customView;
            return this;
        }

        public Builder setPositiveButton(int textResId, DialogInterface.OnClickListener listener) {
            this.positiveButtonTextResId = textResId;
            this.positiveButtonListener = listener;
            return this;
        }

        public Builder setNegativeButton(int textResId, DialogInterface.OnClickListener listener) {
            this.negativeButtonTextResId = textResId;
            this.negativeButtonListener = listener;
            return this;
        }

        /** A plain list; the listener gets the position of the tapped row. */
        public Builder setItems(String[] labels, DialogInterface.OnClickListener listener) {
            this.itemLabels = labels;
            this.singleChoice = false;
            this.itemClickListener = listener;
            return this;
        }

        /**
         * A list of the items; when one of them is checked it is shown as a single-choice list
         * with that item chosen. The listener gets the position of the tapped row.
         */
        public Builder setItems(List<? extends ListItem> items, DialogInterface.OnClickListener listener) {
            setListItems(items, listener);
            return this;
        }

        /** A single-choice list of the items, the checked one chosen. */
        public Builder setSelectionItems(List<? extends ListItem> items, DialogInterface.OnClickListener listener) {
            setListItems(items, listener);
            this.singleChoice = true;
            return this;
        }

        private void setListItems(List<? extends ListItem> items, DialogInterface.OnClickListener listener) {
            itemLabels = new CharSequence[items.size()];
            checkedItemIndex = -1;
            for (int i = 0; i < items.size(); i++) {
                itemLabels[i] = items.get(i).label;
                if (items.get(i).checked && checkedItemIndex < 0) {
                    checkedItemIndex = i;
                }
            }
            singleChoice = checkedItemIndex >= 0;
            itemClickListener = listener;
        }

        public AlertDialog create() {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            if (titleVisibility == View.VISIBLE) {
                if (title != null) {
                    builder.setTitle(title);
                } else if (titleResId != 0) {
                    builder.setTitle(titleResId);
                }
                if (iconDrawable != null) {
                    builder.setIcon(iconDrawable);
                }
            }
            if ((message != null || messageResId != 0) && customView == null) {
                // The message view carries the id that dialogs look it up by (to make links work).
                TextView messageView = new TextView(context);
                messageView.setId(R.id.u7);
                messageView.setText(message != null ? message : context.getText(messageResId));
                int padding = DisplayUtils.dpToPx(context, 24);
                messageView.setPadding(padding, padding / 2, padding, 0);
                builder.setView(messageView);
            } else if (message != null) {
                builder.setMessage(message);
            } else if (messageResId != 0) {
                builder.setMessage(messageResId);
            }
            if (customView != null) {
                builder.setView(customView);
            }
            if (itemLabels != null) {
                if (singleChoice) {
                    builder.setSingleChoiceItems(itemLabels, checkedItemIndex, itemClickListener);
                } else {
                    builder.setItems(itemLabels, itemClickListener);
                }
            }
            if (positiveButtonTextResId != 0) {
                builder.setPositiveButton(positiveButtonTextResId, positiveButtonListener);
            }
            if (negativeButtonTextResId != 0) {
                builder.setNegativeButton(negativeButtonTextResId, negativeButtonListener);
            }
            return builder.create();
        }
    }
}
