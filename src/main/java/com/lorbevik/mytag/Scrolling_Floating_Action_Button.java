/*
 * Provides a box blur for bitmaps through the nested BlurHelper. blur copies the pixels out, runs
 * a horizontal and then a vertical running-sum pass through boxPass, and writes the result into a
 * new ARGB_8888 bitmap. The outer class holds no state.
 */
package com.lorbevik.mytag;

import android.graphics.Bitmap;

/**
 * Holds BlurHelper, which the tag and notification lists use for their images.
 */
public class Scrolling_Floating_Action_Button {

    public static class BlurHelper {

        /**
         * Box-blurred copy: each pixel becomes the mean of the (2 * radius + 1) square around it,
         * done as a horizontal and a vertical pass, with edges clamped. Null gives null.
         */
        public static Bitmap blur(Bitmap bitmap, int radius) {
            if (bitmap == null) {
                return null;
            }
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            int[] pixels = new int[w * h];
            // getPixels returns unpremultiplied ARGB ints, one per pixel, in row-major order.
            bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
            // With a radius of 0 or less, the pixels are copied into the new bitmap unchanged.
            if (radius > 0) {
                int[] temp = new int[w * h];
                // Horizontal pass: lines are rows of length w, step 1 moves along a row and w
                // moves to the next row. The result goes into temp, so a pass never reads pixels
                // it has already written.
                boxPass(pixels, temp, w, h, 1, w, radius);
                // Vertical pass: lines are columns of length h, step w moves down a column and 1
                // moves to the next column. It writes back into pixels.
                boxPass(temp, pixels, h, w, w, 1, radius);
            }
            Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            result.setPixels(pixels, 0, w, 0, 0, w, h);
            return result;
        }

        /**
         * Blurs along lines of length len (count lines), where step moves along a line and
         * lineStep to the next line.
         */
        private static void boxPass(int[] in, int[] out, int len, int count, int step, int lineStep, int radius) {
            // Example: radius 2 averages a window of 5 pixels.
            int window = 2 * radius + 1;
            for (int line = 0; line < count; line++) {
                int base = line * lineStep;
                int a = 0, r = 0, g = 0, b = 0;
                // The first window centres on index 0, and clamping repeats the edge pixel. With
                // radius 2 it reads indexes 0, 0, 0, 1 and 2.
                for (int k = -radius; k <= radius; k++) {
                    int p = in[base + clamp(k, len) * step];
                    // The unsigned shift keeps alpha positive even when its top bit is set. The
                    // other channels are masked to 8 bits.
                    a += p >>> 24;
                    r += (p >> 16) & 0xff;
                    g += (p >> 8) & 0xff;
                    b += p & 0xff;
                }
                for (int i = 0; i < len; i++) {
                    // Integer division truncates, and each mean is at most 255, so the channels
                    // repack without overlap.
                    out[base + i * step] = ((a / window) << 24) | ((r / window) << 16) | ((g / window) << 8) | (b / window);
                    // After writing i, the window drops index i - radius and adds i + radius + 1,
                    // which leaves it centred on i + 1. Clamping keeps the final, unused update
                    // within bounds.
                    int leaving = in[base + clamp(i - radius, len) * step];
                    int entering = in[base + clamp(i + radius + 1, len) * step];
                    a += (entering >>> 24) - (leaving >>> 24);
                    r += ((entering >> 16) & 0xff) - ((leaving >> 16) & 0xff);
                    g += ((entering >> 8) & 0xff) - ((leaving >> 8) & 0xff);
                    b += (entering & 0xff) - (leaving & 0xff);
                }
            }
        }

        private static int clamp(int i, int len) {
            return i < 0 ? 0 : (i >= len ? len - 1 : i);
        }
    }
}
