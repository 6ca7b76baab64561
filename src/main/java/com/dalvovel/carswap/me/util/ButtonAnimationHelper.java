package com.dalvovel.carswap.me.util;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

/**
 * A short press effect on a tapped view. It runs on its own, so the caller carries on at once.
 */
public class ButtonAnimationHelper {

    /**
     * The view shrinks a little and springs back, 100 ms each way.
     */
    public static void buttonAnimation(Context context, View view) {
        ScaleAnimation animation = new ScaleAnimation(1f, 0.9f, 1f, 0.9f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(100);
        animation.setRepeatCount(1);
        animation.setRepeatMode(Animation.REVERSE);
        view.startAnimation(animation);
    }
}
