package com.privevia.backend;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import com.privevia.user.api.UserApi;
import com.privevia.user.api.domain.UserDO;

import org.junit.rules.ExternalResource;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import sdk.common.base.util.ClickFilter;
import sdk.common.user.data.account.UserManager;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the backend stand-in, empty, for each test and frees its port after it; await() runs the
 * main looper until the backend's answers, which come from network threads, have been handled.
 * Also the screen helpers of the account tests.
 */
public class BackendRule extends ExternalResource {
    public Backend backend;

    /** What a UserApi callback was told. */
    public static class Answer<T> {
        public boolean done;
        public T data;
        public int code;
        public String message;
    }

    @Override
    protected void before() throws Exception {
        backend = Backend.start();
        // ClickFilter keeps the time of an earlier test's tap, and each test's clock starts anew
        Field lastClick = ClickFilter.class.getDeclaredField("lastClickTime");
        lastClick.setAccessible(true);
        lastClick.setLong(null, 0);
    }

    @Override
    protected void after() {
        Backend.stop();
    }

    public void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            LockSupport.parkNanos(5_000_000);
        }
    }

    /** Makes one UserApi call and waits for its answer. */
    public <T> Answer<T> call(Consumer<UserApi.Callback<T>> request) {
        Answer<T> answer = new Answer<>();
        request.accept(new UserApi.Callback<T>() {
            @Override
            public void onSuccess(T data) {
                answer.data = data;
                answer.done = true;
            }

            @Override
            public void onError(int code, String message) {
                answer.code = code;
                answer.message = message;
                answer.done = true;
            }
        });
        await(() -> answer.done);
        return answer;
    }

    /** Signs the phone up by SMS, sets the password when given one, and keeps the user signed in. */
    public UserDO signIn(String phone, String password) {
        UserApi api = new UserApi();
        call(cb -> api.sendSms(phone, cb));
        UserDO user = this.<UserDO>call(cb -> api.loginBySms(phone, backend.smsCode(phone), cb)).data;
        if (password != null) {
            int id = user.id;
            call(cb -> api.sendSms(phone, cb));
            user = this.<UserDO>call(cb -> api.modifyPassword(id, phone, backend.smsCode(phone), password, cb)).data;
        }
        UserManager.saveUser(user);
        return user;
    }

    public static String toast() {
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** Taps the view and returns the latest toast. */
    public static String tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        return toast();
    }

    /** Taps the view and returns the class name of the activity it started. */
    public static String opened(Activity activity, int id) {
        activity.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }
}
