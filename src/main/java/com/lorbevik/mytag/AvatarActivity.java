/*
 * Shows a grid of 18 avatar drawables with captions and lets the user pick one. On Set, the chosen
 * drawable is decoded at full size, stored as the temp image in MainActivity.tagDatabase, and
 * shown in MainActivity.statusImage as a copy resized to 500. The choice is held in the static
 * selectedPosition. This class only ever resets it to -1, so Set does nothing but close unless
 * other code has written an index into it. Cancel and back just close the screen.
 */
package com.lorbevik.mytag;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;

public class AvatarActivity extends Activity {
    /**
     * Index into avatarIds; -1 means nothing is chosen. Because it is static, onCreate resets it
     * so that a choice from an earlier visit is not applied again.
     */
    public static int selectedPosition = -1;
    public static GridView gridView;
    public static Bitmap selectedBitmap;
    AvatarListAdapter adapter;
    /**
     * bagNames and avatarIds are parallel arrays. Entry i of each describes the same grid cell, so
     * both must keep the same length (18) and the same order.
     */
    public String[] bagNames = {"Bag 1",
            "Bag 2",
            "Bag 3",
            "Bag 4",
            "Bag 5",
            "Bag 6",
            "Bag 7",
            "Bag 8",
            "Bag 9",
            "Bag 10",
            "Bag 11",
            "Bag 12",
            "Bag 13",
            "Bag 14",
            "Bag 15",
            "Bag 16",
            "Bag 17",
            "Bag 18",
    };

    public int[] avatarIds = {
            R.drawable.av1,
            R.drawable.av2,
            R.drawable.av3,
            R.drawable.av4,
            R.drawable.av5,
            R.drawable.av6,
            R.drawable.av7,
            R.drawable.av8,
            R.drawable.av9,
            R.drawable.av10,
            R.drawable.av11,
            R.drawable.av12,
            R.drawable.av13,
            R.drawable.av14,
            R.drawable.av15,
            R.drawable.av16,
            R.drawable.av17,
            R.drawable.av18,
    };

    @Override
    public void onBackPressed() {
        this.finish();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.avatar);
        gridView = (GridView) findViewById(R.id.gridview);
        adapter = new AvatarListAdapter(AvatarActivity.this, avatarIds, bagNames);
        gridView.setAdapter(adapter);
        gridView.setSelected(true);
        Button set = (Button) findViewById(R.id.set);
        set.setText("Set");
        // Reset on every launch, so pressing Set without a new choice leaves the current image
        // untouched.
        selectedPosition = -1;

        set.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The index goes straight into avatarIds, so any value other than -1 must lie in
                // 0..17, or the lookup throws.
                if (selectedPosition != -1) {
                    selectedBitmap = BitmapFactory.decodeResource(getResources(), avatarIds[selectedPosition]);
                    // The full-size bitmap is the one saved; only the copy on screen is resized to
                    // 500.
                    MainActivity.tagDatabase.saveTempImage(selectedBitmap);
                    MainActivity.statusImage.setImageBitmap(BitmapUtils.resizeBitmap(selectedBitmap, 500));
                }
                finish();
            }
        });

        Button cancel = (Button) findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ButtonStyler styler = new ButtonStyler(getApplication());
        styler.applyLightFont(set);
        styler.applyLightFont(cancel);
    }
}
