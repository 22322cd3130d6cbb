/*
 * Collects title, message and two buttons on an AlertDialog.Builder; show() builds and displays
 * the dialog and keeps it, so dismiss() and the button listeners can reach it. The setters only
 * change the builder, so they take effect at the next show().
 */
package com.mq511.pduser.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * A two-button message dialog set up by chained calls and shown by show(). A button calls its
 * View.OnClickListener with the button and closes the dialog.
 */
public class MaterialDialog {

    private final AlertDialog.Builder mBuilder;
    /**
     * Null until show(), and dismiss() does nothing before then.
     */
    private AlertDialog mDialog;

    public MaterialDialog(Context context) {
        mBuilder = new AlertDialog.Builder(context);
    }

    public MaterialDialog setTitle(String title) {
        mBuilder.setTitle(title);
        return this;
    }

    public MaterialDialog setMessage(String message) {
        mBuilder.setMessage(message);
        return this;
    }

    public MaterialDialog setPositiveButton(String text, View.OnClickListener listener) {
        mBuilder.setPositiveButton(text, wrap(listener));
        return this;
    }

    public MaterialDialog setNegativeButton(String text, View.OnClickListener listener) {
        mBuilder.setNegativeButton(text, wrap(listener));
        return this;
    }

    /**
     * which is the dialog's button constant (positive or negative), and getButton maps it back to
     * the Button view handed to the View listener. A null listener still gives a button that just
     * closes the dialog.
     */
    private DialogInterface.OnClickListener wrap(final View.OnClickListener listener) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    // mDialog is set by now because a button can only be pressed once show() has
                    // run.
                    listener.onClick(mDialog.getButton(which));
                }
            }
        };
    }

    public void show() {
        mDialog = mBuilder.show();
    }

    public void dismiss() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }
}
