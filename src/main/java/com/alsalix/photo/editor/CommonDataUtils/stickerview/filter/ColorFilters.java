/*
 * Builds ColorMatrixColorFilter objects from slider values. Each method clamps its input, turns it
 * into a scale, an offset or an angle, and fills a 4x5 matrix whose rows compute new red, green,
 * blue and alpha from the old channels plus a constant. Alpha always passes through unchanged.
 */
package com.alsalix.photo.editor.CommonDataUtils.stickerview.filter;

import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;

/**
 * Colour adjustments for ImageView.setColorFilter. Each adjust method takes -100..100 with 0 as
 * neutral: 0 gives the identity matrix, any other value changes the pixels.
 */
public class ColorFilters {

    /**
     * Adds value * 2.55 to red, green and blue: 100 turns everything white, -100 black.
     */
    public static ColorFilter adjustBrightness(int value) {
        // Example: 50 adds 127.5 to each channel; results outside 0..255 are clipped by the
        // filter.
        float offset = clamp(value) * 2.55f;
        return new ColorMatrixColorFilter(new float[]{
                1, 0, 0, 0, offset,
                0, 1, 0, 0, offset,
                0, 0, 1, 0, offset,
                0, 0, 0, 1, 0});
    }

    /**
     * Scales each channel around mid grey by (100 + value) / 100: -100 gives flat grey.
     */
    public static ColorFilter adjustContrast(int value) {
        float scale = (100f + clamp(value)) / 100f;
        // The offset keeps mid grey fixed. Example: 50 gives scale 1.5 and offset -63.75, so 200
        // becomes 236.25 and 127.5 stays 127.5.
        float offset = 127.5f * (1f - scale);
        return new ColorMatrixColorFilter(new float[]{
                scale, 0, 0, 0, offset,
                0, scale, 0, 0, offset,
                0, 0, scale, 0, offset,
                0, 0, 0, 1, 0});
    }

    /**
     * Saturation (100 + value) / 100: -100 gives grey, 100 doubles the colour.
     */
    public static ColorFilter adjustSaturation(int value) {
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation((100f + clamp(value)) / 100f);
        return new ColorMatrixColorFilter(matrix);
    }

    /**
     * Exposure in stops: each channel is multiplied by 2^(value / 50), so 100 is four times.
     */
    public static ColorFilter adjustExposure(float value) {
        // Example: 50 gives 2^1, doubling every channel; -50 halves it.
        float scale = (float) Math.pow(2.0, clamp(value) / 50.0);
        ColorMatrix matrix = new ColorMatrix();
        matrix.setScale(scale, scale, scale, 1f);
        return new ColorMatrixColorFilter(matrix);
    }

    /**
     * Turns the hue by value * 1.8 degrees (-180..180), keeping luminance.
     */
    public static ColorFilter adjustHue(float value) {
        // The value becomes degrees through 1.8 and then radians: 50 becomes 90 degrees, π/2.
        double angle = clamp(value) * 1.8 / 180.0 * Math.PI;
        float cos = (float) Math.cos(angle);
        float sin = (float) Math.sin(angle);
        // Luminance weights for red, green and blue. The matrix turns colours around the grey axis
        // they define, so a grey pixel keeps its value.
        float lumR = 0.213f;
        float lumG = 0.715f;
        float lumB = 0.072f;
        return new ColorMatrixColorFilter(new float[]{
                lumR + cos * (1 - lumR) + sin * (-lumR), lumG + cos * (-lumG) + sin * (-lumG), lumB + cos * (-lumB) + sin * (1 - lumB), 0, 0,
                lumR + cos * (-lumR) + sin * (0.143f), lumG + cos * (1 - lumG) + sin * (0.140f), lumB + cos * (-lumB) + sin * (-0.283f), 0, 0,
                lumR + cos * (-lumR) + sin * (-(1 - lumR)), lumG + cos * (-lumG) + sin * (lumG), lumB + cos * (1 - lumB) + sin * (lumB), 0, 0,
                0, 0, 0, 1, 0});
    }

    /**
     * Tints with the given colour: each channel is scaled by its part of the colour / 255, so white
     * (255, 255, 255) is neutral, a warm colour cools the blue and a cool one the red.
     */
    public static ColorFilter adjustTemperature(int r, int g, int b) {
        ColorMatrix matrix = new ColorMatrix();
        // Example: (255, 200, 150) keeps red, scales green by about 0.78 and blue by about 0.59.
        matrix.setScale(r / 255f, g / 255f, b / 255f, 1f);
        return new ColorMatrixColorFilter(matrix);
    }

    /**
     * Values outside -100..100 are pinned to the nearer end, so 150 acts as 100.
     */
    private static float clamp(float value) {
        return Math.max(-100f, Math.min(100f, value));
    }
}
