/*
 * Shows a map where a tap places a draft geofence, a seek bar sizes it and a dialog names and
 * saves it, while the fused location client follows the device. The map arrives in onMapReady, and
 * the GoogleApiClient, connected in onStart, arrives in onConnected; whichever finds the other
 * already in place calls recoverGeofences, which redraws and re-registers each zone kept in
 * TagStorage. The draft uses geofenceMarker and geofenceCircle, stored zones use the parallel
 * arrays, and both build geofences from the shared static radius and zoneName. Registrations and
 * removals share one PendingIntent, cached in AppUtils, that starts GeofenceTrasitionService.
 */
package com.lorbevik.mytag;

import android.Manifest;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * geofence activity screen.
 */
public class GeoFenceActivity extends AppCompatActivity implements
  GoogleApiClient.ConnectionCallbacks,
  GoogleApiClient.OnConnectionFailedListener,
  ResultCallback<Status>,
  LocationListener,
  GoogleMap.OnMapClickListener,
  GoogleMap.OnMarkerClickListener,
  OnMapReadyCallback {

  private static final String TAG = "GeoFenceActivity";

  /**
   * Request code for the fine-location request, matched in onRequestPermissionsResult.
   */
  private final int REQUEST_LOCATION_PERMISSION = 999;

  /**
   * Public flag that stays true until a tap places the draft marker; while it is true, the
   * floating button shows a snackbar and back leaves without the save prompt.
   */
  public boolean noLocationMarked = true;
  private MapFragment mapFragment;

  private GoogleMap map;
  private Location lastLocation;
  private Marker geofenceMarker;
  /**
   * Sized to the store count in recoverGeofences and filled by index in addGeofenceMarker;
   * startGeofence only proceeds once the array exists.
   */
  private Marker[] geofenceMarkers;

  private Marker homeMarker;

  private Circle geofenceCircle;
  /**
   * Parallel to geofenceMarkers: slot idx holds the circle drawn around marker idx.
   */
  private Circle[] geofenceCircles;

  private GoogleApiClient apiClient;

  private TextView latText;
  private TextView lonText;

  /**
   * Static, so it is shared across instances. Used as the geofence request id: onCreate sets it
   * back to this default for a tap's draft, and the dialog replaces it with the typed name.
   */
  private static String zoneName="Home Zone";

  /**
   * In metres and shared by the draft and by every zone rebuilt in recoverGeofences. The seek bar
   * maps progress p to p + 25, so progress 0 gives 25 m and progress 25 gives the default 50 m.
   */
  private static float radius=50;
  SeekBar radiusSeekBar;
  TextView radiusLabel;

  private LocationRequest locationRequest;


  // Interval in which you want to get locations
  private final int intervalMillis = 1000;
  /**
   * Updates are not delivered more often than every 900 ms, even when other requests would allow
   * it.
   */
  private final int fastestIntervalMillis = 900;

  /**
   * Zero, so OR-ing it into the transition types adds no bit.
   */
  private final int initialTrigger = 0;
  TagStorage geofenceStore;

  private final String LATITUDE_KEY = "GEOFENCE LATITUDE";
  private final String LONGITUDE_KEY = "GEOFENCE LONGITUDE";

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.geo_fence_activity);

    latText = (TextView) findViewById(R.id.lat);
    lonText = (TextView) findViewById(R.id.lon);
    radiusSeekBar= (SeekBar) findViewById(R.id.seekbar);
    radiusLabel= (TextView) findViewById(R.id.radiusValue);



    geofenceStore = new TagStorage(getApplicationContext());

    // A fresh screen starts with no draft, so the floating button and the back key act as if
    // nothing had been tapped.
    noLocationMarked = true;
    // A draft registered on a tap must not replace the zone saved last under this name.
    zoneName = "Home Zone";

    radiusSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
      @Override
      public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Example: progress 75 sets radius to 100 and the label to "Radius (In Meter) : 100".
        int value= progress+25;
        radius=value;
        radiusLabel.setText("Radius (In Meter) : "+value);
        // Only the draft has a circle to resize; stored zones keep the radius they were drawn
        // with. Moving the slider redraws the circle but does not re-register the draft geofence.
        if(geofenceMarker!=null){
          removeGeofenceCircle();
          drawGeofenceCircle();
        }
      }

      @Override
      public void onStartTrackingTouch(SeekBar seekBar) {
      }

      @Override
      public void onStopTrackingTouch(SeekBar seekBar) {
      }
    });

    // The client must exist before onStart, which calls apiClient.connect.
    initMapFragment();
    createApiClient();

    FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
    fab.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Saving needs a draft position, because saveGeofence reads geofenceMarker.
        if(noLocationMarked){
          Snackbar.make(view, "Please mark a location first", Snackbar.LENGTH_LONG)
              .show();
        }else{
          showZoneNameDialog();
        }

      }
    });
  }



  /**
   * Removes just the draft drawings; the markers and circles of stored zones stay on the map.
   */
  private void removeAllGeofenceDrawings() {
    Logger.log(TAG, "removeGeofenceDraw()");
    if (geofenceMarker != null)
      geofenceMarker.remove();
    if (geofenceCircle != null)
      geofenceCircle.remove();
  }

  private void removeGeofenceCircle() {
    Logger.log(TAG, "removeGeofenceDraw()");

    if (geofenceCircle != null)
      geofenceCircle.remove();
  }



  /**
   * Used by GeofenceTrasitionService as the notification's tap target; the message travels under
   * the key "NOTIFICATION MSG".
   */
  public static Intent newIntent(Context context, String msg) {
    Intent intent = new Intent(context, GeoFenceActivity.class);
    intent.putExtra("NOTIFICATION MSG", msg);
    return intent;
  }

  @Override
  public void onConnected(Bundle connectionHint) {
    Logger.log(TAG, "onConnected()");

    // Shows the last location first, then re-adds the saved zones. They need the map; if it is
    // not there yet, onMapReady re-adds them.
    getLastKnownLocation();
    if (map != null)
      recoverGeofences();
  }

  /**
   * Rebuilds a marker, circle and registration for every stored zone. The arrays are sized to the
   * store count, and drawing reads the markers just added, so map must be ready and the client
   * connected.
   */
  private void recoverGeofences() {
    Logger.log(TAG, "recoverGeofenceMarker");

    GeofenceZone[] geofences= geofenceStore.getGeofences();
    // If the store returns null, nothing is drawn and the arrays keep their previous contents.
    if(geofences!=null){
      geofenceMarkers= new Marker[geofences.length];
      geofenceCircles= new Circle[geofences.length];
      // Reset before the loop so that an empty store ends with the 50 m default; after the loop,
      // radius holds the last zone's value.
      radius=50;
      for(int idx=0 ; idx<geofences.length;idx++){
        double latitude= geofences[idx].latitude;
        double longitude= geofences[idx].longitude;
        // radius is shared state: drawGeofence and createGeofence below read this zone's value
        // from it.
        radius= geofences[idx].radius;
        addGeofenceMarker(new LatLng(latitude,longitude),geofences[idx].zoneName,idx);
        drawGeofence(idx);
        // Each zone gets its own request. addGeofenceMarker above also calls
        // startGeofenceFromMarker, which re-registers the draft marker, if one exists, with this
        // zone's radius.
        startGeofence(createGeofence(geofenceMarkers[idx].getPosition(),radius,geofences[idx].zoneName));
      }
      // Moves the slider to match the last zone: stored radii of 40 and 80 leave radius at 80 and
      // the slider at 55. When the position changes, the slider's listener sets radius to 55 + 25
      // = 80 again.
      radiusSeekBar.setProgress((int)(radius-25));
    }
  }

  private void initMapFragment() {
    mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
    // onMapReady is called later, on the main thread, once the map is available.
    mapFragment.getMapAsync(this);
  }


  private void clearGeofence() {
    Logger.log(TAG, "clearGeofence()");
    // Removing by PendingIntent drops every geofence registered with it, stored zones included.
    // Only the draft drawings are taken off the map, and TagStorage keeps its zones.
    LocationServices.GeofencingApi.removeGeofences(
      apiClient,
      createGeofencePendingIntent()
    ).setResultCallback(new ResultCallback<Status>() {
      @Override
      public void onResult(Status status) {
        if (status.isSuccess()) {
          // Remove geofence.
          removeAllGeofenceDrawings();
        }
      }
    });
  }


  @Override
  public void onConnectionFailed(ConnectionResult result) {
    Logger.log(TAG, "onConnectionFailed()");
  }

  @Override
  public void onLocationChanged(Location location) {
    Logger.log(TAG, "onLocationChanged [" + location + "]");
    lastLocation = location;
    // Each update, about once a second, refreshes the coordinate text and moves the camera.
    updateLocationDisplay(location);
  }

  private void updateLocationDisplay(Location location) {
    latText.setText("Lat: " + location.getLatitude());
    lonText.setText("Long: " + location.getLongitude());

    showLocationMarker(new LatLng(location.getLatitude(), location.getLongitude()));

  }

  @Override
  public void onResult(Status status) {
    Logger.log(TAG, "onResult: " + status);
  }

  @Override
  public void onMapReady(GoogleMap googleMap) {

    Logger.log(TAG, "onMapReady()");

    // Kept in a field because recoverGeofences, the drawing methods and onConnected check it for
    // null.
    map = googleMap;
    map.setOnMapClickListener(this);
    map.setOnMarkerClickListener(this);

    // Prompts only on API 23+, where runtime permissions exist. This checks coarse location, while
    // hasLocationPermission checks fine. The my-location layer needs the permission, so it is
    // enabled here only when it is held, or once it is granted.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && getApplicationContext().checkSelfPermission(
          Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
      AlertDialog.Builder permissionAlert = new AlertDialog.Builder(this);
      permissionAlert.setTitle("This app needs GPS access");
      permissionAlert.setMessage("Please grant GPS access so this app can detect mytag.");
      permissionAlert.setPositiveButton("ok", null);
      permissionAlert.setOnDismissListener(new DialogInterface.OnDismissListener() {

        public void onDismiss(DialogInterface dialog) {
          // Request code 1 does not match REQUEST_LOCATION_PERMISSION, so
          // onRequestPermissionsResult does not act on this result.
          GeoFenceActivity.this.requestPermissions(new String[] { Manifest.permission.ACCESS_COARSE_LOCATION }, 1);
        }
      });
      permissionAlert.show();
    } else {
      map.setMyLocationEnabled(true);
    }
    // apiClient already exists, built in onCreate, so only its connection state is checked.
    if (apiClient.isConnected())
      recoverGeofences();
  }

  @Override
  public void onMapClick(LatLng latLng) {
    Logger.log(TAG, "onMapClick(" + latLng + ")");
    placeGeofenceMarker(latLng);
  }

  @Override
  public boolean onMarkerClick(Marker marker) {
    Logger.log(TAG, "onMarkerClickListener: " + marker.getPosition());
    // Returning false keeps the map's default marker click handling, which shows the title and
    // centres on the marker.
    return false;
  }

  @Override
  public void onConnectionSuspended(int cause) {
    Logger.log(TAG, "onConnectionSuspended()");
  }

  // Start location Updates
  private void startLocationUpdates() {
    Logger.log(TAG, "startLocationUpdates()");
    // Rebuilt on each call. Requests high accuracy at a one-second interval, delivered to
    // onLocationChanged because this activity is the listener.
    locationRequest = LocationRequest.create()
      .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
      .setInterval(intervalMillis)
      .setFastestInterval(fastestIntervalMillis);

    if (hasLocationPermission()) {
      LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, this);
    }
  }

  private void getLastKnownLocation() {
    Logger.log(TAG, "getLastKnownLocation()");
    if (hasLocationPermission()) {
      // Can be null when the device has no recent fix; the else branch below handles that case.
      lastLocation = LocationServices.FusedLocationApi.getLastLocation(apiClient);
      if (lastLocation != null) {
        Logger.log(TAG, "LasKnown location. " +
          "Long: " + lastLocation.getLongitude() +
          " | Lat: " + lastLocation.getLatitude());
        showLastLocation();
      } else {
        Logger.log(TAG, "No location retrieved yet");
      }
      // Updates start whether or not a last location was found.
      startLocationUpdates();
    } else {
      // A grant comes back through onRequestPermissionsResult, which calls this method again.
      requestLocationPermission();
    }
  }

  private void createApiClient() {
    Logger.log(TAG, "createGoogleApi()");
    // Keeps one client per activity instance, because the callbacks registered above are tied to
    // it.
    if (apiClient == null) {
      apiClient= new GoogleApiClient.Builder(this)
        .addConnectionCallbacks(this)
        .addOnConnectionFailedListener(this)
        .addApi(LocationServices.API)
        .build();
    }

  }

  private boolean hasLocationPermission() {
    Logger.log(TAG, "checkPermission()");
    // Checks fine location, the permission that gates the location and geofencing calls in this
    // class.
    return android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) ==
      PackageManager.PERMISSION_GRANTED;
  }

  private void requestLocationPermission() {
    Logger.log(TAG, "askPermission()");
    ActivityCompat.requestPermissions(this,
      new String[] { Manifest.permission.ACCESS_FINE_LOCATION },
      REQUEST_LOCATION_PERMISSION
    );
  }

  @Override
  public void onRequestPermissionsResult(int requestCode,
                                         String[] permissions,
                                         int[] grantResults) {
    Logger.log(TAG, "onRequestPermissionsResult()");

    super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    if (requestCode == REQUEST_LOCATION_PERMISSION) {
      // An empty result array counts as a denial.
      if (grantResults.length > 0
        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
        // The map can still be missing if the grant arrives first; in that case onMapReady checks
        // the permission itself.
        if (map != null)
          map.setMyLocationEnabled(true);
        getLastKnownLocation();
      } else {
        onPermissionDenied();
      }
    }
  }

  private void onPermissionDenied() {
    Logger.log(TAG, "permissionsDenied()");
  }

  private void addGeofenceMarker(LatLng latLng,String name,int id) {
    Logger.log(TAG, "markerForGeofence(" + latLng + ")");
    String title = latLng.latitude + ", " + latLng.longitude;
    MarkerOptions markerOptions = new MarkerOptions()
      .position(latLng)
      .icon(BitmapDescriptorFactory.defaultMarker(30.0F))
      .title(name);
    if (map != null) {
      // id must fall within the arrays sized in recoverGeofences.
      geofenceMarkers[id]= map.addMarker(markerOptions);
    }
    startGeofenceFromMarker();
  }

  private void placeGeofenceMarker(LatLng latLng) {
    Logger.log(TAG, "markerForGeofence(" + latLng + ")");
    String title = latLng.latitude + ", " + latLng.longitude;
    MarkerOptions markerOptions = new MarkerOptions()
      .position(latLng)
      .icon(BitmapDescriptorFactory.defaultMarker(30.0F))
      .title(title);
    if (map != null) {
      // Remove last geofence marker
      if (geofenceMarker != null)
        geofenceMarker.remove();
      geofenceMarker = map.addMarker(markerOptions);
      // Comes after addMarker because the circle is centred on the new marker.
      drawGeofenceCircle();
    }
    // Set before any dialog, so the floating button and the back key now offer saving.
    noLocationMarked = false;
    // Every tap registers a geofence right away once the client is connected.
    startGeofenceFromMarker();
  }


  private void startGeofenceFromMarker() {
    Logger.log(TAG, "startGeofence()");
    // Until the dialog sets a name, zoneName is the "Home Zone" default from onCreate, and the
    // radius is whatever the slider last set.
    if (geofenceMarker != null) {
      Geofence geofence = createGeofence(
          geofenceMarker.getPosition(), radius, zoneName);
      GeofencingRequest geofenceRequest = createGeofenceRequest(geofence);
      addGeofence(geofenceRequest);
    } else {
      Logger.log(TAG, "Geofence marker is null");
    }
  }

  private void startGeofence(Geofence geofence) {
    Logger.log(TAG, "startGeofence()");
    // The geofence passed in already carries its position and radius; the array check only
    // confirms that recoverGeofences has run.
    if (geofenceMarkers != null) {
      GeofencingRequest geofenceRequest = createGeofenceRequest(geofence);
      addGeofence(geofenceRequest);
    } else {
      Logger.log(TAG, "Geofence marker is null");
    }
  }

  private PendingIntent createGeofencePendingIntent() {
    Logger.log(TAG, "createGeofencePendingIntent");
    // Cached in a static field so that removeGeofences in clearGeofence matches the same intent
    // that addGeofences used, across instances of this activity.
    if (AppUtils.geofencePendingIntent != null)
      return AppUtils.geofencePendingIntent;
    Intent intent = new Intent(this, GeofenceTrasitionService.class);
    AppUtils.geofencePendingIntent = PendingIntent.getService(
      this,
      0,
      intent,
      PendingIntent.FLAG_UPDATE_CURRENT);
    return AppUtils.geofencePendingIntent;
  }

  private GeofencingRequest createGeofenceRequest(Geofence geofence) {
    Logger.log(TAG, "createGeofenceRequest");
    // With INITIAL_TRIGGER_ENTER, a device already inside the circle when the geofence is added
    // gets an enter transition at once. One request is built per geofence.
    return new GeofencingRequest.Builder()
        .setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER)
        .addGeofence(geofence)
        .build();
  }

  private void addGeofence(GeofencingRequest request) {
    Logger.log(TAG, "addGeofence");
    // Before the client connects, nothing is added; saving the zone registers it again.
    if (hasLocationPermission() && apiClient.isConnected()) {
      LocationServices.GeofencingApi.addGeofences(
        apiClient,
        request,
        createGeofencePendingIntent()
      ).setResultCallback(this);
    }
  }

  private Geofence createGeofence(LatLng latLng, float radius,String name) {
    Logger.log(TAG, "createGeofence");
    return new Geofence.Builder()
        .setRequestId(name)
        .setCircularRegion(latLng.latitude, latLng.longitude, radius)
        // expires after one hour
        .setExpirationDuration(3600000L)
        .setTransitionTypes(initialTrigger | Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT)
        .build();
  }

  /**
   * Callers make sure geofenceMarker exists: the slider listener checks it, and
   * placeGeofenceMarker calls this right after adding the marker.
   */
  private void drawGeofenceCircle() {
    Logger.log(TAG, "drawGeofence()");

    if (geofenceCircle != null)
      geofenceCircle.remove();

    // Alpha values of 50 and 100 make the stroke and fill translucent grey so the map shows
    // through.
    CircleOptions circleOptions = new CircleOptions()
        .center(geofenceMarker.getPosition())
        .strokeColor(Color.argb(50, 70, 70, 70))
        .fillColor(Color.argb(100, 150, 150, 150))
        .radius(radius);
    geofenceCircle = map.addCircle(circleOptions);

  }

  private void drawGeofence(int idx) {
    Logger.log(TAG, "drawGeofence()");

    // Relies on addGeofenceMarker having filled geofenceMarkers[idx] just before, with radius set
    // to this zone's value.
    CircleOptions circleOptions = new CircleOptions()
      .center(geofenceMarkers[idx].getPosition())
      .strokeColor(Color.argb(50, 70, 70, 70))
      .fillColor(Color.argb(100, 150, 150, 150))
      .radius(radius);
    geofenceCircles[idx] = map.addCircle(circleOptions);
  }

  private void showLastLocation() {
    // Only called after getLastKnownLocation has checked that lastLocation is not null.
    updateLocationDisplay(lastLocation);
  }

  private void showLocationMarker(LatLng latLng) {
    Logger.log(TAG, "markerLocation(" + latLng + ")");
    String title = latLng.latitude + ", " + latLng.longitude;
    MarkerOptions markerOptions = new MarkerOptions()
      .position(latLng)
      .title(title);
    if (map != null) {
      // Remove last location marker
      if (homeMarker != null)
        homeMarker.remove();

      // Navigate to location
      CameraUpdate update= CameraUpdateFactory.newLatLngZoom(latLng,18);
      // Runs on every location update, so the camera keeps following the device at zoom level 18.
      map.animateCamera(update);
    }

  }

  @Override
  protected void onStart() {
    super.onStart();
    // Connecting leads to onConnected, which starts location updates and zone recovery.
    apiClient.connect();
  }

  @Override
  protected void onStop() {
    super.onStop();
    // Pairs with onStart; the next onStart reconnects and, if the map exists, recoverGeofences
    // runs again.
    apiClient.disconnect();
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Inflate the menu; this adds items to the action bar if it is present.
    getMenuInflater().inflate(R.menu.main_menu, menu);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Handle item selection
    switch (item.getItemId()) {
    case R.id.clear:
      // Drops the geofences registered through the shared PendingIntent; see clearGeofence.
      clearGeofence();
      return true;
    case R.id.geofence:
      // Registers the draft marker again with the current radius and name, or only logs if nothing
      // has been marked.
      startGeofenceFromMarker();
      return true;
    default:
      return super.onOptionsItemSelected(item);
    }
  }

  private void saveGeofence() {
    Logger.log(TAG,"saveGeofence()");

    // Reached only from the naming dialog, which opens only after a tap has cleared
    // noLocationMarked; uses the name just typed and the radius currently on the slider.
    GeofenceZone geofence= new GeofenceZone(zoneName,geofenceMarker.getPosition().latitude,geofenceMarker.getPosition().longitude,radius);
    geofenceStore.addGeofence(geofence);
  }

  public void showZoneNameDialog(){
    AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppTheme);

    final EditText edittext = new EditText(getApplicationContext());
    builder.setMessage("Enter the zone Name");
    builder.setTitle("Home Zone");
    builder.setView(edittext);
    builder.setPositiveButton("Save", new DialogInterface.OnClickListener() {

      public void onClick(DialogInterface dialog, int whichButton) {
        String typedName = edittext.getText().toString();
        // Written to the static field so that startGeofenceFromMarker and saveGeofence below both
        // use it.
        zoneName = typedName;
        // Registered under the typed name, the name the zone is saved with.
        startGeofenceFromMarker();
        saveGeofence();
        System.out.print(typedName);
        // Closing the screen means the next visit runs onCreate, which resets zoneName to the
        // default.
        finish();
      }
    });

    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

      public void onClick(DialogInterface dialog, int whichButton) {
        // Cancelled.
      }
    });

    builder.show();

  }

  /**
   * Offered on back when a draft exists. No and an outside cancel both close the screen without
   * saving, while Yes opens the naming dialog.
   */
  public void showSaveDialog(){
    try {
      new android.support.v7.app.AlertDialog.Builder(this)
          .setTitle("Save?")
          .setMessage("Do you want to save?")
          .setNegativeButton(android.R.string.no,new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
              finish();
              // Calls the superclass back handling directly, skipping this class's onBackPressed
              // so the prompt does not open again.
              GeoFenceActivity.super.onBackPressed();
            }
          })
          .setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
              finish();
              GeoFenceActivity.super.onBackPressed();
            }
          })
          .setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
              // Every key is consumed. Back only dismisses the dialog, and dismissing does not
              // fire the cancel listener, so the user stays on the map.
              if (keyCode == KeyEvent.KEYCODE_BACK ) {
                dialog.dismiss();
              }
              return true;
            }
          })
          .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
              showZoneNameDialog();

            }
          })
          .create()
          .show();
    }catch(Exception e){

    }
  }

  @Override
  public void onBackPressed() {
    // Only a placed draft triggers the save prompt.
    if(!noLocationMarked){
      showSaveDialog();
    }else{
      super.onBackPressed();
    }

  }

}
