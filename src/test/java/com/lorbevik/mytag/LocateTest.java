/*
 * Checks the map screens of MainActivity and GeoFenceActivity against stored data. Setup stores a
 * place for Keys only, puts the phone at 12.9, 77.5 and launches with Keys and Bag, so tests can
 * compare a tag that has a place with one that has none. Maps are taken through getMapAsync
 * followed by a short idle. Zones are read back from TagStorage and from the geofences registered
 * with LocationServices.GeofencingApi. A transition is fired by sending the registered
 * PendingIntent and running the service it starts by hand.
 */
package com.lorbevik.mytag;

import static com.lorbevik.mytag.Phone.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Maps, the last place of a tag, home zones and their notices, through the app's own screens. */
@RunWith(RobolectricTestRunner.class)
public class LocateTest {
    private static final String KEYS = "AA:00:00:00:00:01", BAG = "AA:00:00:00:00:02";
    @Rule
    public final Phone phone = new Phone().signedUp();
    private final Application app = phone.app;
    private MainActivity main;

    @Before
    public void twoTagsOneWithAStoredPlace() {
        // Only KEYS gets a stored place; BAG has none, which the locate test relies on.
        phone.storage.addLocation(new TagLocation(KEYS, 0, 12.9716, 77.5946, "01-08-2026 10:00:00", 1), false);
        phoneAt(12.9, 77.5);
        // Both tags carry an encoded 8x8 bitmap, so screens that decode the tag image have one to
        // show.
        String image = AppUtils.encodeBitmap(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        main = phone.launch(new TagInfo2(KEYS, "Keys", image, "siren", true, 1, 80, 1, 0, 50, 0, 2, 0, AppUtils.sleepTime, true),
                new TagInfo2(BAG, "Bag", image, "siren", true, 2, 80, 1, 0, 50, 0, 2, 0, AppUtils.sleepTime, true));
    }

    @Test
    public void locateShowsTheStoredPlaceOfTheTappedTag() {
        openFromDrawer(R.id.nav_manage);
        GoogleMap map = LocateTagFragment.googleMap;
        // Opening locate centres on the phone's simulated position at zoom 17, not on any tag.
        assertEquals(17f, map.getCameraPosition().zoom, 0f);
        assertEquals(12.9, map.getCameraPosition().target.latitude, 1e-9);

        RecyclerView rows = main.findViewById(R.id.recycler_view);
        // Row 0 is Keys: its marker goes to the stored place, and the zoom rises to 18.
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        Marker marker = map.getMarkers().get(0);
        assertEquals("Keys", marker.getTitle());
        assertEquals(new LatLng(12.9716, 77.5946), marker.getPosition());
        assertEquals(18f, map.getCameraPosition().zoom, 0f);

        // A tag with no stored place: the map is cleared and the user told.
        rows.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertTrue(map.getMarkers().isEmpty());
        assertEquals("No information regarding your MYTAG.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void oneTagsLastKnownLocationFromItsHomeRow() {
        ListView list = main.findViewById(R.id.list);
        // The first row's locate icon opens LocateTagFragment2 for Keys, showing its place at zoom
        // 15 and its coordinates as text.
        list.getChildAt(0).findViewById(R.id.locateimage).performClick();
        idle(100);
        LocateTagFragment2 shown = (LocateTagFragment2) main.getSupportFragmentManager().findFragmentById(R.id.your_placeholder);
        GoogleMap map = mapOf((SupportMapFragment) shown.getChildFragmentManager().findFragmentById(R.id.location_map));
        assertEquals("Keys", map.getMarkers().get(0).getTitle());
        assertEquals(15f, map.getCameraPosition().zoom, 0f);
        assertEquals("Last Known Location of Keys is 12.9716, 77.5946",
                ((TextView) main.findViewById(R.id.taglocationinfo)).getText().toString());
    }

    @Test
    public void homeZoneIsRegisteredStoredAndRestoredThenReportsTransitions() throws Exception {
        openFromDrawer(R.id.nav_manage);
        main.findViewById(R.id.addhomezone).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        // Robolectric only records the started intent, so the test builds GeoFenceActivity from it
        // itself.
        GeoFenceActivity zones = Robolectric.buildActivity(GeoFenceActivity.class, open).setup().get();
        idle(100);
        GoogleMap map = mapOf((MapFragment) zones.getFragmentManager().findFragmentById(R.id.map));
        // A map click places a draft zone, and seekbar progress 75 gives it a circle of radius
        // 100.
        map.performMapClick(new LatLng(12.95, 77.6));
        ((SeekBar) zones.findViewById(R.id.seekbar)).setProgress(75);
        assertEquals(100.0, map.getCircles().get(0).getRadius(), 0.0);

        // The fab asks for a name; confirming stores the zone with the draft's radius and finishes
        // the activity.
        zones.findViewById(R.id.fab).performClick();
        AlertDialog name = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(name).getView()).setText("Home");
        name.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(10);
        assertTrue(zones.isFinishing());
        GeofenceZone saved = new TagStorage(app).getGeofences()[0];
        assertEquals("Home", saved.zoneName);
        assertEquals(100f, saved.radius, 0f);

        // Reopened, the stored zone is drawn and registered again with the system.
        GeoFenceActivity again = Robolectric.buildActivity(GeoFenceActivity.class, open).setup().get();
        idle(100);
        GoogleMap map2 = mapOf((MapFragment) again.getFragmentManager().findFragmentById(R.id.map));
        assertEquals("Home", map2.getMarkers().get(0).getTitle());
        assertEquals(100.0, map2.getCircles().get(0).getRadius(), 0.0);
        map2.performMapClick(new LatLng(13.1, 77.7)); // a new draft leaves the saved zone's geofence
        // The Home geofence keeps the saved centre and radius, not those of the new draft.
        Geofence home = geofence("Home");
        assertEquals(12.95, home.getLatitude(), 1e-9);
        assertEquals(100f, home.getRadius(), 0f);

        // Entering the zone: the geofence's PendingIntent starts the transition service.
        Notification notice = fire(GeofencingEvent.writeTransition(new Intent(), Geofence.GEOFENCE_TRANSITION_ENTER, List.of(home)));
        // The notice title names the transition and the zone, and its content intent opens
        // GeoFenceActivity with the same text in the NOTIFICATION MSG extra.
        assertEquals("Entering Home", notice.extras.getString(Notification.EXTRA_TITLE));
        Intent target = shadowOf(notice.contentIntent).getSavedIntent();
        assertEquals(GeoFenceActivity.class.getName(), target.getComponent().getClassName());
        assertEquals("Entering Home", target.getStringExtra("NOTIFICATION MSG"));
    }

    private Notification fire(Intent event) throws Exception {
        // Clearing started services first makes getNextStartedService below return the service
        // that this send starts.
        PendingIntent geofenceIntent = LocationServices.GeofencingApi.getPendingIntent("Home");
        shadowOf(app).clearStartedServices();
        geofenceIntent.send(app, 0, event);
        Intent started = shadowOf(app).getNextStartedService();
        // Robolectric only records the start, so the service is built and onHandleIntent is called
        // directly; the notice it posts is read as id 0.
        Robolectric.buildService(GeofenceTrasitionService.class, started).create().get().onHandleIntent(started);
        return phone.notification(0);
    }

    private static Geofence geofence(String id) {
        for (Geofence g : LocationServices.GeofencingApi.getGeofences()) {
            // Returns null when no registered geofence has the id.
            if (g.getRequestId().equals(id)) return g;
        }
        return null;
    }

    private void openFromDrawer(int item) {
        NavigationView drawer = main.findViewById(R.id.nav_view);
        drawer.getMenu().performIdentifierAction(item, 0);
        idle(100);
    }

    private void phoneAt(double lat, double lng) {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(lat);
        here.setLongitude(lng);
        here.setTime(System.currentTimeMillis());
        // Feeds the point to the shadow LocationManager, so the app's location lookups see this
        // position.
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(here);
    }

    private static GoogleMap mapOf(SupportMapFragment fragment) {
        // A one-element array lets the lambda hand the map out; idle(10) lets the callback run,
        // and without it null would be returned.
        GoogleMap[] map = new GoogleMap[1];
        fragment.getMapAsync(m -> map[0] = m);
        idle(10);
        return map[0];
    }

    /**
     * Same as above, for the platform MapFragment that GeoFenceActivity uses.
     */
    private static GoogleMap mapOf(MapFragment fragment) {
        GoogleMap[] map = new GoogleMap[1];
        fragment.getMapAsync(m -> map[0] = m);
        idle(10);
        return map[0];
    }

    @Test
    public void locateWithoutPermissionStillMovesTheMapAndShowsMyLocationOnceGranted() {
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        openFromDrawer(R.id.nav_manage);
        Fragment locate = main.getSupportFragmentManager().findFragmentById(R.id.your_placeholder);
        GoogleMap map = mapOf((SupportMapFragment) locate.getChildFragmentManager().findFragmentById(R.id.location_map));
        RecyclerView rows = main.findViewById(R.id.recycler_view);
        // Even without permission, tapping a row still places the tag's marker.
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals("Keys", map.getMarkers().get(0).getTitle());

        ShadowAlertDialog.getLatestAlertDialog().dismiss(); // the explanation, then the system's prompt
        idle(0);
        // Granting afterwards turns on the my-location layer of the same map.
        grantLastRequest(main);
        assertTrue(map.isMyLocationEnabled());
    }

    @Test
    public void zonesOpenWithoutPermissionAndShowMyLocationOnceGranted() {
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        GeoFenceActivity zones = Robolectric.buildActivity(GeoFenceActivity.class).setup().get();
        idle(100);
        GoogleMap map = mapOf((MapFragment) zones.getFragmentManager().findFragmentById(R.id.map));
        // The zone screen opens with my-location off and turns it on only once the grant arrives.
        assertFalse(map.isMyLocationEnabled());
        grantLastRequest(zones);
        assertTrue(map.isMyLocationEnabled());
    }

    @Test
    public void storedZoneIsRestoredWhenConnectedBeforeTheMapAndANewZoneIsRegisteredUnderItsName() {
        new TagStorage(app).addGeofence(new GeofenceZone("Office", 12.97, 77.59, 80f));
        ActivityController<GeoFenceActivity> controller = Robolectric.buildActivity(GeoFenceActivity.class).create();
        GeoFenceActivity zones = controller.get();
        // The test then checks that the stored zone is drawn and registered despite that order.
        zones.onConnected(null); // Play services connects before the map is handed over
        controller.start().resume().visible();
        idle(100);
        GoogleMap map = mapOf((MapFragment) zones.getFragmentManager().findFragmentById(R.id.map));
        assertEquals(1, map.getMarkers().size());
        assertEquals("Office", map.getMarkers().get(0).getTitle());
        assertEquals(80.0, map.getCircles().get(0).getRadius(), 0.0);
        assertEquals(12.97, geofence("Office").getLatitude(), 1e-9);

        map.performMapClick(new LatLng(12.99, 77.61));
        zones.findViewById(R.id.fab).performClick();
        AlertDialog name = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(name).getView()).setText("Cellar");
        name.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(10);
        // The new zone is registered under the typed name, Cellar, at the clicked point.
        assertEquals(12.99, geofence("Cellar").getLatitude(), 1e-9);
    }

    /** The user allows what the activity asked for last. */
    private void grantLastRequest(Activity activity) {
        // Grants in the shadow application first, so a permission check agrees with the result
        // passed to the activity.
        ShadowActivity.PermissionsRequest ask = shadowOf(activity).getLastRequestedPermission();
        shadowOf(app).grantPermissions(ask.requestedPermissions);
        activity.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
    }
}
