/*
 * Maps inputs 0 and 1 to 0 and 0.5 to 1 by (1 - cos 2πx) / 2; for example, 0.25 gives 0.5.
 */
package com.lorrenia.mgps.joystick;

import android.view.animation.Interpolator;

/**
 * 呼吸曲线: 由 0 缓缓升到 1, 再缓缓落回 0
 */
public class EaseBreathInterpolator implements Interpolator {
    @Override
    public float getInterpolation(float input) {
        return (float) (1 - Math.cos(2 * Math.PI * input)) / 2;
    }
}
