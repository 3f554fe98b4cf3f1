/*
 * Shows the confirmation screen that TransferSingleFragment swaps in after a successful transfer;
 * its one button returns to the home screen.
 */
package com.lorbevik.mytag;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

public class TransferredFragment extends Fragment {
    Button button;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.transfered_view, container, false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        button = (Button) view.findViewById(R.id.btn);

        button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                // Each tap builds a new navigator and HomeFragment. Like the other home
                // transitions, the transaction goes through enterTransition before the home
                // fragment replaces the placeholder.
                FragmentNavigator fragmentSwitcher = new FragmentNavigator(getContext());
                HomeFragment homeFragment = new HomeFragment();
                FragmentTransaction transaction = ((FragmentActivity) getContext()).getSupportFragmentManager().beginTransaction();

                fragmentSwitcher.enterTransition(transaction);
                transaction.replace(R.id.your_placeholder, homeFragment);
                // commitAllowingStateLoss keeps the replace from throwing if the activity's state
                // has already been saved when the tap is handled.
                transaction.commitAllowingStateLoss();

            }
        });


    }
}
