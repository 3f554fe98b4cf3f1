/*
 * Lets the user tune the brightness or the contrast of the bitmap in the static capturedBitmap,
 * with the mode taken from the static contrastMode flag. The preview is a copy scaled with bounds
 * of 500 by 500. In brightness mode the slider sets a colour filter on the view, and in contrast
 * mode it rebuilds the preview with AppUtils.adjustBitmap. Confirming writes the compressed result
 * back into capturedBitmap and hands it to Registration.prefs and Registration.logoView, while
 * cancelling reloads that view from the stored temp image.
 */
package com.lorbevik.mytag;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

public class FirstTimeBrightnessActivity extends Activity {

  /**
   * Static, so the mode carries over between launches; only the cancel button resets it to false,
   * and confirming leaves it as it was.
   */
  public static boolean contrastMode = false;
  /**
   * Serves as both input and output: onCreate reads it, and the confirm button replaces it with
   * the edited, compressed bitmap.
   */
  public static Bitmap capturedBitmap;
  SeekBar brightnessBar;
  private ImageView previewImage;
  TextView label;

  @Override
  public void onBackPressed() {
    // super.onBackPressed also finishes the activity; going back neither resets contrastMode nor
    // updates Registration.logoView.
    finish();

    super.onBackPressed();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.firsttimebrightness);

    previewImage = (ImageView) findViewById(R.id.image);
    // Final so the listeners below can capture it. Contrast changes always start from this
    // unedited copy, so moving the slider back and forth does not compound the effect.
    final Bitmap scaledBitmap = AppUtils.scaleBitmap(capturedBitmap, 500, 500);
    previewImage.setImageBitmap(scaledBitmap);

    brightnessBar = (SeekBar) findViewById(R.id.progressBar);
    label = (TextView) findViewById(R.id.label);
    if (contrastMode) {
      // Both modes start at the middle of their range, 100 of 200 and 75 of 150. In contrast mode
      // that start reads as 100 / 100 = 1.0.
      brightnessBar.setProgress(100);
      brightnessBar.setMax(200);
      label.setText("Contrast : ");
    } else {
      brightnessBar.setProgress(75);
      brightnessBar.setMax(150);
      label.setText("Brightness : ");
    }

    brightnessBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
      @Override
      public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (!contrastMode) {
          // Brightness only filters how the view draws and leaves the bitmap untouched, which is
          // why the confirm button reads the drawing cache to capture the filtered look.
          previewImage.setDrawingCacheEnabled(true);
          previewImage.setColorFilter(AppUtils.brightnessFilter(progress));
        } else {
          // Float division turns progress into a factor: 150 gives 1.5 and 0 gives 0.
          previewImage.setImageBitmap(AppUtils.adjustBitmap(scaledBitmap, progress / (float) 100, 1));
        }
      }

      @Override
      public void onStartTrackingTouch(SeekBar seekBar) {
      }

      @Override
      public void onStopTrackingTouch(SeekBar seekBar) {
      }
    });

    Button btnEdit = (Button) findViewById(R.id.btn);
    btnEdit.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (!contrastMode) {
          try {
            previewImage.setDrawingCacheEnabled(true);
            capturedBitmap = previewImage.getDrawingCache();
          } catch (Exception e) {
            Logger.log("Exception", e.getMessage());
          }
        } else {
          capturedBitmap = AppUtils.adjustBitmap(scaledBitmap, brightnessBar.getProgress() / (float) 100, 1);
        }
        capturedBitmap = AppUtils.compressBitmap(capturedBitmap, 900000);
        Registration.prefs.saveTempImage(capturedBitmap);
        Registration.logoView.setImageBitmap(BitmapUtils.resizeBitmap(capturedBitmap, 500));
        finish();
      }
    });

    Button btnCancel= (Button) findViewById(R.id.cancel);
    btnCancel.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        try {
          contrastMode = false;
          // If anything here throws, finish is skipped and this screen stays open.
          Registration.logoView.setImageBitmap(BitmapUtils.resizeBitmap(Registration.prefs.getTempImage(), 500));
          finish();
        } catch (Exception e) {
        }
      }
    });

    ButtonStyler buttonStyler = new ButtonStyler(getApplicationContext());
    buttonStyler.applyLightFont(btnEdit);
    buttonStyler.applyLightFont(btnCancel);
    buttonStyler.applyLightFont(label);
  }

}
