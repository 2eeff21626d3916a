/*
 * Changes the signed-in user's phone number after an SMS code sent to the new number. onCreate
 * reads the current user, closes the screen with a toast if there is none, and otherwise bindViews
 * prefills the phone box with the current number and wires the clicks. The get-code view needs
 * exactly 11 characters, disables itself, and asks UserApi to send an SMS; success starts a
 * 60-second countdown that keeps it disabled, failure re-enables it. Submit sends the user id, the
 * typed phone and the code to modifyPhone, and on success saves the returned user and closes the
 * screen.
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

public class PersonalInfoModPhoneActivity extends BaseActivity {

    private ImageView backButton;//返回
    private EditText phoneEdit;//手机号
    private EditText codeEdit;//验证码
    private TextView getCodeView;//获取验证码
    private Button submitButton;//提交
    private UserDO user;
    private PhoneCountDownTimer countDownTimer;

    /**
     * Reads the code before the phone but checks the phone first, so a bad phone is reported even
     * when the code box is also empty.
     */
    private void submit() {
        String code = codeEdit.getText().toString();
        String phone = phoneEdit.getText().toString();
        // At least 11 characters passes here, so a 12-character entry is sent, although requesting
        // a code needs exactly 11.
        if (TextUtils.isEmpty(phone) || phone.length() < 11) {
            ToastUtils.show("手机号不合法");
            return;
        }
        if (TextUtils.isEmpty(code)) {
            ToastUtils.show("请输入验证码");
            return;
        }
        // Every path below dismisses the dialog: the early return for a missing user, onSuccess
        // and onError.
        LoadingDialog loadingDialog = new LoadingDialog(this);
        loadingDialog.setTitle("");
        loadingDialog.show();
        // The user is read again at submit time; if nobody is signed in by now, the dialog closes
        // and nothing is sent, with no message.
        UserDO udo = UserManager.getCurrentUser();
        if (udo == null) {
            loadingDialog.dismiss();
            return;
        }
        new UserApi().modifyPhone(udo.id, phone, code, new UserApi.Callback<UserDO>() {
            @Override
            public void onSuccess(UserDO udo) {
                loadingDialog.dismiss();
                // Replaces the stored user with the server's copy, so other screens that read
                // UserManager show the new number.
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
     * Dereferences user right away, so it must run only after onCreate has found a signed-in user.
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
        codeEdit = findViewById(R.id.edit_code);
        getCodeView = findViewById(R.id.tv_get_code);

        // 60000 ms in 1000 ms steps: about a minute before another code can be requested.
        countDownTimer = new PhoneCountDownTimer(60000, 1000);

        getCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ClickFilter.isFastClick()) {
                    ToastUtils.show("不允许快速点击");
                    return;
                }
                String phone = phoneEdit.getText().toString();
                if (TextUtils.isEmpty(phone) || phone.length() != 11) {
                    ToastUtils.show("请填写手机号");
                    return;
                }
                // Disabled before the request so a second tap cannot start another send; onError
                // re-enables it, and after a success the timer's onFinish does.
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
        Intent intent = new Intent(context, PersonalInfoModPhoneActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mod_phone);

        StatusBarUtils.setTranslucent(this);
        StatusBarUtils.setLightMode(this, true);

        user = UserManager.getCurrentUser();
        if (user == null) {
            finish();
            ToastUtils.show("请先登录");
            return;
        }
        bindViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null when onCreate returned before bindViews; cancelling keeps ticks from updating views
        // of a destroyed activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }


    /**
     * Non-static, so onTick and onFinish can reach getCodeView and the activity's resources.
     */
    class PhoneCountDownTimer extends CountDownTimer {


        public PhoneCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            getCodeView.setClickable(false);
            getCodeView.setTextColor(getResources().getColor(R.color.c_995828));
            // Integer division, so 30999 ms left shows as 30.
            getCodeView.setText(String.format("重新获取(%s)", millisUntilFinished / 1000));
        }

        @Override
        public void onFinish() {
            // The view is clickable again only once the full countdown ends.
            getCodeView.setClickable(true);
            getCodeView.setTextColor(getResources().getColor(R.color.tip_color));
            getCodeView.setText("获取验证码");
        }
    }
}
