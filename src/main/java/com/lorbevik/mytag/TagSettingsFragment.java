/*
 * Lists every stored tag and opens TagSettingsFragment2 for the one tapped. onViewCreated reads
 * the tags array once, gives it to SearchListAdapter and captures it in the click listener, so a
 * tap position indexes that same array. The chosen address reaches the next screen through the
 * static TagSettingsFragment2.tagAddress, which is set before the fragment is replaced.
 */
package com.lorbevik.mytag;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

public class TagSettingsFragment extends android.support.v4.app.Fragment {
    ListView listView;
    Adapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.tagsetting_selection, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        TagStorage tagDb = new TagStorage(getContext());
        final TagInfo2[] tags = tagDb.getTags();
        listView = (ListView) view.findViewById(R.id.list);

        adapter = new SearchListAdapter(getActivity(), tags, getContext());
        // The field is typed as Adapter, so setAdapter needs the cast to ListAdapter.
        listView.setAdapter((ListAdapter) adapter);
        listView.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(
                            AdapterView<?> parent,
                            View view,
                            int position,
                            long id
                    ) {
                        // Set before the transaction so the address is already in place when the
                        // new fragment is created and shown.
                        TagSettingsFragment2.tagAddress = tags[position].address;

                        android.support.v4.app.FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                        transaction.replace(
                                R.id.your_placeholder,
                                new TagSettingsFragment2()
                        );
                        transaction.commit();
                    }
                }
        );
        ButtonStyler buttonStyler = new ButtonStyler(getContext());
        TextView tView = (TextView) view.findViewById(R.id.titleupdate);
        String text = "Tap on your ";
        buttonStyler.setWhiteTextParts(
                tView,
                text,
                "MY",
                "TAG",
                " to change your \n setting preferences."
        );
        // The range 11 to 17 is tied to the 12-character lead text "Tap on your "; editing that
        // text shifts which characters get the decorative font.
        buttonStyler.applyDecorativeFont(tView, 11, 17);
        buttonStyler.applyLightFont(tView);
    }
}
