/*
 * The resize step for the registration logo. It starts from the static resizeBitmap set by the
 * caller, or from Registration.logoBitmap when that is set, and previews it resized with 100.
 * Resize overwrites resizeBitmap with that size, saves it as the temp image through
 * Registration.prefs, and shows it in Registration.logoView. Cancel reloads the stored temp image,
 * resized with 500, into logoView. Both buttons end up using helvetica-neue-light from the assets.
 */
package com.lorbevik.mytag;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

public class FirstResizeActivity extends Activity {

    private ImageView imageView;
    /**
     * resizeBitmap is shared with the caller and, after Resize, holds the resized result.
     */
    public static Bitmap placeholderBitmap, resizeBitmap;

    @Override
    public void onBackPressed() {
        this.finish();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.firsttimeresize_activity);
        imageView = (ImageView) findViewById(R.id.image);
        ButtonStyler styler = new ButtonStyler(getApplicationContext());
        // The image before a crop wins; otherwise the temp image handed over by the caller is kept.
        if (Registration.logoBitmap != null) resizeBitmap = Registration.logoBitmap;
        imageView.setImageBitmap(BitmapUtils.resizeBitmap(resizeBitmap, 100));
        Button resize = (Button) findViewById(R.id.btn);
        styler.applyLightFont(resize);
        resize.setText("Resize");
        resize.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A failure to save or show is swallowed, and the screen still closes.
                try {
                    // The image is saved and shown at the size previewed.
                    resizeBitmap = BitmapUtils.resizeBitmap(resizeBitmap, 100);
                    Registration.prefs.saveTempImage(resizeBitmap);
                    Registration.logoView.setImageBitmap(resizeBitmap);
                } catch (Exception e) {

                }
                finish();
            }
        });

        Button cancel = (Button) findViewById(R.id.cancel);
        styler.applyLightFont(cancel);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Registration.logoView.setImageBitmap(BitmapUtils.resizeBitmap(Registration.prefs.getTempImage(), 500));
                } catch (Exception e) {
                }
                finish();
            }
        });
        // Set after ButtonStyler's font, so this typeface is the one the buttons end up with.
        Typeface tf = Typeface.createFromAsset(this.getApplicationContext().getAssets(), "helvetica-neue-light.ttf");
        resize.setTypeface(tf);
        cancel.setTypeface(tf);
    }

}
