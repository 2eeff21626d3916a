/*
 * Wires the back button to finish and the submit button to submit(). submit() trims the typed text
 * and refuses it when empty. Otherwise it disables the submit button and calls
 * UserApi.submitFeedback with the current user's id and nickname. Success shows a thanks toast and
 * closes the screen, while an error enables the button again and shows the backend's message.
 */
package com.privevia.user.feedback;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.privevia.assemble.base.BaseActivity;
import com.privevia.user.api.UserApi;
import com.privevia.user.api.domain.UserDO;

import lib.sdk.base.util.ToastUtils;
import sdk.common.user.R;
import sdk.common.user.data.account.UserManager;

/**
 * Sends the text typed to the backend as the current user's feedback (user 0 with no name when
 * nobody is signed in) and closes once it is taken.
 */
public class FeedbackActivity extends BaseActivity {

    public static void launch(Context context) {
        context.startActivity(new Intent(context, FeedbackActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.btn_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    private void submit() {
        // Because of the trim, text made only of spaces or line breaks counts as empty.
        String feedback = ((EditText) findViewById(R.id.edit_feedback)).getText().toString().trim();
        if (TextUtils.isEmpty(feedback)) {
            ToastUtils.show("请输入反馈内容");
            return;
        }
        UserDO user = UserManager.getCurrentUser();
        // Disabling the button while the request runs keeps a second tap from sending the same
        // feedback twice.
        findViewById(R.id.btn_submit).setEnabled(false);
        new UserApi().submitFeedback(user == null ? 0 : user.id, user == null ? "" : user.getNickname(), feedback,
                new UserApi.Callback() {
                    @Override
                    public void onSuccess(Object data) {
                        ToastUtils.show("感谢您的反馈");
                        finish();
                    }

                    @Override
                    public void onError(int code, String message) {
                        // Enabled again only on error, so the user can retry with the same text
                        // still in the box.
                        findViewById(R.id.btn_submit).setEnabled(true);
                        ToastUtils.show(message);
                    }
                });
    }
}
