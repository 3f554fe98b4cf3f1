/*
 * Only displays CropingImageActivity.sourceBitmap resized with 500, and leaves the view empty when
 * no bitmap is set; no cropping happens here.
 */
package com.lorbevik.mytag;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;

public class CropImageActivity extends Activity {
    private ImageView imageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.crop_activity);
        imageView = (ImageView) findViewById(R.id.crop_image);

        if (CropingImageActivity.sourceBitmap != null) {
            imageView.setImageBitmap(BitmapUtils.resizeBitmap(CropingImageActivity.sourceBitmap, 500));
        }
    }

}
