/*
 * Decodes drawable resources at a reduced size to limit memory use. loadBagBitmap sends every
 * index combination to decodeSampledBitmap with the same drawable and a target of 300, so its
 * index arguments do not change the result. Any failure in either method returns null.
 */
package com.lorbevik.mytag;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class ResourceBitmapLoader {
    public static Bitmap loadBagBitmap(
            int imageSetIndex,
            int imageIndex,
            Context context
    ) {
        try {
            if (imageSetIndex == 1) {
                if (imageIndex == 0) {
                    return decodeSampledBitmap(
                            R.drawable.recttagpng_new,
                            context,
                            300
                    );
                }
                if (imageIndex == 1) {
                    return decodeSampledBitmap(
                            R.drawable.recttagpng_new,
                            context,
                            300
                    );
                }
                return decodeSampledBitmap(
                        R.drawable.recttagpng_new,
                        context,
                        300
                );
            }
            return decodeSampledBitmap(
                    R.drawable.recttagpng_new,
                    context,
                    300
            );
        } catch (Exception e) {
        }
        return null;
    }

    public static Bitmap decodeSampledBitmap(
            int resourceId,
            Context context,
            int targetSize
    ) {
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // Bounds-only pass: fills outWidth and outHeight without allocating pixels, so the
            // sample rate can be chosen before the real decode.
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(
                    context.getResources(),
                    resourceId,
                    opts
            );
            int sampleRate = 1;
            // Doubles the rate while one more halving would still leave both sides at or above
            // targetSize. For 1200x900 and 300: rate 1 passes (600 and 450), rate 2 stops because
            // 900/2/2 = 225 is below 300, so the image decodes at about 600x450.
            while (
                    (opts.outWidth / sampleRate) / 2 >= targetSize &&
                            (opts.outHeight / sampleRate) / 2 >= targetSize
                    ) {
                sampleRate *= 2;
            }
            BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
            decodeOptions.inSampleSize = sampleRate;
            return BitmapFactory.decodeResource(
                    context.getResources(),
                    resourceId,
                    decodeOptions
            );
        } catch (Throwable e) {
        }
        // Any Throwable, including running out of memory, ends up here, so callers must handle a
        // null bitmap.
        return null;
    }
}
