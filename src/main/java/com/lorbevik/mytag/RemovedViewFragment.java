/*
 * Shows a screen with one button that returns to the home screen using the exit transition.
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

public class RemovedViewFragment extends Fragment {
    Button button;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.removed_view, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        button=(Button)view.findViewById(R.id.btn);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentNavigator navigationHelper=new FragmentNavigator(getContext());
                // getContext() is cast to FragmentActivity, so this needs the fragment to be
                // attached to one.
                FragmentTransaction transaction = ((FragmentActivity) getContext()).getSupportFragmentManager().beginTransaction();
                // The replace removes every fragment in the placeholder before Home is added, so none
                // remain behind it.
                navigationHelper.exitTransition(transaction);
                transaction.replace(R.id.your_placeholder, new HomeFragment());
                // commitAllowingStateLoss lets the switch happen even after the activity saved its
                // state; the change is then not kept if that state is restored.
                transaction.commitAllowingStateLoss();
            }
        });
    }
}
