/*
 * Standalone first-run screen that shows eight avatar drawables in a grid through
 * FirstAvatarAdapter, which reads and writes the static selectedPosition and gridView here. Set
 * decodes the picked drawable, stores it as the temp image through Registration.prefs, and shows
 * it in Registration.logoView after resizeBitmap with 500, then closes. With nothing picked, Set
 * just closes, and Cancel always closes without changes.
 */
package com.lorbevik.mytag;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;

public class firstAvatarActivity extends Activity {
    public static Bitmap selectedBitmap;
    /**
     * -1 means nothing is picked. The field is static and is not reset in onCreate, so a pick from
     * an earlier launch of this screen stays in effect.
     */
    public static int selectedPosition = -1;
    /**
     * Static so that the adapter's click handler can reach the grid's visible cells by child
     * index.
     */
    public static GridView gridView;

    /**
     * selectedPosition indexes these eight ids.
     */
    int[] avatarIds = new int[]{
            R.drawable.av1,
            R.drawable.av2,
            R.drawable.av3,
            R.drawable.av4,
            R.drawable.av5,
            R.drawable.av6,
            R.drawable.av7,
            R.drawable.av8};
    FirstAvatarAdapter adapter;

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButtonStyler fontConfig=new ButtonStyler(getApplicationContext());
        setContentView(R.layout.firstavtar);
        gridView = (GridView) findViewById(R.id.gridview);
        adapter = new FirstAvatarAdapter(this, avatarIds);
        gridView.setAdapter(adapter);
        gridView.setSelected(true);
        Button set = (Button) findViewById(R.id.firsttimeset);
        fontConfig.applyLightFont(set);
        set.setText("Set");
        set.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (selectedPosition != -1) {

                    // Unlike AvatarFragment2, there is no compression step: the decoded drawable
                    // is stored as decoded.
                    selectedBitmap = BitmapFactory.decodeResource(getResources(),
                            avatarIds[selectedPosition]);
                    Registration.prefs.saveTempImage(selectedBitmap);
                    Registration.logoView.setImageBitmap(BitmapUtils.resizeBitmap(selectedBitmap, 500));


                }
                // The screen closes whether or not an avatar was picked.
                finish();
            }
        });
        Button cancelBtn = (Button) findViewById(R.id.firsttimecancel);
        fontConfig.applyLightFont(cancelBtn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                firstAvatarActivity.this.finish();


            }
        });
        // This is applied last, so this asset font is what both buttons show, after any styling
        // from applyLightFont above.
        Typeface font = Typeface.createFromAsset(getApplicationContext().getAssets(), "helvetica-neue-light.ttf");
        set.setTypeface(font);
        cancelBtn.setTypeface(font);
    }


}
