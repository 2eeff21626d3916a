/*
 * Non-cancelable dialog that explains a runtime permission request before it is made. Callers
 * chain setListener, setMessage and setPermissions before show, because onCreate reads the message
 * when the dialog is first built. OK dismisses the dialog and passes the permissions to
 * PermissionHelper.requestWithCallback, which routes the result back to the listener. Cancel
 * dismisses the dialog and reports onCancel.
 */
package com.privevia.assemble.permission;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.privevia.assemble.R;

public class PermissionDialog extends Dialog {

    public PermissionDialog(Context context) {
        // Applies the library's own dialog style.
        this(context, R.style.assemble_dialog_style);
    }

    public interface PermissionListener {
        public void onCancel();
        public void onGranted();
    }

    private PermissionListener listener;

    public PermissionDialog setListener(PermissionListener listener) {
        this.listener = listener;
        return this;
    }


    private String message;

    public PermissionDialog setMessage(String message) {
        this.message = message;
        return this;
    }

    private String[] permissions;

    public PermissionDialog setPermissions(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    public PermissionDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.assemble_dialog_permission);
        // Back key and outside taps cannot close the dialog, so it closes only through its two
        // buttons.
        setCancelable(false);
        TextView messageTv = findViewById(R.id.tv_message);
        messageTv.setText(message);

        Button cancelBt = findViewById(R.id.btn_cancel);
        cancelBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PermissionDialog.this.dismiss();
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });

        Button okBt = findViewById(R.id.btn_ok);
        okBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PermissionDialog.this.dismiss();
                // getContext() may not be an Activity; startIfNeeded adds NEW_TASK, so the request
                // can still be launched from it.
                PermissionHelper.requestWithCallback(getContext(),
                        new PermissionCallback() {
                            @Override
                            public void onDenied() {
                                // A refused prompt is also reported as onCancel, so the listener
                                // cannot tell a denial from a tap on Cancel.
                                if (listener != null) {
                                    listener.onCancel();
                                }
                            }

                            @Override
                            public void onGranted() {
                                if (listener != null) {
                                    listener.onGranted();
                                }
                            }
                        },
                        permissions);
            }
        });
    }

    @Override
    public void show() {
        // A null or empty array skips the shortcut and the dialog is shown. For an empty array
        // areAllGranted would return true, and onGranted would otherwise fire without asking for
        // anything.
        if (permissions != null && permissions.length > 0) {
            // When every permission is already held, the dialog is never shown and onGranted is
            // reported at once.
            if (PermissionHelper.areAllGranted(getContext(), permissions)) {
                if (listener != null) {
                    listener.onGranted();
                }
                return;
            }
        }
        super.show();
    }
}
