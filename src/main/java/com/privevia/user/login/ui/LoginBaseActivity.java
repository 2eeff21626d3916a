/*
 * Callers open the screen through launchPwLogin or launchSmsLogin, which park the callback in a
 * static field that onCreate moves into the instance. The form shown first comes from the intent
 * extra, and tv_switch flips between the two forms. sendCode and login both read the same phone
 * field, and smsLogin decides which field and which UserApi call login uses. A 60 s CountDownTimer
 * drives the code label after a code is sent, and onDestroy cancels it.
 */
package com.privevia.user.login.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.privevia.assemble.base.BaseActivity;
import com.privevia.user.api.UserApi;
import com.privevia.user.api.domain.UserDO;
import com.privevia.user.payment.LoadingDialog;

import lib.sdk.base.util.ToastUtils;
import sdk.common.user.R;
import sdk.common.user.data.account.UserManager;

/**
 * Sign-in screen with two forms, phone + password and phone + SMS code, and a link between them.
 * A successful sign-in saves the user, tells the callback given to the launch method and closes.
 */
public class LoginBaseActivity extends BaseActivity {

    public interface LoginCallback {
        void onLoginSuccess(UserDO user);
    }

    /**
     * A missing extra reads as false, so the password form is the default.
     */
    private static final String EXTRA_SMS = "sms_login";
    /** The callback of the screen being launched; its onCreate takes it over. */
    private static LoginCallback pendingCallback;

    private LoginCallback callback;
    private boolean smsLogin;
    private EditText phoneEdit;
    private EditText passwordEdit;
    private EditText codeEdit;
    private TextView getCodeView;
    private CountDownTimer countDownTimer;

    public static void launchPwLogin(Context context, LoginCallback callback) {
        launch(context, callback, false);
    }

    public static void launchSmsLogin(Context context, LoginCallback callback) {
        launch(context, callback, true);
    }

    /**
     * If launch runs twice before the first screen's onCreate, the second callback replaces the
     * first. The first screen then takes the second callback, and the second screen finds null.
     */
    private static void launch(Context context, LoginCallback callback, boolean sms) {
        pendingCallback = callback;
        Intent intent = new Intent(context, LoginBaseActivity.class).putExtra(EXTRA_SMS, sms);
        // startActivity from a context that is not an Activity, such as the application context,
        // needs FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Taking the callback and clearing the static field means that later launches never see it
        // and the field does not keep it after this screen.
        callback = pendingCallback;
        pendingCallback = null;
        phoneEdit = findViewById(R.id.edit_phone);
        passwordEdit = findViewById(R.id.edit_password);
        codeEdit = findViewById(R.id.edit_code);
        getCodeView = findViewById(R.id.tv_get_code);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.tv_switch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showForm(!smsLogin);
            }
        });
        getCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCode();
            }
        });
        findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
        // Runs 60,000 ms with a tick each 1,000 ms; onTick shows the whole seconds left, so 59,500
        // ms shows 59.
        countDownTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                getCodeView.setText(String.format("重新获取(%s)", millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                // When the countdown ends, the label can be tapped again and its text goes back to
                // the prompt.
                setCodeButtonReady(true);
            }
        };
        showForm(getIntent().getBooleanExtra(EXTRA_SMS, false));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops the timer from updating the label after the screen is gone.
        countDownTimer.cancel();
    }

    private void showForm(boolean sms) {
        // smsLogin is the state that login() and the switch link read, so it must be set before
        // anything else.
        smsLogin = sms;
        ((TextView) findViewById(R.id.tv_title)).setText(sms ? "短信登录" : "密码登录");
        ((TextView) findViewById(R.id.tv_switch)).setText(sms ? "密码登录" : "短信验证码登录");
        passwordEdit.setVisibility(sms ? View.GONE : View.VISIBLE);
        findViewById(R.id.ll_code).setVisibility(sms ? View.VISIBLE : View.GONE);
    }

    /**
     * The label counts down for 60 s after a code is sent and can't be tapped meanwhile.
     */
    private void setCodeButtonReady(boolean ready) {
        getCodeView.setEnabled(ready);
        getCodeView.setTextColor(getResources().getColor(ready ? R.color.tip_color : R.color.c_995828));
        // When not ready, the text is left alone; the countdown replaces it only after a
        // successful send.
        if (ready) {
            getCodeView.setText("获取验证码");
        }
    }

    private void sendCode() {
        String phone = phoneEdit.getText().toString();
        // Only the length is checked, so any 11 characters pass here.
        if (phone.length() != 11) {
            ToastUtils.show("请输入11位手机号");
            return;
        }
        // The label is disabled before the request so repeated taps send only one SMS; the
        // countdown starts only on success, and an error makes the label ready at once.
        setCodeButtonReady(false);
        new UserApi().sendSms(phone, new UserApi.Callback() {
            @Override
            public void onSuccess(Object data) {
                ToastUtils.show("验证码已发送");
                countDownTimer.start();
                codeEdit.requestFocus();
            }

            @Override
            public void onError(int code, String message) {
                ToastUtils.show(message);
                setCodeButtonReady(true);
            }
        });
    }

    /**
     * Refuses an empty phone, then an empty code (SMS form) or password (password form).
     */
    private void login() {
        String phone = phoneEdit.getText().toString();
        String secret = (smsLogin ? codeEdit : passwordEdit).getText().toString();
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.show("请输入手机号");
            return;
        }
        if (TextUtils.isEmpty(secret)) {
            ToastUtils.show(smsLogin ? "请输入验证码" : "请输入密码");
            return;
        }
        // LoadingDialog cannot be cancelled, so the screen stays blocked until one of the two
        // callbacks below dismisses it.
        LoadingDialog loadingDialog = new LoadingDialog(this);
        loadingDialog.show();
        UserApi.Callback<UserDO> result = new UserApi.Callback<UserDO>() {
            @Override
            public void onSuccess(UserDO user) {
                loadingDialog.dismiss();
                // The user is saved before the launcher's callback runs and before the screen
                // closes.
                UserManager.saveUser(user);
                ToastUtils.show("登录成功");
                // The callback is null when no launch method set it, for example when the screen
                // was started another way.
                if (callback != null) {
                    callback.onLoginSuccess(user);
                }
                finish();
            }

            @Override
            public void onError(int code, String message) {
                loadingDialog.dismiss();
                ToastUtils.show(message);
            }
        };
        // smsLogin, as last set by showForm, picks both the API call and the meaning of secret:
        // the code or the password.
        if (smsLogin) {
            new UserApi().loginBySms(phone, secret, result);
        } else {
            new UserApi().loginByPhonePassword(phone, secret, result);
        }
    }
}
