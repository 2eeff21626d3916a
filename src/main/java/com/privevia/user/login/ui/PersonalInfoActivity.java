/*
 * onCreate wires the back button and two rows that open the phone change screen and the password
 * change screen. onResume reads the current user from UserManager each time the screen comes to
 * the front and fills the name and phone lines. When no user is signed in, it shows a toast and
 * closes the screen instead.
 */
package com.privevia.user.login.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.privevia.assemble.base.BaseActivity;
import com.privevia.user.api.domain.UserDO;

import lib.sdk.base.util.ToastUtils;
import sdk.common.user.R;
import sdk.common.user.data.account.UserManager;

/**
 * The signed-in user's name and phone, with the ways to change the phone and the password. Shown
 * again on each return, so a change made on those screens is seen at once.
 */
public class PersonalInfoActivity extends BaseActivity {

    public static void start(Context context) {
        context.startActivity(new Intent(context, PersonalInfoActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_info);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.rl_mod_phone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PersonalInfoModPhoneActivity.start(PersonalInfoActivity.this);
            }
        });
        findViewById(R.id.rl_mod_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PersonalInfoModPassActivity.start(PersonalInfoActivity.this);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        UserDO user = UserManager.getCurrentUser();
        // The check runs on every return, so the screen also closes if the user is gone after
        // coming back from another screen.
        if (user == null) {
            ToastUtils.show("请先登录");
            finish();
            return;
        }
        ((TextView) findViewById(R.id.tv_name)).setText("昵称：" + orDash(user.getNickname()));
        ((TextView) findViewById(R.id.tv_phone)).setText("手机号：" + orDash(user.getPhone()));
    }

    /**
     * Null and empty both give the "未设置" placeholder, so a user with no nickname still shows a
     * full line.
     */
    private static String orDash(String value) {
        return TextUtils.isEmpty(value) ? "未设置" : value;
    }
}
