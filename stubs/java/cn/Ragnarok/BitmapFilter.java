// Stand-in for cn.Ragnarok.BitmapFilter of the android-image-filter library (not served here): changeStyle with
// the styles fragments/EditPhotoFragment passes (3, 4, 5, 6, 15, 16, 18). Their numbers follow the order of the
// filter list in the library's README (1 grayscale, 2 relief, 3 blur, 4 oil painting, 5 neon, 6 pixelate, ...,
// 15 Gaussian blur, 16 soft glow, 17 sketch, 18 motion blur), which matches the options the app passes. Each
// filter is computed here on the pixels with a simple formula; the result is a new ARGB_8888 bitmap and the
// alpha of each pixel is kept. Any other style returns an unfiltered copy.
package cn.Ragnarok;

import android.graphics.Bitmap;

public final class BitmapFilter {

    /** Box blur; option: mask size (int, default 3). */
    public static final int BLUR_STYLE = 3;
    /** Oil painting; option: neighbourhood radius (int, default 3). */
    public static final int OIL_STYLE = 4;
    /** Neon edges; options: R, G, B of the line colour (ints, default 255, 0, 255). */
    public static final int NEON_STYLE = 5;
    /** Pixelate; option: block size in pixels (int, default 10). */
    public static final int PIXELATE_STYLE = 6;
    /** Gaussian blur; option: sigma (double, default 1.0). */
    public static final int GAUSSIAN_BLUR_STYLE = 15;
    /** Soft glow: the picture screened with its Gaussian blur; option: sigma (double, default 0.6). */
    public static final int SOFT_GLOW_STYLE = 16;
    /** Motion blur; options: x speed, y speed in pixels (ints, default 5, 1). */
    public static final int MOTION_BLUR_STYLE = 18;

    private static final int OIL_LEVELS = 20;

    private BitmapFilter() {
    }

    public static Bitmap changeStyle(Bitmap bitmap, int style, Object... options) {
        if (bitmap == null) {
            return null;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] src = new int[w * h];
        bitmap.getPixels(src, 0, w, 0, 0, w, h);
        int[] out;
        switch (style) {
            case BLUR_STYLE:
                out = boxBlur(src, w, h, intOption(options, 0, 3));
                break;
            case OIL_STYLE:
                out = oil(src, w, h, intOption(options, 0, 3));
                break;
            case NEON_STYLE:
                out = neon(src, w, h, intOption(options, 0, 255), intOption(options, 1, 0),
                        intOption(options, 2, 255));
                break;
            case PIXELATE_STYLE:
                out = pixelate(src, w, h, intOption(options, 0, 10));
                break;
            case GAUSSIAN_BLUR_STYLE:
                out = gaussianBlur(src, w, h, doubleOption(options, 0, 1.0));
                break;
            case SOFT_GLOW_STYLE:
                out = softGlow(src, w, h, doubleOption(options, 0, 0.6));
                break;
            case MOTION_BLUR_STYLE:
                out = motionBlur(src, w, h, intOption(options, 0, 5), intOption(options, 1, 1));
                break;
            default:
                out = src;
                break;
        }
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        result.setPixels(out, 0, w, 0, 0, w, h);
        return result;
    }

    private static int intOption(Object[] options, int index, int fallback) {
        if (options != null && options.length > index && options[index] instanceof Number) {
            return ((Number) options[index]).intValue();
        }
        return fallback;
    }

    private static double doubleOption(Object[] options, int index, double fallback) {
        if (options != null && options.length > index && options[index] instanceof Number) {
            return ((Number) options[index]).doubleValue();
        }
        return fallback;
    }

    private static int clamp(int value, int min, int max) {
        return value < min ? min : (value > max ? max : value);
    }

    private static int argb(int alpha, int r, int g, int b) {
        return (alpha & 0xFF000000) | (clamp(r, 0, 255) << 16) | (clamp(g, 0, 255) << 8) | clamp(b, 0, 255);
    }

    private static int red(int p) {
        return (p >> 16) & 0xFF;
    }

    private static int green(int p) {
        return (p >> 8) & 0xFF;
    }

    private static int blue(int p) {
        return p & 0xFF;
    }

