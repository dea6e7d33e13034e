/*
 * Displays a dismissible dialog whose message is a string resource parsed as HTML, with its links
 * made clickable once the dialog starts.
 */
package com.welvelix.apphider.ui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import com.welvelix.apphider.R;
import com.welvelix.common.ui.dialog.BaseDialogFragment;

public final class HtmlTextDialogFragment extends BaseDialogFragment {

    public static HtmlTextDialogFragment newInstance() {
        // Unlike the sibling dialogs, this one keeps the default cancelable setting, so back or an
        // outside touch can close it.
        return new HtmlTextDialogFragment();
    }

    @Override
    public final void onStart() {
        super.onStart();

        // Make the links in the message clickable
        TextView textView = (TextView) getDialog().findViewById(R.id.u7);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public final Dialog onCreateDialog() {
        final Builder builder = new Builder(getContext())
                .setTitle(R.string.j4);

        String text = getString(R.string.gx);
        // Html.fromHtml turns the markup into a Spanned carrying URL spans, which is what
        // LinkMovementMethod in onStart needs to make the links respond to taps.
        builder.message = Html.fromHtml(text);

        return builder.setPositiveButton(R.string.qt, (DialogInterface.OnClickListener) null)
                .create();
    }
}
