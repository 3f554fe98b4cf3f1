package com.lorbevik.mytag;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Lists stored tags with checkboxes and removes the selected ones after a short delay.
 */
public class RemoveTagFragment extends Fragment {
    TagInfo2[] tags;
    ListView tagList;
    Adapter tagAdapter;
    /**
     * Static and index-aligned with tags, so its length must match tags.length. It is recreated
     * each time the view is built.
     */
    public static boolean[] selected;
    Button removeButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.removetag, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        new TagStorage(j());
        ButtonStyler obj=new ButtonStyler(j());
        TextView removetaginstruction=(TextView)view.findViewById(R.id.titleupdate);
        obj.styleText(removetaginstruction);
        MainActivity caller = (MainActivity) k();
        tags = caller.tags;
        // With nothing to remove, the screen switches to registration and returns before the list
        // is set up.
        if (tags == null || tags.length == 0) {
            try {
                Fragment specificFragment = new RegisterTagFragment();
                caller.setToolbarIcon("REGISTERTAG", 8);
                FragmentTransaction fragmentTransaction = k().f().a();
                fragmentTransaction.a(R.id.your_placeholder, specificFragment);
                fragmentTransaction.d();
                return;
            } catch (Exception rc) {

            }
        }
        selected = new boolean[tags.length];
        tagList = (ListView) view.findViewById(R.id.list);
        tagAdapter = new RemoveListAdapter(k(), tags);
        tagList.setAdapter((ListAdapter) tagAdapter);
        removeButton = (Button) view.findViewById(R.id.remove);
        obj.styleButton(removeButton);
        removeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (removeSelectedTags() == false) {
                    Toast.makeText(j(), "Please select any MyTag", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    /**
     * Returns true only when online and at least one tag is selected. When offline it returns
     * false, so the caller's "select" toast also appears after the offline toast.
     */
    public boolean removeSelectedTags() {
        boolean itemSelected = false;
        if(AppUtils.isInternetAvailable(j())) {
            // The actual removal runs after one second. The tick callback is unused.
            CountDownTimer delayTimer = new CountDownTimer(1000, 100) {

                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    TagStorage tag=new TagStorage(j());
                    boolean removedAndClear=false;
                    for (int i = 0; i < tags.length; ++i) {
                        if (selected[i]) {
                            // When the remote delete fails, the tag is still removed locally, but
                            // only if TagRegistry no longer lists it as registered. Otherwise it
                            // is skipped and does not count as removed.
                            if(TagRegistry.deleteDevice(tags[i].address)) {
                                // Removal matches by equality, so a new String copy still finds
                                // the stored address.
                                BluetoothTagManager.deviceAddresses.remove(new String(tags[i].address));
                                if (tags[i].alert == 1) {
                                    AppUtils.clearTagState(tags[i].address);
                                }
                                 tag.removeTag(tags[i].address);
                                // Removing the last known address also clears all tag state.
                                if (BluetoothTagManager.deviceAddresses.size() == 0) {
                                    AppUtils.clearAllTagState(j());
                                }
                            }
                            else {
                                    if (TagRegistry.isDeviceRegistered(tags[i].address)) {
                                        continue;
                                    }
                                    BluetoothTagManager.deviceAddresses.remove(new String(tags[i].address));
                                    if (tags[i].alert == 1) {
                                        AppUtils.clearTagState(tags[i].address);
                                    }
                                    tag.removeTag(tags[i].address);
                                    if (BluetoothTagManager.deviceAddresses.size() == 0) {
                                        AppUtils.clearAllTagState(j());
                                    }
                            }
                            removedAndClear=true;
                        }
                    }
                    if (removedAndClear){
                        try {
                            Toast.makeText(j(), " Tag Removed.", Toast.LENGTH_SHORT).show();
                            // Replaces this screen with a fresh copy so the list reflects the
                            // removal.
                            Fragment specificFragment = new RemoveTagFragment();
                            FragmentTransaction fragmentTransaction = k().f().a();
                            fragmentTransaction.a(R.id.your_placeholder, specificFragment);
                            fragmentTransaction.d();
                        }
                        catch (Exception rc){

                        }
                    }
                    // Runs whether or not anything was removed.
                    AppUtils.refreshState();
                }
            };
            for (int i = 0; i < tags.length; ++i) {
                if (selected[i]) {
                    // Called once for each selected tag.
                    AppUtils.notifyTagRemoval(k(),j());
                    itemSelected = true;
                    delayTimer.start();
                }
            }
        }
        else{
            Toast.makeText(j(), "Please Connect to the Internet", Toast.LENGTH_SHORT).show();
        }
        return itemSelected;
    }
}
