/*
 * Stand-in for the ad network's splash callbacks (see RewardAdLoader).
 */
package lib.sdk.ad.loader;

public interface SplashAdListener {
    void onSuccess();

    void onFail(String msg);

    /**
     * The splash is over, shown or not.
     */
    void onFinish();
}
