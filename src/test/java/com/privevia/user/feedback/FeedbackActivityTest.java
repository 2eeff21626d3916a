/*
 * Drives FeedbackActivity with a user signed in through BackendRule. An empty submission only
 * shows a toast and sends nothing. Typed text is posted to /user/feedback with the signed-in
 * user's id, and then the activity finishes.
 */
package com.privevia.user.feedback;

import com.privevia.backend.BackendRule;
import com.privevia.user.api.domain.UserDO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import sdk.common.user.R;

import static com.privevia.backend.BackendRule.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {
    @Rule
    public BackendRule rule = new BackendRule();

    @Test
    public void sendsTheTextAsTheCurrentUsersFeedback() {
        UserDO user = rule.signIn("13800000010", null);
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        assertEquals("请输入反馈内容", tap(activity, R.id.btn_submit));
        assertNull(rule.backend.received("/user/feedback"));

        type(activity, R.id.edit_feedback, "电视找不到");
        tap(activity, R.id.btn_submit);
        // The activity finishing shows that the backend's answer has come back, so the recorded
        // request can be read after it.
        rule.await(activity::isFinishing);
        Map<String, String> sent = rule.backend.received("/user/feedback");
        assertEquals("电视找不到", sent.get("feedback"));
        assertEquals(String.valueOf(user.id), sent.get("user_id"));
    }
}
