/*
 * Gives dx's absolute distance from viewWidth minus x, as a fraction of that span.
 */
package com.syvazo;

public class Utils {

    public static float functionNormalize(int viewWidth, int x, int dx)
    {
        int centerX = viewWidth - x;

        // Example: width 100, x 20, dx 40 gives |40-80|/80 = 0.5.
        float result = (float) (dx - centerX) / centerX;

        return Math.abs( result);
    }
}
