/*
 * Middle page of a guide shown in the your_placeholderregis container with the guide2 layout. Once
 * its view exists it writes a fixed set of Registration's static flags, then wires three buttons.
 * Skip hands control back through Registration.returnToMain. Next and back swap this page for
 * GuideFragmentTwo or GuideFragment in the same container. Each swap creates a fresh page
 * instance, so no page state carries over between visits.
 */
package com.lorbevik.mytag;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

/**
 * Guide page inflating guide2. Back and next replace it in your_placeholderregis with
 * GuideFragment and GuideFragmentTwo.
 */
public class GuideFragmentOne extends android.support.v4.app.Fragment {
    Button skipButton;
    Button nextButton;
    Button backButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        return inflater.inflate(R.layout.guide2, container,false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Each guide page writes these shared flags whenever its view is created, so their values
        // follow the page shown last. GuideFragmentTwo sets a different mix and leaves
        // showCountryPicker alone, so it stays false after moving forward from here.
        Registration.showCountryPicker = false;
        Registration.showBackStep = false;
        Registration.confirmExitFinal = true;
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
                // The transaction is not added to the back stack, so the replaced page is not kept
                // there.
                android.support.v4.app.FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                android.support.v4.app.Fragment fragmentTemp = new GuideFragmentTwo();
                transaction.replace(R.id.your_placeholderregis, fragmentTemp);
                // commitAllowingStateLoss lets the switch go through even after the activity has
                // saved its state. A switch made then may be lost if the activity is later
                // restored.
                transaction.commitAllowingStateLoss();
            }
        });

        backButton = (Button) view.findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                android.support.v4.app.FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                android.support.v4.app.Fragment fragmentTemp = new GuideFragment();
                transaction.replace(R.id.your_placeholderregis, fragmentTemp);
                transaction.commitAllowingStateLoss();
            }
        });
    }
}
