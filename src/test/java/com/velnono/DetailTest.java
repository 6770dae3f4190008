/*
 * Drives the place detail screen and the map screen under Robolectric, checking the name, address,
 * image, favorite toggle, share text and map markers a place shows. Both tests first load content
 * through TestSupport. Each map check builds a MapActivity from an intent, idles the main looper
 * so its fragment is attached, then takes the GoogleMap from getMapAsync and reads the marker
 * titles.
 */
package com.velnono;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.Marker;
import com.velnono.app.city_guide.MsCityGuideDetailFragmentActivity;
import com.velnono.app.map.MapActivity;
import com.velnono.core.db.FavoritesDatabaseHelper;
import com.velnono.core.helper.Installation;
import com.velnono.core.model.ExploreType;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DetailTest {

    @Test
    public void detailShowsThePlaceAndItsFavoriteShareAndMapActions() throws Exception {
        TestSupport.loadContent();
        // The id and the ExploreType extra together choose which place the detail screen shows:
        // here the restaurant with id rest01.
        Intent intent = new Intent().putExtra("PARAM_ID", "rest01").putExtra("PARAM_TYPE", ExploreType.RESTAURANT);
        final Activity detail = Robolectric.buildActivity(MsCityGuideDetailFragmentActivity.class, intent).setup().get();
        assertEquals("Creek Grill", text(detail, R.id.detail_name));
        assertEquals("12 Creek Road", text(detail, R.id.detail_address));
        assertEquals("Creek Grill", detail.getTitle());
        // The image is set after setup, so the test waits for a drawable before checking which
        // sized image file the CMS served.
        TestSupport.waitFor(() -> ((ImageView) detail.findViewById(R.id.detail_image)).getDrawable() != null);
        assertTrue(TestSupport.cms().images().contains("img-rest01.224x112.c3f9.jpeg"));

        // Read before the clicks so the like-list checks below can look for this installation's
        // id.
        final String udid = Installation.id(detail);
        // The first click stores the place in the local favorites table and adds a like on the
        // CMS. The second click removes both, so the two clicks must stay in this order.
        detail.findViewById(R.id.detail_favorite).performClick();
        assertEquals("rest01", new FavoritesDatabaseHelper(detail).getAllFavorites().get(0).getId());
        TestSupport.waitFor(() -> TestSupport.cms().likes("rest01").contains(udid));
        detail.findViewById(R.id.detail_favorite).performClick();
        assertTrue(new FavoritesDatabaseHelper(detail).getAllFavorites().isEmpty());
        TestSupport.waitFor(() -> TestSupport.cms().likes("rest01").isEmpty());

        detail.findViewById(R.id.detail_share).performClick();
        // getNextStartedActivity takes the intent off the queue, so the map click below reads its
        // own intent and not the share intent.
        Intent share = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Creek Grill\nhttp://cms.venueguide.example/share/55a4f1c2e4b0hotel0001/restaurant/rest01?lang=en", share.getStringExtra(Intent.EXTRA_TEXT));

        detail.findViewById(R.id.detail_map).performClick();
        Intent map = shadowOf(detail).getNextStartedActivity();
        assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
        // The map intent from the detail screen shows the place as the first marker and the hotel
        // as the second.
        assertEquals(titles(map), List.of("Creek Grill", "Creekside Grand Hotel"));
    }

    @Test
    public void mapShowsAGivenPointOrTheHotel() throws Exception {
        TestSupport.loadContent();
        Intent point = new Intent().putExtra("latitude", "25.25").putExtra("longitude", "55.33")
                .putExtra("title", "Pick-up point").putExtra("address", "Gate 2");
        // Coordinates travel as strings. A given point yields its own marker, followed by the
        // hotel's marker.
        assertEquals(titles(point), List.of("Pick-up point", "Creekside Grand Hotel"));

        Intent none = new Intent();
        assertEquals(titles(none), List.of("Creekside Grand Hotel"));
        GoogleMap map = map(none);
        // With no point given, only the hotel marker appears, and the camera sits on it at zoom
        // 14.
        assertEquals(14f, map.getCameraPosition().zoom, 0f);
        assertEquals(25.2430, map.getCameraPosition().target.latitude, 1e-9);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Idles the main looper twice. The first idle lets setup's posted work run so the fragment
     * exists. The second lets the getMapAsync callback fill the one-element array; without it the
     * method would return null.
     */
    private static GoogleMap map(Intent intent) {
        Activity activity = Robolectric.buildActivity(MapActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        final GoogleMap[] map = new GoogleMap[1];
        ((MapFragment) activity.getFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        shadowOf(Looper.getMainLooper()).idle();
        return map[0];
    }

    /**
     * Keeps the order getMarkers returns, so the list comparisons in the tests depend on that
     * order.
     */
    private static List<String> titles(Intent intent) {
        List<String> titles = new ArrayList<>();
        for (Marker marker : map(intent).getMarkers()) {
            titles.add(marker.getTitle());
        }
        return titles;
    }
}
