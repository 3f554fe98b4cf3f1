/*
 * The crop step for the registration logo. It shows the static sourceBitmap, scaled to fit
 * 1500x1500, in a crop view with no fixed aspect ratio. Crop keeps the uncropped source in
 * Registration.logoBitmap, compresses the crop with limit 900000, saves it as the temp image
 * through Registration.prefs, and shows a copy resized with 700 in Registration.logoView. Cancel
 * shows the uncropped source in logoView and stores nothing.
 */
package com.lorbevik.mytag;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.edmodo.cropper.CropImageView;

public class FirstCropingImageActivity extends Activity {
    private CropImageView cropView;
    public static Bitmap sourceBitmap, croppedBitmap;

    @Override
    public void onBackPressed() {
        this.finish();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.firsttimecroping_activity);
        cropView = (CropImageView)findViewById(R.id.image);
        cropView.setImageBitmap(AppUtils.scaleBitmap(sourceBitmap,1500, 1500));
        ButtonStyler styler = new ButtonStyler(getApplicationContext());
        Button crop = (Button)findViewById(R.id.btn);
        styler.applyLightFont(crop);
        Button cancel = (Button)findViewById(R.id.cancel);
        styler.applyLightFont(cancel);
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Registration.logoView.setImageBitmap(BitmapUtils.resizeBitmap(sourceBitmap, 700));
                finish();
            }
        });
        crop.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    // The uncropped source is kept before cropping because FirstResizeActivity
                    // prefers Registration.logoBitmap whenever it is set.
                    Registration.logoBitmap = FirstCropingImageActivity.sourceBitmap;
                    croppedBitmap = cropView.getCroppedImage();
                    croppedBitmap = AppUtils.compressBitmap(croppedBitmap, 900000);
                    Registration.prefs.saveTempImage(croppedBitmap);
                    Registration.logoView.setImageBitmap(BitmapUtils.resizeBitmap(croppedBitmap, 700));
                    finish();

                } catch (Exception e) {
                    // Any failure while cropping or saving shows a toast and keeps the screen
                    // open.
                    Toast.makeText(getApplicationContext(), "Image could not be cropped.", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
