/*
 * Lists the stored tags for removal, deletes the ticked ones, and sends the user to registration
 * when none are stored. Building the view reloads tags from TagStorage and sizes the static
 * selected array to match. The Remove button calls removeSelectedTags, which shows a progress
 * screen and starts a one-second timer. When it ends, each ticked tag is deleted through DeviceApi
 * and dropped from Globals and local storage, then this fragment is rebuilt so the list reflects
 * storage.
 */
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

public class RemoveTagFragment extends Fragment {
    TagInfo2[] tags;
    ListView tagList;
    Adapter tagAdapter;
    /**
     * Index i marks tags[i]. The array is reallocated, all false, each time the view is built, so
     * the two arrays stay the same length.
     */
    public static boolean[] selected;
    Button removeButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.removetag, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        ButtonStyler styler=new ButtonStyler(getContext());
        TextView removetaginstruction=(TextView)view.findViewById(R.id.titleupdate);
        styler.applyLightFont(removetaginstruction);
        MainActivity caller = (MainActivity) getActivity();
        // Writes the reloaded array into MainActivity.tags as well, so both refer to the same
        // instance.
        tags = caller.tags = new TagStorage(getContext()).getTags();
        // commitAllowingStateLoss lets the swap go through even after state is saved, at the cost
        // of losing it on restore.
        if (tags == null || tags.length == 0) {
            try {
                Fragment specificFragment = new RegisterTagFragment();
                caller.setToolbarIcon("REGISTERTAG", 8);
                FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.your_placeholder, specificFragment);
                fragmentTransaction.commitAllowingStateLoss();
                return;
            } catch (Exception e) {

            }
        }
        selected = new boolean[tags.length];
        tagList = (ListView) view.findViewById(R.id.list);
        tagAdapter = new RemoveListAdapter(getActivity(), tags);
        tagList.setAdapter((ListAdapter) tagAdapter);
        removeButton = (Button) view.findViewById(R.id.remove);
        styler.applyLightFont(removeButton);
        removeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (removeSelectedTags() == false) {
                    Toast.makeText(getContext(), "Please select any MyTag", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    /**
     * Returns whether any tag is ticked, which the click handler uses to choose its toast. Without
     * network it returns false without checking the selection.
     */
    public boolean removeSelectedTags() {
        boolean itemSelected = false;
        if(AppUtils.isNetworkAvailable(getContext())) {
            // The work runs in onFinish after 1000 ms, once the progress screen is up; the 100 ms
            // ticks do nothing.
            CountDownTimer delayTimer = new CountDownTimer(1000, 100) {

                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    TagStorage tagStorage=new TagStorage(getContext());
                    boolean removedAndClear=false;
                    // Example: three tags with selected [false, true, false] process only tags[1].
                    for (int i = 0; i < tags.length; ++i) {
                        if (selected[i]) {
                            // When the remote delete fails, the tag is still removed locally, but
                            // only if DeviceApi no longer lists it as registered. Otherwise it
                            // is skipped and does not count as removed.
                            if(DeviceApi.deleteDevice(tags[i].address)) {
                                Globals.deviceAddresses.remove(new String(tags[i].address));
                                // Tags with alert == 1 are also removed from AppUtils' away list.
                                if (tags[i].alert == 1) {
                                    AppUtils.removeAwayTag(tags[i].address);
                                }
                                 tagStorage.removeTag(tags[i].address);
                                // When this removal leaves no addresses, the service is restarted.
                                if (Globals.deviceAddresses.size() == 0) {
                                    AppUtils.restartService(getContext());
                                }
                            }
                            else {
                                    if (DeviceApi.isDeviceRegistered(tags[i].address)) {
                                        continue;
                                    }
                                    Globals.deviceAddresses.remove(new String(tags[i].address));
                                    if (tags[i].alert == 1) {
                                        AppUtils.removeAwayTag(tags[i].address);
                                    }
                                    tagStorage.removeTag(tags[i].address);
                                    if (Globals.deviceAddresses.size() == 0) {
                                        AppUtils.restartService(getContext());
                                    }
                            }
                            // Reached for every selected tag not skipped by the continue above.
                            removedAndClear=true;
                        }
                    }
                    // Replacing with a new RemoveTagFragment reloads tags and resets selected from
                    // storage.
                    if (removedAndClear){
                        try {
                            Toast.makeText(getContext(), " Tag Removed.", Toast.LENGTH_SHORT).show();
                            Fragment specificFragment = new RemoveTagFragment();
                            FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                            fragmentTransaction.replace(R.id.your_placeholder, specificFragment);
                            fragmentTransaction.commitAllowingStateLoss();
                        }
                        catch (Exception e){

                        }
                    }
                    // Runs whether or not anything was removed, closing the progress screen shown
                    // before the timer.
                    AppUtils.hideProgress();
                }
            };
            // Selection is counted before the timer starts, and the timer only starts when
            // something is ticked.
            for (int i = 0; i < tags.length; ++i) {
                if (selected[i]) {
                    itemSelected = true;
                }
            }
            // One wait screen and one timer remove all the selected tags.
            if (itemSelected) {
                AppUtils.showProgress(getActivity(),getContext());
                delayTimer.start();
            }
        }
        else{
            Toast.makeText(getContext(), "Please Connect to the Internet", Toast.LENGTH_SHORT).show();
        }
        return itemSelected;
    }
}
