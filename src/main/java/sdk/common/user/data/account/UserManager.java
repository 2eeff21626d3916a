package sdk.common.user.data.account;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.privevia.user.api.domain.UserDO;

import app.common.base.context.AppContext;

/**
 * The signed-in user, kept as JSON in the "user_account" preferences with the path of the avatar
 * picked on this phone. Nobody is signed in while no user is stored.
 */
public class UserManager {
    private static final UserManager instance = new UserManager();
    private static final String KEY_USER = "user";
    private static final String KEY_AVATAR = "avatar";

    private UserManager() {
    }

    public static UserManager getInstance() {
        return instance;
    }

    private static SharedPreferences prefs() {
        return AppContext.getInstance().getContext().getSharedPreferences("user_account", Context.MODE_PRIVATE);
    }

    /**
     * The stored user, or null when nobody is signed in.
     */
    public static UserDO getCurrentUser() {
        String json = prefs().getString(KEY_USER, null);
        return json == null ? null : JSON.parseObject(json, UserDO.class);
    }

    public static UserDO getUser() {
        return getCurrentUser();
    }

    public static boolean isLoggedIn() {
        return getCurrentUser() != null;
    }

    public static void saveUser(UserDO user) {
        prefs().edit().putString(KEY_USER, JSON.toJSONString(user)).apply();
    }

    /**
     * Forgets the user and the avatar picked for them.
     */
    public static void logout() {
        prefs().edit().remove(KEY_USER).remove(KEY_AVATAR).apply();
    }

    /**
     * The picked avatar's file path, or "" when none was picked.
     */
    public static String getAvatar() {
        return prefs().getString(KEY_AVATAR, "");
    }

    public static void setAvatar(String path) {
        prefs().edit().putString(KEY_AVATAR, path).apply();
    }
}
