/*
 * Stand-in for the ad network's reward video request: the scene the video is asked for.
 */
package lib.sdk.ad.loader;

public class RewardAdConfig {
    private final String scene;

    public RewardAdConfig(String scene) {
        this.scene = scene;
    }

    public String getScene() {
        return scene;
    }
}
