/*
 * Builds a settings screen whose rows lead to personal info, feedback and two web pages, plus a
 * logout button shown only to a logged-in user. onCreate inflates the layout, then calls
 * bindListeners to wire every row. Logout asks for confirmation in a MessageDialog before it
 * clears the session and closes the screen.
 */
package com.brilavio.tvproject.ui;

import lib.sdk.base.util.StatusBarUtils;
import lib.sdk.base.util.ToastUtils;
import sdk.common.user.data.account.UserManager;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.privevia.assemble.base.H5WebviewActivity;
import com.privevia.assemble.views.dialog.MessageDialog;
import com.privevia.user.feedback.FeedbackActivity;
import com.privevia.user.login.ui.PersonalInfoActivity;
import com.brilavio.tvproject.R;

public class SetupActivity extends AppCompatActivity {
    /**
     * Set in onCreate before bindListeners, so the click handlers can pass the activity where this
     * would mean the listener.
     */
    private SetupActivity activity;

    private void bindListeners() {
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        findViewById(R.id.rl_personal).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Login state is read at click time, so a user who is no longer logged in gets a
                // toast instead of the personal info screen.
                if (UserManager.isLoggedIn()) {
                    PersonalInfoActivity.start(activity);
                } else {
                    ToastUtils.showLong("未登录");
                }
            }
        });

        findViewById(R.id.rl_kefu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FeedbackActivity.launch(activity);
            }
        });

        // These two addresses are the same ones SplashActivity passes to PrivacyDialog, so the
        // consent dialog and these rows open the same pages in H5WebviewActivity.
        findViewById(R.id.rl_privacy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                H5WebviewActivity.start(activity, "http://cms.example/content/page?id=225");
            }
        });

        findViewById(R.id.rl_agreement).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                H5WebviewActivity.start(activity, "http://cms.example/content/page?id=226");
            }
        });

        // Visibility is decided once, while binding, from the login state at onCreate time.
        findViewById(R.id.btn_logout).setVisibility(UserManager.isLoggedIn() ? View.VISIBLE : View.GONE);
        findViewById(R.id.btn_logout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MessageDialog dialog = new MessageDialog(activity);
                dialog.setTitleText("退出登录");
                dialog.setMessage("确定要退出登录吗？");
                dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog closes first, then the session is cleared, then the screen
                        // finishes, so the dialog is gone before its activity goes away.
                        dialog.dismiss();
                        UserManager.logout();
                        finish();
                    }
                });
                dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel only dismisses and leaves the session untouched.
                        dialog.dismiss();
                    }
                });
                dialog.show();

            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setup);
        StatusBarUtils.setTransparent(this);
        activity = this;
        bindListeners();
    }
}
