/*
 * First guide page of the registration flow: it inflates guide1 and resets Registration's
 * navigation flags. Skip calls Registration.returnToMain, and Next swaps in GuideFragmentOne.
 */
package com.lorbevik.mytag;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

public class GuideFragment extends android.support.v4.app.Fragment {
    Button nextButton;
    Button skipButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View guideView = inflater.inflate(R.layout.guide1, container, false);
        return guideView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        // Other screens read these static flags; every view creation here clears three of them and
        // sets confirmExit.
        Registration.showCountryPicker=false;
        Registration.showBackStep=false;
        Registration.confirmExitFinal=false;

        Registration.confirmExit=true;
         skipButton= (Button) view.findViewById(R.id.skip);
        skipButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Registration.returnToMain();
            }
        });
        nextButton = (Button) view.findViewById(R.id.next);




        nextButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                GuideFragmentOne nextPage = new GuideFragmentOne();

                android.support.v4.app.FragmentTransaction fTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                fTransaction.replace(R.id.your_placeholderregis, nextPage);

                // commitAllowingStateLoss does not throw when the activity has already saved its
                // state, but the replacement can then be lost if that saved state is restored.
                fTransaction.commitAllowingStateLoss();
            }
        });
    }
}
