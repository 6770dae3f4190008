/*
 * Robolectric tests of the map screen. open() starts DummyFragmentActivity on
 * MapSectionAsFragment, fetches the Google map from its child CustomMapFragment, and keeps the
 * controller, activity and map in fields that every later step reads. Each test therefore opens
 * first, and opens again after loadWithout rewrites the content. click() idles the main looper so
 * posted work has run before the asserts, and shown() compares visible marker titles as sets.
 */
package com.velnono;

import static java.util.stream.Collectors.toSet;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.*;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.*;
import android.widget.ZoomButtonsController;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.*;
import com.velnono.app.*;
import com.velnono.app.city_guide.MsCityGuideDetailFragmentActivity;
import com.velnono.app.map.*;
import com.velnono.core.helper.DataManager;
import com.velnono.core.model.*;

import java.io.File;
import java.util.*;
import java.util.stream.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.osmdroid.tileprovider.MapTile;
import org.osmdroid.tileprovider.constants.OpenStreetMapTileProviderConstants;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.*;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MapSectionTest.ZoomButtons.class)
public class MapSectionTest {
    /** Robolectric's zoom buttons have no views; osmdroid's map updates them on each zoom. */
    @Implements(ZoomButtonsController.class)
    public static class ZoomButtons extends ShadowZoomButtonsController {
        /**
         * Empty bodies: osmdroid's zoom calls succeed, but the enabled state is never kept.
         */
        @Implementation protected void setZoomInEnabled(boolean b) {}
        @Implementation protected void setZoomOutEnabled(boolean b) {}
    }

    /**
     * Title of the only marker visible right after open(); the category expectations include it,
     * and the hotel button removes it.
     */
    private static final String HOTEL = "Creekside Grand Hotel";
    private ActivityController<DummyFragmentActivity> c;
    private DummyFragmentActivity a;
    /**
     * Set by the getMapAsync callback in findMap and read only after the idle() that follows the
     * request.
     */
    private GoogleMap map;

