/*
 * Shows the last stored position of the tag named by AppUtils.selectedAddress on a map, with a
 * line of text describing it. When the view is created it asks for coarse location on Android M
 * and newer, then either swaps in RegisterTagFragment when MainActivity holds no tags or requests
 * the map. The map arrives asynchronously in onMapReady, which searches TagStorage's stored
 * locations for that address, drops a marker, moves the camera and, given permission, turns on the
 * my-location layer. The map field is set only at the very end of onMapReady, so initMap keeps
 * requesting the map until then.
 */
package com.lorbevik.mytag;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

public class LocateTagFragment2 extends android.support.v4.app.Fragment implements com.google.android.gms.maps.OnMapReadyCallback {
    /**
     * Null until onMapReady finishes with location permission granted; initMap uses null to decide
     * whether to request the map.
     */
    private com.google.android.gms.maps.GoogleMap map;
    TextView locationText;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returning null here leaves the fragment without a view.
        if (container == null) {
            return null;
        }
        View view = inflater
                .inflate(R.layout.single_locate_tag, container, false);
        return view;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Request code 1 matches the request sent from the dismiss listener in onViewCreated.
            case 1: {
                // An empty grantResults array, as after an interrupted request, is treated as a
                // denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // The map is set up again, now with the my-location layer.
                    initMap();
                } else {
                    // tell the user that background discovery is limited
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setTitle("Functionality limited");
                    builder.setMessage("Since GPS access has not been granted, this app will not be able to discover mytag when in the background.");
                    builder.setPositiveButton(android.R.string.ok, null);
                    builder.setOnDismissListener(new DialogInterface.OnDismissListener() {

                        @Override
                        public void onDismiss(DialogInterface dialog) {
                        }

                    });
                    builder.show();


                }
                return;
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Runtime permission checks exist only from API 23; older versions grant at install, so no
        // prompt is shown there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (getContext().checkSelfPermission(
                    Manifest.permission.ACCESS_COARSE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle("This app needs GPS access");
                builder.setMessage("Please grant GPS access so this app can detect mytag.");
                builder.setPositiveButton("ok", null);
                builder.setOnDismissListener(new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // The system prompt follows the explanation dialog, whichever way that
                        // dialog is closed.
                        requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
                    }

                });
                builder.show();
            }
        }
        // The dialog does not block, so the setup below runs while it is still shown.
        locationText = (TextView)view.findViewById(R.id.taglocationinfo);
        MainActivity activity = (MainActivity) getActivity();
        TagInfo2[] tags = activity.tags;
        // A null or empty tags array means nothing is registered yet, so this screen is replaced
        // by registration and the toolbar is switched to match.
        if(tags==null||tags.length==0){
            RegisterTagFragment fn = new RegisterTagFragment();
            activity.setToolbarIcon("REGISTERTAG",8);
            android.support.v4.app.FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.your_placeholder,fn);
            transaction.commit();

        }else{
            // Before the map is requested, the main button is hidden, the screen marker is cleared
            // and tracking is turned off.
            MainActivity.instance.hideFabMain();
            MainActivity.currentScreen = MainActivity.ScreenType.None;
            AppUtils.isTracking=false;
            initMap();
            Typeface mediumFont = Typeface.createFromAsset(getContext().getAssets(), ButtonStyler.mediumFontFile);
            locationText.setTypeface(mediumFont);
        }
    }

    private void initMap() {
        if (map == null) {
            try {
                // findFragmentById returns null when the map fragment is absent, and the resulting
                // exception is swallowed, leaving the map unrequested.
                SupportMapFragment fragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.location_map);
                fragment.getMapAsync(this);
            } catch (Exception ex) {

            }
        }
    }


    @Override
    public void onMapReady(com.google.android.gms.maps.GoogleMap googleMap) {
        TagLocation targetLocation=null;
        // Fixed starting position; the camera falls back to it when no stored location matches the
        // address.
        LatLng loc =new LatLng(28.637733,77.305703);
        Boolean isOnMap = false;
        try{
            String tagAddress = AppUtils.selectedAddress;
            // "NA" marks that no tag is chosen, in which case nothing is drawn and the text is
            // left unchanged.
            if(tagAddress.equals("NA")){
                return;
            }
            TagStorage store = new TagStorage(getContext());
            TagLocation[] locations = store.getLocations();
            // An unknown address makes getTag return null, and the exception this raises is caught
            // below, ending onMapReady with nothing drawn.
            String name = store.getTag(tagAddress).name;
            if(locations!=null&&locations.length!=0){
                int i=0;
                for(i=0;i<locations.length;i++){
                    // Entries whose latitude equals longitude are skipped, so a stored pair such
                    // as 0.0, 0.0 never becomes a marker.
                    if(locations[i].latitude.doubleValue()!=locations[i].longitude.doubleValue()){
                        if(locations[i].address.equals(tagAddress)){
                            targetLocation=locations[i];
                            loc = new LatLng(locations[i].latitude,locations[i].longitude);
                            String addressString = AppUtils.formatAddress(targetLocation.latitude,targetLocation.longitude,getContext());
                            com.google.android.gms.maps.model.BitmapDescriptor icon = com.google.android.gms.maps.model.BitmapDescriptorFactory.fromResource(R.drawable.locationred);
                            com.google.android.gms.maps.model.MarkerOptions options = new com.google.android.gms.maps.model.MarkerOptions().position(loc).title(name).icon(icon);
                            try{
                                googleMap.addMarker(options);
                                locationText.setText("Last Known Location of "+name+" is "+addressString);
                                isOnMap=true;
                            }catch(Exception ex){
                            }
                            // Only the first matching entry is shown.
                            break;
                        }
                    }
                }

                // Without a geocoder the address text is replaced by a pointer to the map; this
                // runs only when some locations are stored, and the check below can overwrite it
                // again.
                if(!AppUtils.isGeocoderAvailable(getContext())){
                    locationText.setText("Last Known Location of "+name+" is shown above.");
                }
            }

            // isOnMap stays false both when no location matched and when adding the marker threw.
            if(!isOnMap){
                locationText.setText("We have no information regarding "+name+".\n Always enable GPS for Locating the MyTag.");
            }

            // Zoom 15 centres either the matched position or the fixed default.
            googleMap.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(
                    loc, 15));

            // stop here when neither location permission is granted
            if (android.support.v4.app.ActivityCompat.checkSelfPermission(getContext(),
                    Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && android.support.v4.app.ActivityCompat.checkSelfPermission(getContext(),
                    Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            googleMap.setMyLocationEnabled(true);
            // Stored only after the my-location layer is on, so a permission grant later lets
            // initMap request the map again.
            map = googleMap;
        }catch (Exception ex){
            return;
        }
    }
}
