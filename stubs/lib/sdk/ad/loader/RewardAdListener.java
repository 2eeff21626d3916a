/*
 * Stand-in for the ad network's reward video callbacks (see RewardAdLoader).
 */
package lib.sdk.ad.loader;

public interface RewardAdListener {
    void onFail(String msg);

    void onVideoComplete();

    void onAdClose();
}
