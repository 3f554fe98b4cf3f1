// Stand-in for Google Maps' MapFragment (a framework fragment). Maps is a renderer: the fragment
// shows a plain view, and getMapAsync hands the callback this fragment's stand-in GoogleMap on
// the main thread.
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class MapFragment extends Fragment {

    private final GoogleMap map = new GoogleMap();

    public MapFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return GoogleMap.newView(inflater.getContext());
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        map.deliverTo(callback);
    }
}
