package lib.cast.core.helper;

import android.content.Context;

import lib.cast.core.player.PlayerManager;

/**
 * Gets casting ready before a screen uses it, for screens that can be reached before HomeActivity
 * has started the player.
 */
public class CastHelper {
    private CastHelper() {
    }

    public static void prepare(Context context) {
        PlayerManager.getInstance().init(context);
    }
}
