/*
 * Dialog fragment that stores its text in the arguments bundle, so the text survives re-creation.
 * Build it with newInstance rather than the constructor, because onCreateView reads the text from
 * those arguments.
 */
package com.miridex.app;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * A dialog that shows one text.
 */
public class TextDialog extends DialogFragment {

    private static final String ARG_TEXT = "text";

    public static TextDialog newInstance(String text) {
        TextDialog dialog = new TextDialog();
        Bundle args = new Bundle();
        args.putString(ARG_TEXT, text);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.text_dialog, container, false);
        ((TextView) view.findViewById(R.id.text_dialog_text_view)).setText(getArguments().getString(ARG_TEXT));
        // The cancel button only dismisses the dialog; no result is returned to the caller.
        view.findViewById(R.id.text_dialog_cancel_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return view;
    }
}