    // One pass of a 1-D kernel, along rows or along columns; edges repeat the border pixel.
    private static int[] convolve(int[] src, int w, int h, float[] kernel, boolean alongRows) {
        int radius = kernel.length / 2;
        int[] out = new int[src.length];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                float r = 0;
                float g = 0;
                float b = 0;
                for (int k = -radius; k <= radius; k++) {
                    int p = alongRows ? src[y * w + clamp(x + k, 0, w - 1)] : src[clamp(y + k, 0, h - 1) * w + x];
                    float weight = kernel[k + radius];
                    r += weight * red(p);
                    g += weight * green(p);
                    b += weight * blue(p);
                }
                out[y * w + x] = argb(src[y * w + x], Math.round(r), Math.round(g), Math.round(b));
            }
        }
        return out;
    }

    private static int[] separable(int[] src, int w, int h, float[] kernel) {
        return convolve(convolve(src, w, h, kernel, true), w, h, kernel, false);
    }

    private static int[] boxBlur(int[] src, int w, int h, int maskSize) {
        int radius = Math.max(1, maskSize / 2);
        float[] kernel = new float[2 * radius + 1];
        for (int i = 0; i < kernel.length; i++) {
            kernel[i] = 1f / kernel.length;
        }
        return separable(src, w, h, kernel);
    }

    private static int[] gaussianBlur(int[] src, int w, int h, double sigma) {
        if (sigma <= 0) {
            return src.clone();
        }
        int radius = Math.max(1, (int) Math.ceil(3 * sigma));
        float[] kernel = new float[2 * radius + 1];
        float sum = 0;
        for (int k = -radius; k <= radius; k++) {
            kernel[k + radius] = (float) Math.exp(-(k * k) / (2 * sigma * sigma));
            sum += kernel[k + radius];
        }
        for (int i = 0; i < kernel.length; i++) {
            kernel[i] /= sum;
        }
        return separable(src, w, h, kernel);
    }

    // Each pixel takes the mean colour of the most frequent brightness level around it.
    private static int[] oil(int[] src, int w, int h, int radius) {
        radius = Math.max(1, radius);
        int[] out = new int[src.length];
        int[] count = new int[OIL_LEVELS];
        int[] sumR = new int[OIL_LEVELS];
        int[] sumG = new int[OIL_LEVELS];
        int[] sumB = new int[OIL_LEVELS];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                java.util.Arrays.fill(count, 0);
                java.util.Arrays.fill(sumR, 0);
                java.util.Arrays.fill(sumG, 0);
                java.util.Arrays.fill(sumB, 0);
                for (int yy = Math.max(0, y - radius); yy <= Math.min(h - 1, y + radius); yy++) {
                    for (int xx = Math.max(0, x - radius); xx <= Math.min(w - 1, x + radius); xx++) {
                        int p = src[yy * w + xx];
                        int level = (red(p) + green(p) + blue(p)) * (OIL_LEVELS - 1) / (3 * 255);
                        count[level]++;
                        sumR[level] += red(p);
                        sumG[level] += green(p);
                        sumB[level] += blue(p);
                    }
                }
                int best = 0;
                for (int level = 1; level < OIL_LEVELS; level++) {
                    if (count[level] > count[best]) {
                        best = level;
                    }
                }
                out[y * w + x] = argb(src[y * w + x], sumR[best] / count[best], sumG[best] / count[best],
                        sumB[best] / count[best]);
            }
        }
        return out;
    }

    // Edges (brightness gradient) drawn in the given colour on black.
    private static int[] neon(int[] src, int w, int h, int lineR, int lineG, int lineB) {
        int[] light = new int[src.length];
        for (int i = 0; i < src.length; i++) {
            light[i] = (red(src[i]) * 299 + green(src[i]) * 587 + blue(src[i]) * 114) / 1000;
        }
        int[] out = new int[src.length];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int here = light[y * w + x];
                int right = light[y * w + Math.min(w - 1, x + 1)];
                int below = light[Math.min(h - 1, y + 1) * w + x];
                int edge = clamp(2 * (Math.abs(right - here) + Math.abs(below - here)), 0, 255);
                out[y * w + x] = argb(src[y * w + x], lineR * edge / 255, lineG * edge / 255, lineB * edge / 255);
            }
        }
        return out;
    }

    // Each size x size block takes its mean colour.
    private static int[] pixelate(int[] src, int w, int h, int size) {
        size = Math.max(1, size);
        int[] out = new int[src.length];
        for (int by = 0; by < h; by += size) {
            for (int bx = 0; bx < w; bx += size) {
                int yEnd = Math.min(h, by + size);
                int xEnd = Math.min(w, bx + size);
                long r = 0;
                long g = 0;
                long b = 0;
                int n = 0;
                for (int y = by; y < yEnd; y++) {
                    for (int x = bx; x < xEnd; x++) {
                        int p = src[y * w + x];
                        r += red(p);
                        g += green(p);
                        b += blue(p);
                        n++;
                    }
                }
                for (int y = by; y < yEnd; y++) {
                    for (int x = bx; x < xEnd; x++) {
                        out[y * w + x] = argb(src[y * w + x], (int) (r / n), (int) (g / n), (int) (b / n));
                    }
                }
            }
        }
        return out;
    }

    // Screen blend of the picture with its blur: 255 - (255 - a) * (255 - b) / 255.
    private static int[] softGlow(int[] src, int w, int h, double sigma) {
        int[] blurred = gaussianBlur(src, w, h, sigma);
        int[] out = new int[src.length];
        for (int i = 0; i < src.length; i++) {
            int p = src[i];
            int q = blurred[i];
            out[i] = argb(p, 255 - (255 - red(p)) * (255 - red(q)) / 255,
                    255 - (255 - green(p)) * (255 - green(q)) / 255,
                    255 - (255 - blue(p)) * (255 - blue(q)) / 255);
        }
        return out;
    }

    // Mean of the samples along the motion vector behind each pixel.
    private static int[] motionBlur(int[] src, int w, int h, int xSpeed, int ySpeed) {
        int steps = Math.max(Math.abs(xSpeed), Math.abs(ySpeed));
        if (steps == 0) {
            return src.clone();
        }
        int[] out = new int[src.length];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int r = 0;
                int g = 0;
                int b = 0;
                for (int t = 0; t <= steps; t++) {
                    int sx = clamp(x - Math.round((float) xSpeed * t / steps), 0, w - 1);
                    int sy = clamp(y - Math.round((float) ySpeed * t / steps), 0, h - 1);
                    int p = src[sy * w + sx];
                    r += red(p);
                    g += green(p);
                    b += blue(p);
                }
                out[y * w + x] = argb(src[y * w + x], r / (steps + 1), g / (steps + 1), b / (steps + 1));
            }
        }
        return out;
    }
}
