/*
 * Shows a grid of stock avatar drawables with captions and lets the user pick one and press Set.
 * AvatarListAdapter reads and writes the static selectedPosition to highlight the tapped cell, and
 * the Set handler reads it back to decode the chosen drawable. The picked bitmap is compressed,
 * stored as the temp image through MainActivity.tagDatabase and shown in MainActivity.statusImage.
 * Depending on AppUtils.registeringNewTag, it is then either saved onto the existing tag or left
 * for tag registration.
 */
package com.lorbevik.mytag;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.Toast;

public class AvatarFragment2 extends Fragment {
    public static Bitmap selectedBitmap;
    /**
     * -1 means no avatar is picked; otherwise it indexes both avatarIds and labels.
     */
    public static int selectedPosition = -1;
    public static GridView gridView;
    /**
     * Captions are matched to avatarIds by index, so the two arrays must stay the same length (18
     * each here).
     */
    public String[] labels = new String[]{"Bag ", "Bag ", "Bag ", "Bag ", "Bag ", "Bag ", "Bag ", "Bag ", "Boy", "Girl", "Cycle ", "Cycle", "Car", "Car", "Keys", "Car Key", "Cat", "Dog"};
    public int[] avatarIds = new int[]{R.drawable.av1,
            R.drawable.av2, R.drawable.av3,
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
            R.drawable.av18};
    AvatarListAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.avatar, container, false);
    }

    /**
     * Replaces the image of the stored tag looked up by the temp tag's address, then
     * writes that tag back.
     */
    public void saveAvatar(Bitmap bitmap) {
        TagStorage prefs = new TagStorage(getContext());
        TagConfig temp = prefs.getTempTag();
        String deviceId = temp.address;
        TagInfo2 tag = prefs.getTag(deviceId);
        tag.image = prefs.encodeBitmap(bitmap);
        prefs.updateTag(tag);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        gridView = (GridView) view.findViewById(R.id.gridview);
        adapter = new AvatarListAdapter(getActivity(), avatarIds, labels);
        gridView.setAdapter(adapter);
        gridView.setSelected(true);
        Button set = (Button) view.findViewById(R.id.set);
        set.setText("Set");
        // The field is static, so it is reset on every view creation. Otherwise a pick from an
        // earlier visit would stay highlighted by the adapter and be accepted by Set.
        selectedPosition = -1;
        set.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // This guards the array index below; with nothing picked, only the toast is shown
                // and the screen stays.
                if (selectedPosition != -1) {

                    selectedBitmap = BitmapFactory.decodeResource(getResources(),
                            avatarIds[selectedPosition]);
                    // The limit of 900000 is the same one the camera path in UpdateImageFragment
                    // passes to compressBitmap.
                    selectedBitmap = AppUtils.compressBitmap(selectedBitmap, 900000);
                    MainActivity.tagDatabase.saveTempImage(selectedBitmap);
                    MainActivity.statusImage.setImageBitmap(BitmapUtils.resizeBitmap(selectedBitmap, 500));
                    // An existing tag goes to the settings screen after its image is saved. A new
                    // registration goes to TagDetailsFragment instead and skips saveAvatar, so the
                    // image stays only in the temp slot.
                    Fragment newfrag = new TagSettingsFragment2();
                    if (AppUtils.registeringNewTag) {
                        newfrag = new TagDetailsFragment();
                    } else {
                        saveAvatar(selectedBitmap);
                    }
                    FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.your_placeholder, newfrag);
                    transaction.commit();
                } else {
                    Toast.makeText(getContext(), "Please select any image", Toast.LENGTH_LONG).show();
                }

            }
        });
    }

}
