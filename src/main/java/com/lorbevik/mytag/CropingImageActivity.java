/*
 * Crops the static sourceBitmap, set by the caller, at a fixed 19:12 aspect ratio after scaling it
 * to fit 2500x2500. Crop compresses the result with limit 900000, saves it as the temp image in
 * MainActivity.tagDatabase and shows it in MainActivity.statusImage. Unless isRetake is set, it
 * also keeps sourceBitmap in MainActivity.cachedBitmap and writes the image into the stored tag
 * found through the temp tag's address. Back without isRetake puts the tag's stored image back
 * into the temp image and the status view.
 */
package com.lorbevik.mytag;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.edmodo.cropper.CropImageView;

public class CropingImageActivity extends Activity {
    private CropImageView cropView;
    public static Bitmap sourceBitmap, croppedBitmap;
    public static Boolean isRetake = false;

    /**
     * Decodes the tag's stored image and writes it back as the temp image and into the tag, so the
     * temp image, the record and the status view agree again after leaving.
     */
    public void restoreTagImage() {
        TagConfig config = MainActivity.tagDatabase.getTempTag();
        TagInfo2 tag = MainActivity.tagDatabase.getTag(config.address);
        Bitmap bitmap = MainActivity.tagDatabase.decodeBitmap(tag.image);
        MainActivity.tagDatabase.saveTempImage(bitmap);
        saveCroppedPhoto(bitmap, MainActivity.tagDatabase);
        MainActivity.statusImage.setImageBitmap(bitmap);
    }

    /**
     * Read-modify-write: finds the record by the temp tag's address, replaces its image with the
     * encoded bitmap and saves it. A temp tag and a matching stored tag must exist, or a null is
     * dereferenced.
     */
    public void saveCroppedPhoto(Bitmap bitmap, TagStorage storage) {
        TagConfig tagConfig = storage.getTempTag();
        TagInfo2 tag = storage.getTag(tagConfig.address);
        tag.image = storage.encodeBitmap(bitmap);
        storage.updateTag(tag);
    }


    @Override
    public void onBackPressed() {
        // Only the back key restores the image; the Cancel button just finishes.
        if (!isRetake) {
            restoreTagImage();
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.croping_activity);
        cropView = (CropImageView)findViewById(R.id.image);
        cropView.setImageBitmap(AppUtils.scaleBitmap(sourceBitmap,2500, 2500));
        // The ratio is set first and then locked, so the crop frame keeps 19:12.
        cropView.setAspectRatio(19, 12);
        cropView.setFixedAspectRatio(true);
        Button crop = (Button)findViewById(R.id.btn);
        Button cancel = (Button)findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        crop.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Any failure while cropping or saving shows a toast and keeps the screen open so
                // the user can try again.
                try {
                    if (isRetake) {
                        croppedBitmap = cropView.getCroppedImage();
                        Bitmap limited = AppUtils.compressBitmap(croppedBitmap,900000);
                        MainActivity.tagDatabase.saveTempImage(limited);
                        MainActivity.statusImage.setImageBitmap(limited);
                    } else {
                        MainActivity.cachedBitmap = sourceBitmap;
                        croppedBitmap = cropView.getCroppedImage();
                        Bitmap limited = AppUtils.compressBitmap(croppedBitmap,900000);
                        MainActivity.tagDatabase.saveTempImage(limited);
                        saveCroppedPhoto(limited, MainActivity.tagDatabase);
                        MainActivity.statusImage.setImageBitmap(limited);
                    }
                    finish();
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), "Image could not be cropped.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        ButtonStyler styler = new ButtonStyler(getApplicationContext());
        styler.applyLightFont(crop);
        styler.applyLightFont(cancel);
    }
}
