/*
 * Shows a number with confirm and cancel buttons in a dialog without a title. Either button
 * dismisses the dialog, and only confirm calls the listener's doConfirm, which is left to act on
 * the number.
 */
package com.miridex.app.timelimit.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.miridex.app.R;

/**
 * Asks before dialling a number; the call is placed only on confirm.
 */
public class CallDialog extends Dialog implements View.OnClickListener {

    public interface ClickConfirmListenerInterface {
        void doConfirm();
    }

    private final ClickConfirmListenerInterface listener;

    public CallDialog(Context context, String number, ClickConfirmListenerInterface listener) {
        super(context);
        this.listener = listener;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.call_dialog);
        ((TextView) findViewById(R.id.content)).setText(number);
        findViewById(R.id.confirm).setOnClickListener(this);
        findViewById(R.id.cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dismissed before doConfirm runs, so the listener can open another screen or dialog
        // without this one still showing.
        dismiss();
        if (v.getId() == R.id.confirm) {
            listener.doConfirm();
        }
    }
}
