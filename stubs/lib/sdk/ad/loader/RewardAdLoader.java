/*
 * Stand-in for the ad network's loader: it serves no ad and reports so, letting each screen go
 * on. A splash ends with onFail then onFinish, a reward video with onFail, a banner leaves its
 * container empty.
 */
package lib.sdk.ad.loader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.ViewGroup;

public class RewardAdLoader {
    private static final String TAG = "RewardAdLoader";
    private static final String NO_AD = "no ad served";
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String appId;
    private String positionId;
    private String codeId;
    private String secondarySlotId;

    public RewardAdLoader(Context context) {
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setPositionId(String positionId) {
        this.positionId = positionId;
    }

    public void setCodeId(String codeId) {
        this.codeId = codeId;
    }

    public void setSecondarySlotId(String secondarySlotId) {
        this.secondarySlotId = secondarySlotId;
    }

    /**
     * A banner of the given size in the container.
     */
    public void load(ViewGroup container, int width, int height) {
        Log.i(TAG, NO_AD + ": banner " + describe() + " " + width + "x" + height);
    }

    public void loadSplash(ViewGroup container, final SplashAdListener listener) {
        Log.i(TAG, NO_AD + ": splash " + describe());
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onFail(NO_AD);
                listener.onFinish();
            }
        });
    }

    public void loadRewardVideo(RewardAdConfig config, final RewardAdListener listener) {
        Log.i(TAG, NO_AD + ": reward video " + describe() + " for " + config.getScene());
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onFail(NO_AD);
            }
        });
    }

    private String describe() {
        return "app " + appId + ", position " + positionId + ", code " + codeId + ", secondary " + secondarySlotId;
    }
}
