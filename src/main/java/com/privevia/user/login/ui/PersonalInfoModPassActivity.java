/*
 * Changes the signed-in user's password after an SMS code check. onCreate reads the current user
 * from UserManager and closes the screen with a toast if there is no user or the user has no
 * phone; otherwise bindViews fills the phone and password boxes and wires the clicks. Tapping the
 * get-code view checks for an 11-character phone, disables the view, and asks UserApi to send an
 * SMS. A successful send starts a 60-second countdown that keeps the view disabled; a failed send
 * re-enables it. Submit sends the user id, phone, code and password to modifyPassword, and on
 * success saves the returned user and closes the screen.
 */
package com.privevia.user.login.ui;

import sdk.common.base.util.ClickFilter;
import lib.sdk.base.util.StatusBarUtils;
import lib.sdk.base.util.ToastUtils;
import sdk.common.user.R;
import sdk.common.user.data.account.UserManager;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.privevia.assemble.base.BaseActivity;
import com.privevia.user.api.UserApi;
import com.privevia.user.api.domain.UserDO;
import com.privevia.user.payment.LoadingDialog;

public class PersonalInfoModPassActivity extends BaseActivity {

    private ImageView backButton;//返回
    private EditText phoneEdit;//手机号
    private EditText codeEdit;//验证码
    private EditText passwordEdit;//密码

    private TextView getCodeView;//获取验证码
    private Button submitButton;//提交
    private UserDO user;
    private PassCountDownTimer countDownTimer;

    /**
     * Each check stops at the first empty box, so one tap shows at most one toast; only emptiness
     * is checked here, not length or format.
     */
    private void submit() {
        String phone = phoneEdit.getText().toString();
        String code = codeEdit.getText().toString();
        String password = passwordEdit.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.show("手机号不得为空");
            return;
        }
        if (TextUtils.isEmpty(code)) {
            ToastUtils.show("请输入验证码");
            return;
        }
        if (TextUtils.isEmpty(password)) {
            ToastUtils.show("密码不得为空");
            return;
        }
        // Every path below dismisses the dialog: the early return for a missing user, onSuccess
        // and onError.
        LoadingDialog loadingDialog = new LoadingDialog(this);
        loadingDialog.setTitle("");
        loadingDialog.show();
        // The user is read again at submit time rather than taken from the user field; if nobody
        // is signed in by now, the dialog closes and nothing is sent, with no message.
        UserDO udo = UserManager.getCurrentUser();
        if (udo == null) {
            loadingDialog.dismiss();
            return;
        }
        new UserApi().modifyPassword(udo.id, phone, code, password, new UserApi.Callback<UserDO>() {
            @Override
            public void onSuccess(UserDO udo) {
                loadingDialog.dismiss();
                // The returned user replaces the stored one, so screens that read UserManager
                // afterwards see the updated account.
                UserManager.saveUser(udo);
                ToastUtils.show("修改成功");
                finish();
            }

            @Override
            public void onError(int code, String msg) {
                loadingDialog.dismiss();
                ToastUtils.show(msg);
            }
        });
    }

    /**
     * Must run after setContentView and after user is set, since it dereferences user right away;
     * onCreate only calls it once both hold.
     */
    private void bindViews() {
        backButton = findViewById(R.id.iv_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        phoneEdit = findViewById(R.id.edit_phone);
        phoneEdit.setText(user.getPhone());
        passwordEdit = findViewById(R.id.edit_title);
        // The stored user holds no password (UserDO), so the box starts empty.
        passwordEdit.setText(user.getPassword());
        codeEdit = findViewById(R.id.edit_code);
        getCodeView = findViewById(R.id.tv_get_code);

        // 60000 ms in 1000 ms steps keeps the get-code view disabled for about a minute after a
        // send.
        countDownTimer = new PassCountDownTimer(60000, 1000);

        getCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ClickFilter.isFastClick()) {
                    ToastUtils.show("不允许快速点击");
                    return;
                }
                String phone = phoneEdit.getText().toString();
                // Requesting a code needs exactly 11 characters, while submit accepts any
                // non-empty phone.
                if (TextUtils.isEmpty(phone) || phone.length() != 11) {
                    ToastUtils.show("请填写手机号");
                    return;
                }
                // Disabled before the request so repeated taps cannot send more SMS while one is
                // in flight; only onError re-enables it here, and after a success onFinish of the
                // timer does.
                getCodeView.setClickable(false);
                new UserApi().sendSms(phone, new UserApi.Callback() {
                    @Override
                    public void onSuccess(Object o) {
                        ToastUtils.show("验证码发送成功");
                        countDownTimer.start();
                        codeEdit.requestFocus();
                    }

                    @Override
                    public void onError(int code, String msg) {
                        ToastUtils.show("验证码发送失败");
                        getCodeView.setClickable(true);
                    }
                });
            }
        });
        submitButton = findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submit();
            }
        });
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, PersonalInfoModPassActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mod_password);

        StatusBarUtils.setTranslucent(this);
        StatusBarUtils.setLightMode(this, true);

        user = UserManager.getCurrentUser();
        if (user == null) {
            finish();
            ToastUtils.show("请先登录");
            return;
        }
        // The phone box is prefilled from this value, and a code can only be requested for an
        // 11-character number.
        if (TextUtils.isEmpty(user.getPhone())) {
            finish();
            ToastUtils.show("请先修改手机号再修改密码！");
            return;
        }
        bindViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // countDownTimer is still null when onCreate returned early, so the check avoids a crash;
        // cancelling stops ticks from touching this activity's views after it is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    /**
     * A non-static inner class, so its callbacks can reach getCodeView and getResources of the
     * activity.
     */
    class PassCountDownTimer extends CountDownTimer {

        public PassCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            getCodeView.setClickable(false);
            getCodeView.setTextColor(getResources().getColor(R.color.c_995828));
            // Integer division drops the fraction, so 59400 ms left shows as 59.
            getCodeView.setText(String.format("重新获取(%s)", millisUntilFinished / 1000));
        }

        @Override
        public void onFinish() {
            // Clickable again only here, once the full minute has run out.
            getCodeView.setClickable(true);
            getCodeView.setTextColor(getResources().getColor(R.color.tip_color));
            getCodeView.setText("获取验证码");
        }
    }
}
