package lib.common.base.util;

import android.animation.ValueAnimator;

import com.airbnb.lottie.LottieAnimationView;

public class LottieUtils {
    private LottieUtils() {
    }

    /**
     * Plays the animation at the asset path, over and over when loop is set.
     */
    public static void play(LottieAnimationView view, String assetPath, boolean loop) {
        view.setAnimation(assetPath);
        view.setRepeatCount(loop ? ValueAnimator.INFINITE : 0);
        view.playAnimation();
    }

    public static void release(LottieAnimationView view) {
        if (view != null) {
            view.cancelAnimation();
        }
    }
}
