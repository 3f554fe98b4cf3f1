/*
 * Previews an image and lets the user keep a resized copy or return to the stored one. The bitmap
 * comes from MainActivity.cachedBitmap when it is set, otherwise from the static previewBitmap
 * left by an earlier run; Resize saves the result to MainActivity.tagDatabase and shows it in
 * MainActivity.statusImage, while Cancel shows the stored temporary image again.
 */
package com.lorbevik.mytag;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

public class ResizeActivity extends Activity {

    private ImageView imageView;
    public static Bitmap previewBitmap;
    public static Bitmap originalBitmap;

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.resize_activity);
        imageView = (ImageView) findViewById(R.id.image);
        if (MainActivity.cachedBitmap != null) previewBitmap = MainActivity.cachedBitmap;
        // Resize saves and shows previewBitmap at the size displayed here.
        imageView.setImageBitmap(BitmapUtils.resizeBitmap(previewBitmap, 100));

        Button btn = (Button) findViewById(R.id.btn);
        btn.setText("Resize");
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reassigning the static field means a later open without cachedBitmap starts from
                // this resized copy.
                previewBitmap = BitmapUtils.resizeBitmap(previewBitmap, 100);
                MainActivity.tagDatabase.saveTempImage(previewBitmap);
                MainActivity.statusImage.setImageBitmap(previewBitmap);
                finish();
            }
        });
        Button cancel = (Button) findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel leaves the stored temporary image unchanged and only redisplays it.
                MainActivity.statusImage.setImageBitmap(BitmapUtils.resizeBitmap(MainActivity.tagDatabase.getTempImage(), 500));
                finish();

            }
        });
        ButtonStyler styler = new ButtonStyler(getApplicationContext());
        styler.applyLightFont(btn);
        styler.applyLightFont(cancel);
    }
}
