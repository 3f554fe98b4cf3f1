/*
 * Last page of the guide, showing guide3 in the your_placeholderregis container. It sets
 * Registration's shared flags for this step and lets both skip and next end the guide through
 * Registration.returnToMain. Back replaces it with a new GuideFragmentOne, which writes its own
 * flag values again.
 */
package com.lorbevik.mytag;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

public class GuideFragmentTwo extends android.support.v4.app.Fragment {
    Button skipButton;
    Button nextButton;
    Button backButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        return inflater.inflate(R.layout.guide3, container,false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Unlike GuideFragmentOne, this page turns showBackStep on and both exit flags off. It
        // leaves showCountryPicker with whatever value was set before.
        Registration.showBackStep = true;
        Registration.confirmExitFinal = false;
        Registration.confirmExit = false;
        skipButton = (Button) view.findViewById(R.id.skip);
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Registration.returnToMain();
            }
        });

        nextButton = (Button) view.findViewById(R.id.next);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // There is no further page to show, so next ends the guide exactly like skip.
                Registration.returnToMain();
            }
        });

        backButton = (Button) view.findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                android.support.v4.app.FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                android.support.v4.app.Fragment fragmentTemp = new GuideFragmentOne();
                transaction.replace(R.id.your_placeholderregis, fragmentTemp);
                // Committed even after the state is saved, like the other page switches in the
                // guide.
                transaction.commitAllowingStateLoss();
            }
        });
    }
}
