/*
 * Only displays FirstCropingImageActivity.sourceBitmap resized with 500, leaving the view empty
 * when no bitmap is set; it does no cropping itself.
 */
package com.lorbevik.mytag;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;

public class FirstCropImageActivity extends Activity {

    private ImageView imageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.firsttimecrop_activity);
        imageView = (ImageView) findViewById(R.id.crop_image);

        if (FirstCropingImageActivity.sourceBitmap != null) {
            imageView
                    .setImageBitmap(BitmapUtils.resizeBitmap(FirstCropingImageActivity.sourceBitmap, 500));
        }
    }

}
