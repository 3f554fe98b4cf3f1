/*
 * Previews a brightness or contrast change on the static originalBitmap, which the caller must set
 * before launch; the static contrastMode chooses which. The image is scaled once to fit 500x500.
 * Brightness is previewed with a color filter on the ImageView, while contrast rebuilds a bitmap
 * through AppUtils.adjustBitmap. OK passes the result through AppUtils.compressBitmap with 900000,
 * saves it as the temp image in MainActivity.tagDatabase and shows it in MainActivity.statusImage.
 * Cancel instead redisplays the stored temp image and clears contrastMode.
 */
package com.lorbevik.mytag;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

public class BrightnessActivity extends Activity {
    SeekBar seekBar;
    TextView label;
    private ImageView imageView;
    public static Bitmap originalBitmap;
    /**
     * Used only for logging. Before API 12, getByteCount does not exist, so the size is row bytes
     * times height. For example, a 500x500 ARGB_8888 bitmap gives 2000 * 500 = 1,000,000.
     */
    public int getBitmapSize(Bitmap bitmap) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR1) {
            return bitmap.getRowBytes() * bitmap.getHeight();
        }
        return bitmap.getByteCount();
    }

    /**
     * Static, so it stays set across launches until Cancel clears it; OK leaves it as it is.
     */
    public static boolean contrastMode = false;
    @Override
    public void onBackPressed() {
        this.finish();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.brightness_activity);
        imageView = (ImageView)findViewById(R.id.image);

        Logger.log("Image Size Bef compress", "size : "+getBitmapSize(originalBitmap));
        final Bitmap scaled = AppUtils.scaleBitmap(originalBitmap,500,500);

        imageView.setImageBitmap(scaled);
        seekBar = (SeekBar)findViewById(R.id.progressBar);
        label = (TextView)findViewById(R.id.label);
        // Contrast runs from 0 to 200 and starts at 100, which gives a factor of progress/100
        // between 0 and 2, starting at 1.0. Brightness runs from 0 to 150 and starts at 75.
        if (contrastMode) {
            seekBar.setProgress(100);
            seekBar.setMax(200);
            label.setText("Contrast : ");
        }
        else {
            seekBar.setProgress(75);
            seekBar.setMax(150);
            label.setText("Brightness : ");
        }

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar sbar, int progress, boolean isTouched) {
                // Brightness is previewed with a color filter, contrast by rebuilding the bitmap
                if(!contrastMode) {
                    imageView.setDrawingCacheEnabled(true);
                    imageView.setColorFilter(AppUtils.brightnessFilter(progress));
                } else {
                    // Always rebuilt from scaled, not from the last preview, so moving the bar
                    // does not compound. For example, progress 150 gives a contrast factor of 1.5.
                    imageView.setImageBitmap(AppUtils.adjustBitmap(scaled, (float)progress/100,1f));
                }
                Logger.log("Image Size aft compress", "size : "+getBitmapSize(scaled));
            }

            @Override
            public void onStartTrackingTouch(SeekBar sbar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar sbar) {

            }
        });

        Button buttonOk = (Button)findViewById(R.id.btn);
        buttonOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(!contrastMode) {
                    try {
                        imageView.setDrawingCacheEnabled(true);
                        // The drawing cache captures the view as drawn, color filter included, so
                        // the previewed brightness becomes part of the saved bitmap. If capture
                        // throws, originalBitmap keeps its previous value.
                        originalBitmap = imageView.getDrawingCache();
                    } catch (Exception e) {

                    }
                } else {
                    // Uses the bar's final position with the same factor as the preview, so the
                    // saved bitmap matches what was last shown.
                    originalBitmap = AppUtils.adjustBitmap(scaled, (float)seekBar.getProgress()/100,1f);
                }
                originalBitmap = AppUtils.compressBitmap(originalBitmap, 900000);
                MainActivity.tagDatabase.saveTempImage(originalBitmap);
                MainActivity.statusImage.setImageBitmap(BitmapUtils.resizeBitmap(originalBitmap, 500));
                finish();
            }
        });

        Button cancelButton = (Button)findViewById(R.id.cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    // Cleared so that the next launch defaults to brightness. Any exception on
                    // this path skips finish, and the screen stays open.
                    contrastMode = false;
                    MainActivity.statusImage.setImageBitmap(BitmapUtils.resizeBitmap(MainActivity.tagDatabase.getTempImage(), 500));
                    finish();
                } catch (Exception e) {

                }
            }
        });

        ButtonStyler styler = new ButtonStyler(getApplication());
        styler.applyLightFont(buttonOk);
        styler.applyLightFont(cancelButton);

    }
}
