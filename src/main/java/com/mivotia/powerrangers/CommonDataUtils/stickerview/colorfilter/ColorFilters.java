/*
 * Static factories, each building a new ColorMatrixColorFilter from a slider value. Each matrix is
 * 4x5, with rows for R, G, B and A, and a fifth column added in 0–255 units. Brightness, contrast
 * and hue write the array by hand, and the others use ColorMatrix helpers.
 */
package com.mivotia.powerrangers.CommonDataUtils.stickerview.colorfilter;

import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;

/**
 * Colour adjustments as colour-matrix filters. Values run from -100 to 100, 0 being no change.
 */
public class ColorFilters {

    /**
     * Shifts every channel by up to half the range.
     */
    public static ColorFilter brightness(int value) {
        // 100 adds 127.5 to each channel, -100 subtracts it, and 50 adds 63.75.
        float offset = value * 255f / 200f;
        return new ColorMatrixColorFilter(new float[]{
                1, 0, 0, 0, offset,
                0, 1, 0, 0, offset,
                0, 0, 1, 0, offset,
                0, 0, 0, 1, 0});
    }

    /**
     * Stretches (above 0) or flattens (below 0) the channels around the middle grey.
     */
    public static ColorFilter contrast(int value) {
        // 100 gives scale 2, 0 gives 1, and -100 gives 0, which is flat grey.
        float scale = (value + 100) / 100f;
        // This offset keeps 127.5 fixed, since 127.5*scale + 127.5*(1-scale) = 127.5, so other
        // values move away from or toward it.
        float offset = 127.5f * (1 - scale);
        return new ColorMatrixColorFilter(new float[]{
                scale, 0, 0, 0, offset,
                0, scale, 0, 0, offset,
                0, 0, scale, 0, offset,
                0, 0, 0, 1, 0});
    }

    public static ColorFilter saturation(int value) {
        ColorMatrix matrix = new ColorMatrix();
        // -100 maps to 0 (greyscale), 0 to 1 (unchanged), and 100 to 2.
        matrix.setSaturation((value + 100) / 100f);
        return new ColorMatrixColorFilter(matrix);
    }

    /**
     * Up to one photographic stop: 100 doubles the light, -100 halves it.
     */
    public static ColorFilter exposure(float value) {
        // 2^(value/100): 50 gives about 1.41. Alpha keeps scale 1.
        float scale = (float) Math.pow(2, value / 100f);
        ColorMatrix matrix = new ColorMatrix();
        matrix.setScale(scale, scale, scale, 1);
        return new ColorMatrixColorFilter(matrix);
    }

    /**
     * Turns the hue around the grey axis, up to half a turn either way.
     */
    public static ColorFilter hue(float value) {
        // The value times 1.8 gives degrees: 100 is 180 and -50 is -90.
        double radians = Math.toRadians(value * 1.8f);
        float cos = (float) Math.cos(radians);
        float sin = (float) Math.sin(radians);
        // Rotation about the grey axis using the weights 0.213, 0.715 and 0.072. At angle 0 (cos
        // 1, sin 0), each row reduces to the identity. Each row's coefficients sum to 1 at every
        // angle, so greys stay grey.
        return new ColorMatrixColorFilter(new float[]{
                0.213f + cos * 0.787f - sin * 0.213f, 0.715f - cos * 0.715f - sin * 0.715f,
                0.072f - cos * 0.072f + sin * 0.928f, 0, 0,
                0.213f - cos * 0.213f + sin * 0.143f, 0.715f + cos * 0.285f + sin * 0.140f,
                0.072f - cos * 0.072f - sin * 0.283f, 0, 0,
                0.213f - cos * 0.213f - sin * 0.787f, 0.715f - cos * 0.715f + sin * 0.715f,
                0.072f + cos * 0.928f + sin * 0.072f, 0, 0,
                0, 0, 0, 1, 0});
    }

    /**
     * Tints the picture with the colour: each channel is scaled by that channel of the colour, so
     * white leaves the picture as it is.
     */
    public static ColorFilter temperature(int red, int green, int blue) {
        ColorMatrix matrix = new ColorMatrix();
        // (255,255,255) leaves all channels as they are, while (255,128,0) keeps red, about halves
        // green and removes blue.
        matrix.setScale(red / 255f, green / 255f, blue / 255f, 1);
        return new ColorMatrixColorFilter(matrix);
    }
}
