/*
 * A stateless closed-form curve, so one instance can serve several animations.
 */
package com.obladex.hcmv2.team.custom;

import android.view.animation.Interpolator;

/**
 * A dying shake: the animated value overshoots its end and swings round it with falling amplitude.
 * amplitude sets how fast the swing dies out (the smaller, the faster), frequency how many swings
 * it makes. ShakeInterpolator(0.2, 20.0) gives a short wobble that settles near the end.
 */
public class ShakeInterpolator implements Interpolator {

    private final double amplitude;
    private final double frequency;

    public ShakeInterpolator(double amplitude, double frequency) {
        this.amplitude = amplitude;
        this.frequency = frequency;
    }

    @Override
    public float getInterpolation(float time) {
        // With (0.2, 20): t 0 gives 0; at t 0.157 the cosine is -1, giving 1 + exp(-0.785), about
        // 1.46; t 1 gives about 0.997.
        return (float) (1 - Math.exp(-time / amplitude) * Math.cos(frequency * time));
    }
}
