/*
 * Builds and shows a progress dialog from settings gathered by the nested Builder, which stores
 * them both in the fragment's arguments and directly in params before showing it. onCreateDialog
 * uses params when present and otherwise rebuilds them from the arguments, as happens when the
 * system recreates the fragment and the field starts out null. setProgress may be called before or
 * after the dialog view exists: the value is kept in a field and pushed to the bar once the bar is
 * built.
 */
package com.welvelix.common.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;

import com.welvelix.apphider.R;

/**
 * A dialog with a title, a message and a progress bar. With a maximum above 0 the bar shows
 * progress out of it ({@link #setProgress}); otherwise it spins. The settings live in
 * {@link #params} and in the arguments, so a recreated dialog shows them again.
 */
public class ProgressDialogFragment extends BaseDialogFragment {
    private static final String KEY_TITLE = "title";
    private static final String KEY_MESSAGE = "message";
    private static final String KEY_MAX = "max";
    private static final String KEY_CANCELABLE = "cancelable";

    /**
     * Null in a fragment recreated by the system; onCreateDialog then fills it from the arguments.
     */
    public Params params;
    public TextView messageView;
    private ProgressBar progressBar;
    /**
     * Last value given to setProgress, applied in onCreateDialog when the bar is created after
     * that call.
     */
    private int progress;

    public static final class Params {
        public String title;
        public String message;
        public int max;
        public boolean cancelable = true;
    }

    public static final class Builder {
        private final Context context;
        public final Params params = new Params();

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(int titleResId) {
            return setTitle(context.getString(titleResId));
        }

        public Builder setTitle(String title) {
            params.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            params.message = message;
            return this;
        }

        public Builder setMax(int max) {
            params.max = max;
            return this;
        }

        /** The same as {@link #setMax}. */
        public Builder setMaxValue(int max) {
            return setMax(max);
        }

        public ProgressDialogFragment show(FragmentManager fragmentManager, String tag) {
            ProgressDialogFragment fragment = new ProgressDialogFragment();
            Bundle args = new Bundle();
            args.putString(KEY_TITLE, params.title);
            args.putString(KEY_MESSAGE, params.message);
            args.putInt(KEY_MAX, params.max);
            args.putBoolean(KEY_CANCELABLE, params.cancelable);
            fragment.setArguments(args);
            // Handing params over directly lets the first onCreateDialog skip reading the
            // arguments; the arguments copy is what survives recreation.
            fragment.params = params;
            fragment.setCancelable(params.cancelable);
            fragment.show(fragmentManager, tag);
            return fragment;
        }
    }

    @Override
    public Dialog onCreateDialog() {
        if (params == null) {
            Bundle args = getArguments();
            params = new Params();
            params.title = args.getString(KEY_TITLE);
            params.message = args.getString(KEY_MESSAGE);
            params.max = args.getInt(KEY_MAX);
            // Falls back to true, the same default as Params, when the key is absent.
            params.cancelable = args.getBoolean(KEY_CANCELABLE, true);
        }
        View view = View.inflate(getActivity(), R.layout.th_dialog_progress, null);
        messageView = view.findViewById(R.id.th_tv_progress_message);
        messageView.setText(params.message);
        progressBar = view.findViewById(R.id.th_pb_progress);
        // Example: max 100 with progress 40 shows the bar 40 percent full; a max of 0 or below
        // leaves a spinning bar and the stored progress is not applied.
        if (params.max > 0) {
            progressBar.setIndeterminate(false);
            progressBar.setMax(params.max);
            progressBar.setProgress(progress);
        } else {
            progressBar.setIndeterminate(true);
        }
        return new AlertDialog.Builder(requireContext())
                .setTitle(params.title)
                .setView(view)
                .create();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        // Before onCreateDialog runs there is no bar yet; the stored value is applied when it is
        // built.
        if (progressBar != null) {
            progressBar.setProgress(progress);
        }
    }
}
