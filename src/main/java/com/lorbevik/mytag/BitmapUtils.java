/*
 * Makes display copies of tag images. fit scales a bitmap down into a box while keeping its aspect
 * ratio. resizeBitmap applies fit to a square, and getRoundedBitmap draws that fitted copy with
 * rounded corners. AppUtils.scaleBitmap also delegates to fit.
 */
package com.lorbevik.mytag;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

/**
 * Display copies of tag images. Each method returns null for a null bitmap, since callers pass
 * temp images that may be missing.
 */
public class BitmapUtils {

    /**
     * Scales down to fit within size x size, keeping the aspect ratio. A bitmap that already fits
     * is returned as is.
     */
    public static Bitmap resizeBitmap(Bitmap bitmap, int size) {
        return fit(bitmap, size, size);
    }

    /**
     * Scales down to fit within width x height, keeping the aspect ratio. A bitmap that already
     * fits, or null, is returned as is.
     */
    static Bitmap fit(Bitmap bitmap, int width, int height) {
        if (bitmap == null || (bitmap.getWidth() <= width && bitmap.getHeight() <= height)) {
            return bitmap;
        }
        // The smaller ratio keeps both sides inside the box. Example: 400x200 into 100x100 gives
        // min(0.25, 0.5) = 0.25, so the result is 100x50. Scaling up never happens, because this
        // line is reached only when a side is too large.
        float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        // Math.max keeps a very thin image from rounding a side to 0, which createScaledBitmap
        // would reject.
        int w = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int h = Math.max(1, Math.round(bitmap.getHeight() * scale));
        return Bitmap.createScaledBitmap(bitmap, w, h, true);
    }

    /** Copy fitted within size x size, with corners rounded by an eighth of the shorter side. */
    public static Bitmap getRoundedBitmap(Bitmap bitmap, int size) {
        Bitmap fitted = resizeBitmap(bitmap, size);
        if (fitted == null) {
            return null;
        }
        // The canvas starts fully transparent, so the pixels outside the rounded corners stay
        // transparent.
        Bitmap result = Bitmap.createBitmap(fitted.getWidth(), fitted.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(fitted, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        // Example: a fitted 100x50 image gets a corner radius of 50 / 8 = 6.25.
        float radius = Math.min(fitted.getWidth(), fitted.getHeight()) / 8f;
        new Canvas(result).drawRoundRect(new RectF(0, 0, fitted.getWidth(), fitted.getHeight()), radius, radius, paint);
        return result;
    }
}
