package com.privevia.assemble.views.dialog;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

/**
 * A title, a message and up to two buttons; each button closes the dialog after its listener.
 */
public class MessageDialog {
    private final AlertDialog.Builder builder;

    public MessageDialog(Context context) {
        builder = new AlertDialog.Builder(context);
    }

    public void setTitleText(String title) {
        builder.setTitle(title);
    }

    public void setMessage(String message) {
        builder.setMessage(message);
    }

    /**
     * Whether Back and a tap outside close the dialog.
     */
    public void setCloseable(boolean closeable) {
        builder.setCancelable(closeable);
    }

    public void setPositiveButton(String text, DialogInterface.OnClickListener listener) {
        builder.setPositiveButton(text, listener);
    }

    public void setNegativeButton(String text, DialogInterface.OnClickListener listener) {
        builder.setNegativeButton(text, listener);
    }

    public void show() {
        builder.show();
    }
}