    @Before
    public void setUp() throws Exception {
        TestSupport.loadContent();
        // Granted so open() need not stop for a request; the location test denies it again before
        // opening.
        app().grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    private void open() {
        Intent intent = new Intent().putExtra("fragment_name", MapSectionAsFragment.class.getName())
                .putExtra("toolbar_activated", true);
        c = Robolectric.buildActivity(DummyFragmentActivity.class, intent).setup();
        a = c.get();
        idle();
        findMap();
    }

    /** Leaves the screen for another and comes back to it. */
    private void leaveAndComeBack() {
        // The full chain back to resume runs the stop and restart callbacks; the map is then
        // looked up again for later asserts.
        c.pause().stop().restart().start().resume();
        idle();
        findMap();
    }

    private void findMap() {
        // The map fragment is a child of the screen's fragment; in the offline test the activity's
        // own R.id.map holds OfflineMapFragment instead.
        Fragment f = a.getSupportFragmentManager().findFragmentById(android.R.id.content);
        ((CustomMapFragment) f.getChildFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map = m);
        idle();
    }

    private static ShadowApplication app() { return shadowOf(RuntimeEnvironment.getApplication()); }

    private static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    /** Reloads the content without these keys. */
    private static void loadWithout(String... keys) throws Exception {
        String json = TestSupport.served("build.json");
        // Quoting the key matches whole JSON strings: "metro" becomes "xmetro", so the app no
        // longer finds it; a string value equal to a key is renamed too.
        for (String k : keys) json = json.replace("\"" + k + "\"", "\"x" + k + "\"");
        DataManager.writeFile(RuntimeEnvironment.getApplication(), DataManager.CONTENT_FILE, json);
        // Reloads from the rewritten file, as loadContent does, before the next open().
        DataManager.getInstance(true);
    }

    private void click(int id) {
        a.findViewById(id).performClick();
        idle();
    }

    private Set<String> shown() {
        return map.getMarkers().stream().filter(Marker::isVisible).map(Marker::getTitle).collect(toSet());
    }

    private static Set<String> names(List<? extends ExploreObject> objects, String... more) {
        return Stream.concat(objects.stream().map(ExploreObject::getName), Stream.of(more)).collect(toSet());
    }

    private Marker marker(String title) {
        return map.getMarkers().stream().filter(m -> m.getTitle().equals(title)).findFirst().get();
    }

    @Test
    public void opensOnTheHotelUnderTheMapName() throws Exception {
        open();
        // The title comes from the content's homeMapButton; without that key it falls back to Map.
        assertEquals("City map", a.getTitle());
        assertEquals(Set.of(HOTEL), shown());
        assertEquals(new LatLng(25.243, 55.332), map.getCameraPosition().target);
        assertEquals(12f, map.getCameraPosition().zoom, 0);

        loadWithout("homeMapButton");
        open();
        assertEquals("Map", a.getTitle());
    }

    @Test
    public void eachFilterShowsAndHidesItsMarkers() {
        open();
        click(R.id.filter_map_filter_button);
        assertEquals(View.VISIBLE, a.findViewById(R.id.filter_map_filters).getVisibility());
        DataManager dm = DataManager.getInstance();
        // The first five buttons pair by index with the five lists; the sixth, the hotel button,
        // has no list and is tried last.
        int[] ids = {R.id.map_filter_sightseeing_button, R.id.map_filter_neighborhood_button, R.id.map_filter_shopping_button,
                R.id.map_filter_restaurants_button, R.id.map_filter_nightlife_button, R.id.filter_map_filter_hotel_button};
        List<List<? extends ExploreObject>> lists = List.of(dm.getSightseeing(), dm.getNeighborhoods(), dm.getShopping(),
                dm.getRestaurants(), dm.getNightlife());
        // Each pass turns one category on then off, so the next pass starts from the hotel alone;
        // an active button shows at alpha 1, an inactive one at 0.3.
        for (int i = 0; i < 5; i++) {
            View box = a.findViewById(ids[i]);
            click(ids[i]);
            assertEquals(names(lists.get(i), HOTEL), shown());
            assertEquals(1f, box.getAlpha(), 0);
            click(ids[i]);
            assertEquals(Set.of(HOTEL), shown());
            assertEquals(0.3f, box.getAlpha(), 0);
        }
        // With every category off, hiding the hotel leaves no visible marker at all.
        click(ids[5]);
        assertEquals(Set.of(), shown());
        assertEquals(0.3f, a.findViewById(ids[5]).getAlpha(), 0);
    }

    @Test
    public void locationButtonAsksThenCentresOnTheHost() {
        // Denied first, so open() asks, and the location button must ask again with a new request.
        app().denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        open();
        var asked = shadowOf(a).getLastRequestedPermission();
        click(R.id.filter_map_location_button);
        var again = shadowOf(a).getLastRequestedPermission();
        assertNotSame(asked, again);
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, again.requestedPermissions[0]);

        app().grantPermissions(again.requestedPermissions);
        // The two zeros are PackageManager.PERMISSION_GRANTED results, passed to the activity
        // directly.
        a.onRequestPermissionsResult(again.requestCode, again.requestedPermissions, new int[]{0, 0});
        click(R.id.filter_map_location_button);
        assertEquals("Your location is not known yet", ShadowToast.getTextOfLatestToast());

        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(25.25);
        here.setLongitude(55.3);
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class)).simulateLocation(here);
        idle();
        click(R.id.filter_map_location_button);
        assertEquals(new LatLng(25.25, 55.3), map.getCameraPosition().target);
    }

    @Test
    public void metroAndBusOpenTheirDocumentsOrAreHidden() throws Exception {
        open();
        int[] ids = {R.id.filter_map_metro_button, R.id.filter_map_bus_button};
        // Index 0 is metro and 1 is bus; each must start a VIEW intent for its PDF under the
        // server's /files/ path.
        for (int i = 0; i < 2; i++) {
            click(ids[i]);
            Intent view = shadowOf(a).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(TestSupport.cms().host() + "/files/" + (i == 0 ? "metro" : "bus") + ".pdf", view.getDataString());
            assertEquals("application/pdf", view.getType());
        }
        loadWithout("metro", "bus");
        open();
        for (int id : ids) assertEquals(View.GONE, a.findViewById(id).getVisibility());
    }

    @Test
    public void infoWindowOpensThePlace() {
        open();
        click(R.id.map_filter_restaurants_button);
        map.clickInfoWindow(marker("Creek Grill"));
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(MsCityGuideDetailFragmentActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("rest01", detail.getStringExtra("PARAM_ID"));
        assertEquals(ExploreType.RESTAURANT, detail.getSerializableExtra("PARAM_TYPE"));
        // After coming back the restaurants filter still holds, and the hotel marker's info window
        // starts no activity.
        leaveAndComeBack();
        assertEquals(names(DataManager.getInstance().getRestaurants(), HOTEL), shown());
        map.clickInfoWindow(marker(HOTEL));
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void offlineMapDownloadsTilesAndGoesBack() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File archive = new File(OpenStreetMapTileProviderConstants.OSMDROID_PATH, "dubai.zip");
        // Removing an archive left by an earlier run makes the download prompt appear.
        archive.delete();
        open();
        click(R.id.filter_map_filter_button);
        click(R.id.map_filter_restaurants_button);
        click(R.id.filter_map_offline_button);
        OfflineMapFragment o = (OfflineMapFragment) a.getSupportFragmentManager().findFragmentById(R.id.map);
        assertTrue(o.getMapView().isShown());
        ItemizedIconOverlay<OverlayItem> ov = o.getMapOverlay();
        // Five items: the hotel plus the restaurants, as hiding the hotel below leaves four.
        assertEquals(5, ov.size());
        leaveAndComeBack();
        assertEquals(5, ov.size());
        click(R.id.filter_map_filter_hotel_button);
        assertEquals(4, ov.size());

        MapView mv = o.getMapView();
        // One draw into a bitmap of the view's size comes before toPixels, so the projection
        // matches the drawn map.
        mv.draw(new Canvas(Bitmap.createBitmap(mv.getWidth(), mv.getHeight(), Bitmap.Config.ARGB_8888)));
        OverlayItem rose = IntStream.range(0, 4).mapToObj(ov::getItem).filter(i -> i.getTitle().equals("Desert Rose")).findFirst().get();
        Point p = mv.getProjection().toPixels(rose.getPoint(), null);
        // A tap a few pixels above the item's point, sent to the overlays, must open rest04.
        mv.getOverlayManager().onSingleTapConfirmed(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, p.x, p.y - 8, 0), mv);
        assertEquals("rest04", shadowOf(a).getNextStartedActivity().getStringExtra("PARAM_ID"));

        View prompt = a.findViewById(R.id.offline_map_prompt);
        assertEquals(View.VISIBLE, prompt.getVisibility());
        click(R.id.offline_map_download_button);
        // The download finishes asynchronously; waitFor idles the looper until the archive exists
        // and the tile provider yields this tile.
        TestSupport.waitFor(() -> archive.exists() && o.getMapView().getTileProvider().getMapTile(new MapTile(12, 2677, 1751)) != null);
        assertEquals(View.GONE, prompt.getVisibility());

        // Leaving offline empties R.id.map, and the Google map shows the restaurants only, since
        // the hotel was hidden in the offline view.
        click(R.id.filter_map_offline_button);
        assertNull(a.getSupportFragmentManager().findFragmentById(R.id.map));
        assertEquals(names(DataManager.getInstance().getRestaurants()), shown());

        archive.delete();
        click(R.id.filter_map_offline_button);
        prompt = a.findViewById(R.id.offline_map_prompt);
        // No idle after this click, so the cancel lands while the download is starting; after a
        // pause no archive may remain.
        a.findViewById(R.id.offline_map_download_button).performClick();
        click(R.id.offline_map_cancel_button);
        assertEquals(View.GONE, prompt.getVisibility());
        Thread.sleep(300);
        idle();
        assertFalse(archive.exists());
    }
}
