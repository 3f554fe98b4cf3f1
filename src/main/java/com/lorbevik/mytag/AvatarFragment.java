/*
 * Lets the user pick one of twelve built-in bag icons as a tag picture. onViewCreated fills the
 * grid from the parallel bagIcons and bagNames arrays and wires the Set button, which only acts
 * once selectedIndex is not -1. Set decodes the chosen icon, compresses it, stores it as the temp
 * image and shows it on MainActivity.statusImage. While a new tag is being registered it returns
 * to TagDetailsFragment; otherwise it writes the picture into the stored tag and opens
 * TagSettingsFragment2.
 */
package com.lorbevik.mytag;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.Toast;

public class AvatarFragment extends android.support.v4.app.Fragment {
    public static GridView gridView;
    public String[] bagNames = { "Bag 1", "Bag 2", "Bag 3", "Bag 4",
            "Bag 5", "Bag 6", "Bag 7", "Bag 8","Bag 9","Bag 10","Pet","Kid" };
    public int[] bagIcons = { R.mipmap.bag_01, R.mipmap.bag_02,
            R.mipmap.bag_03, R.mipmap.bag_04, R.mipmap.bag_05,
            R.mipmap.bag_06, R.mipmap.bag_07, R.mipmap.bag_08,R.mipmap.bag_09,R.mipmap.bag_010,R.mipmap.bag_011,R.mipmap.bag_012};

    /**
     * -1 means no icon is chosen; onViewCreated resets it so each new view starts with no choice,
     * and Set only shows a toast while it stays -1.
     */
    public static int selectedIndex=-1;
    public static Bitmap selectedBitmap;
    AvatarAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.avatar, container, false);
    }

    /**
     * Finds the stored tag whose address matches the temp tag, replaces its image with the encoded
     * bitmap and writes the whole tag back.
     */
    public void saveBitmap(Bitmap bitmap) {
        TagStorage tagStore=new TagStorage(getContext());
        TagInfo2 tempInfo=tagStore.getTag(tagStore.getTempTag().address);
        tempInfo.image=tagStore.encodeBitmap(bitmap);
        tagStore.updateTag(tempInfo);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        gridView= (GridView) view.findViewById(R.id.gridview);
        adapter=new AvatarAdapter(getActivity(), bagIcons, bagNames);
        gridView.setAdapter(adapter);
        gridView.setSelected(true);
        Button btn=(Button)view.findViewById(R.id.set);
        btn.setText("Set");
        selectedIndex = -1;
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(selectedIndex != -1){
                    // selectedIndex indexes bagIcons directly, so it must stay within 0 to 11, the
                    // twelve entries that bagNames mirrors.
                    selectedBitmap=BitmapFactory.decodeResource(getResources(),bagIcons[selectedIndex]);
                    selectedBitmap=AppUtils.compressBitmap(selectedBitmap, 180000);
                    MainActivity.tagDatabase.saveTempImage(selectedBitmap);
                    MainActivity.statusImage.setImageBitmap(BitmapUtils.resizeBitmap(selectedBitmap, 500));
                    android.support.v4.app.Fragment registerFragment = new TagSettingsFragment2();
                    // TagDetailsFragment sets registeringNewTag, so a registration in progress
                    // goes back there and keeps the picture only as the temp image; otherwise the
                    // existing tag is updated before the settings screen opens.
                    if(AppUtils.registeringNewTag){
                        registerFragment = new TagDetailsFragment();
                    }
                    else{
                        saveBitmap(selectedBitmap);
                    }
                    android.support.v4.app.FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.your_placeholder, registerFragment);
                    transaction.commit();
                }
                else{

                    Toast.makeText(getContext(),"Please select any image",Toast.LENGTH_LONG).show();
                }

            }
        });
    }
}
