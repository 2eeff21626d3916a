/*
 * Exercises UserApi against the backend that BackendRule starts for each test. Every call goes
 * through rule.call, which waits on the main looper for the callback's answer. One test checks
 * that the login and password-change requests send their fields only in a form that
 * Backend.decrypt turns back into the plain values. The other runs the remaining calls and checks
 * what each callback was handed, ending with a deleted account that can no longer log in.
 */
package com.privevia.user.api;

import com.privevia.backend.Backend;
import com.privevia.backend.BackendRule;
import com.privevia.user.api.domain.FeedbackDo;
import com.privevia.user.api.domain.UserDO;
import com.privevia.user.api.domain.UserShareDO;
import com.privevia.wechatlib.wxlogin.WxBasicUserInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class UserApiTest {
    @Rule
    public BackendRule rule = new BackendRule();

    private final UserApi api = new UserApi();
    private static final String PHONE = "13800000020";

    /**
     * The recorded field must differ from the plain text and also decrypt to it. A value sent
     * unencrypted fails the first check, and one encrypted wrongly fails the second.
     */
    private void assertSealed(String path, String name, String plain) throws Exception {
        String sent = rule.backend.received(path).get(name);
        assertNotEquals(plain, sent);
        assertEquals(plain, Backend.decrypt(sent));
    }

    @Test
    public void encryptedParametersReachTheBackendEncrypted() throws Exception {
        UserDO user = rule.signIn(PHONE, "pw1");
        assertEquals(PHONE, rule.<UserDO>call(cb -> api.loginByPhonePassword(PHONE, "pw1", cb)).data.getPhone());
        WxBasicUserInfo info = new WxBasicUserInfo();
        info.unionid = "wx-1";
        info.nickname = "小红";
        assertEquals("小红", rule.<UserDO>call(cb -> api.loginByWechat(info, cb)).data.getNickname());

        // Every field name of these three requests must end in _encrypt, so a parameter added in
        // plain form to any of them fails the inner loop.
        for (String path : new String[]{"/user/loginBySmsV4", "/user/loginByPhonePassV4", "/user/modPasswordV4"}) {
            assertSealed(path, "phone_encrypt", PHONE);
            for (String name : rule.backend.received(path).keySet()) {
                assertTrue(path + " " + name, name.endsWith("_encrypt"));
            }
        }
        assertSealed("/user/loginByPhonePassV4", "password_encrypt", "pw1");
        assertSealed("/user/modPasswordV4", "user_id_encrypt", String.valueOf(user.id));
        // The WeChat login keeps its union id in plain text; only device_info is encrypted, and it
        // decrypts to JSON holding a model key.
        Map<String, String> wechat = rule.backend.received("/user/loginByWechatV2");
        assertEquals("wx-1", wechat.get("wxunionid"));
        assertTrue(Backend.decrypt(wechat.get("device_info")).contains("\"model\""));
    }

    @Test
    public void eachCallHandsItsAnswerOrItsErrorToTheCallback() throws Exception {
        UserDO user = rule.signIn(PHONE, "pw1");
        int id = user.id;
        assertEquals("小明", rule.<UserDO>call(cb -> api.modifyUserInfo(id, "nickname", "小明", cb)).data.getNickname());
        File image = File.createTempFile("head", ".png");
        Files.write(image.toPath(), new byte[]{1, 2, 3});
        UserDO withImage = rule.<UserDO>call(cb -> api.uploadHeadImage(image, "head.png", cb)).data;
        assertTrue(withImage.headimg.endsWith("/user/headimg?user_id=" + id));

        rule.call(cb -> api.submitFeedback(id, "小明", "很好用", cb));
        List<FeedbackDo> all = rule.<List<FeedbackDo>>call(cb -> api.featchAllFeedback(id, cb)).data;
        assertEquals("很好用", all.get(0).feedback);
        assertEquals(0, (int) rule.<Integer>call(cb -> api.featchUnreadFeedbackCount(id, cb)).data);
        assertEquals(0, rule.<Object>call(cb -> api.updateFeedbackStatus(id, cb)).data);

        rule.call(cb -> api.requestCash(String.valueOf(id), "张三", "a@b", cb));
        UserShareDO share = rule.<UserShareDO>call(cb -> api.fetchUserShare(String.valueOf(id), PHONE, cb)).data;
        assertEquals(1, share.cashRequests);

        // An arbitrary token string must come back through onError, with ERR_TOKEN and this
        // message, and not through onSuccess.
        BackendRule.Answer<UserDO> oneKey = rule.call(cb -> api.loginByOneKey("forged", cb));
        assertEquals(Backend.ERR_TOKEN, oneKey.code);
        assertEquals("一键登录校验失败，请换其他方式登录", oneKey.message);
        // The account is deleted last because the password login after it must fail with
        // ERR_LOGIN.
        rule.call(cb -> api.deleteAccount(id, "phone", null, PHONE, "pw1", cb));
        assertEquals(Backend.ERR_LOGIN, rule.call(cb -> api.loginByPhonePassword(PHONE, "pw1", cb)).code);
    }
}
