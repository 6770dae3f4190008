/*
 * Exercises the explore hub and the screens it opens under Robolectric: the tile hub, the paged
 * grid of places with its search and map options, around-me, favorites, good-to-know and
 * neighborhoods. A fresh DataManager is loaded before each test and kept in data, so tests can cut
 * custom place lists from the same content the screens read. The static helpers start activities
 * and drain the main looper, consume and check the next started intent, join grid cell names from
 * one page, and fetch a GoogleMap through its fragment. Grid tests wait for the pager adapter's
 * page count before reading pages, because the pages fill in after setup.
 */
package com.velnono;

import static com.velnono.TestSupport.waitFor;
import static com.velnono.core.model.ExploreType.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.*;
import android.widget.*;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.Marker;
import com.velnono.app.*;
import com.velnono.app.city_guide.*;
import com.velnono.app.city_guide.favorites.FavoritesFragment;
import com.velnono.app.city_guide.good_to_know.GoodToKnowActivity;
import com.velnono.app.city_guide.neighborhood.NeighborhoodActivity;
import com.velnono.core.db.FavoritesDatabaseHelper;
import com.velnono.core.helper.DataManager;
import com.velnono.core.model.*;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ExploreTest {
    /**
     * Reloaded before each test; custom lists below are built from its restaurant, sightseeing,
     * shopping and nightlife lists.
     */
    private DataManager data;

    @Before
    public void content() throws Exception {
        data = TestSupport.loadContent();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the lifecycle through setup, then drains the main looper so posted work has run before
     * the test reads views.
     */
    static <T extends Activity> T start(Class<T> cls, Intent intent) {
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        idle();
        return activity;
    }

    /**
     * Takes the next started intent off the activity's queue and fails unless it targets the given
     * class. Each call therefore consumes exactly one started activity.
     */
    static Intent next(Activity activity, Class<?> cls) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Starts the generic host activity; the fragment_name extra tells it which fragment class to
     * show.
     */
    static DummyFragmentActivity host(Class<?> fragment) {
        return start(DummyFragmentActivity.class, new Intent().putExtra("fragment_name", fragment.getName()));
    }

    /**
     * The type is passed as its int code. A null list leaves the grid to show the category's own
     * places, as the restaurant and nightlife tests do.
     */
    static ExploreGridActivity grid(ExploreType type, ArrayList<? extends ExploreObject> list) {
        return start(ExploreGridActivity.class, new Intent().putExtra("exploreType", type.getType())
                .putExtra(ExploreGridActivity.TITLE_CATEGORY, "Title").putExtra("customList", list));
    }

    /**
     * Reads a page's four cells in order and adds each visible cell's name followed by a comma. A
     * page with two places gives "A,B,", and hidden cells add nothing.
     */
    static String names(View page) {
        String names = "";
        for (int id : new int[]{R.id.explore_grid_cell_0, R.id.explore_grid_cell_1, R.id.explore_grid_cell_2, R.id.explore_grid_cell_3}) {
            View cell = page.findViewById(id);
            names += cell.getVisibility() == View.VISIBLE ? ((TextView) cell.findViewById(R.id.explore_grid_item_name)).getText() + "," : "";
        }
        return names;
    }

    /**
     * Waits until the adapter reports the expected page count. At four places a page, six places
     * give two pages.
     */
    static ViewPager pager(Activity activity, int pages) throws Exception {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewPager);
        waitFor(() -> pager.getAdapter().getCount() == pages);
        return pager;
    }

    static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * Does not idle before getMapAsync, so callers pass an activity that start has already idled.
     */
    static GoogleMap map(Activity activity) {
        GoogleMap[] map = new GoogleMap[1];
        ((MapFragment) activity.getFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        idle();
        return map[0];
    }

    /**
     * Sorted, so the comparison does not depend on the order in which markers were added.
     */
    static String titles(GoogleMap map) {
        return map.getMarkers().stream().map(Marker::getTitle).sorted().toList().toString();
    }

    /**
     * Opens the filter options dialog and checks that its first two rows read Search and Geoloc.
     * It then clicks row 0 to search or row 1 to open the map.
     */
    static void option(ExploreGridActivity grid, int row) {
        grid.findViewById(R.id.ms_general_pager_filter_open_image_view).performClick();
        idle();
        ViewGroup menu = (ViewGroup) grid.getSupportFragmentManager().findFragmentByTag("OptionMenuDialog").getView();
        assertEquals("Search Geoloc", ((TextView) menu.getChildAt(0)).getText() + " " + ((TextView) menu.getChildAt(1)).getText());
        menu.getChildAt(row).performClick();
        idle();
    }

    /**
     * Fills the latest dialog's search field and presses validate. An empty text clears the
     * search.
     */
    static void search(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.dialog_search_edit_text)).setText(text);
        dialog.findViewById(R.id.dialog_search_validate_image_view).performClick();
    }

    @Test
    public void hub() throws Exception {
        Activity hub = host(ExploreSectionAsFragment.class);
        ViewGroup tiles = (ViewGroup) hub.findViewById(R.id.explore_section_tiles);
        ImageView image = (ImageView) tiles.getChildAt(0).findViewById(R.id.explore_section_tile_image);
        waitFor(() -> image.getDrawable() != null);
        String titles = "", choices = "", opened = "";
        // One intent per tile, kept so their extras can be checked after the loop.
        Intent[] intents = new Intent[9];
        for (int i = 0; i < 9; i++) {
            titles += ((TextView) tiles.getChildAt(i).findViewById(R.id.explore_section_tile_title)).getText() + ",";
            tiles.getChildAt(i).performClick();
            if (i == 3 || i == 5) { // shopping: the second category; neighborhoods: the first
                // Shopping and neighborhoods first ask for a category in an alert dialog. Clicking
                // an item there is what starts the activity read below.
                var choice = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
                choices += String.join("/", choice.getItems()) + ",";
                choice.clickOnItem(i == 3 ? 1 : 0);
            }
            intents[i] = shadowOf(hub).getNextStartedActivity();
            // Strips the package and the word Activity from the class name and appends the
            // exploreType extra, or -1 when there is none. Each tile thus adds a token such as
            // ExploreGrid5.
            opened += intents[i].getComponent().getClassName().replaceAll(".*\\.|Activity", "") + intents[i].getIntExtra("exploreType", -1) + ",";
        }
        assertEquals("Our picks,Restaurants,Sightseeing,Shopping,Nightlife,Neighborhoods,Good to know,Favorites,Around me,", titles);
        assertEquals("Souks/Malls,Historic/Modern,", choices);
        assertEquals("ExploreGrid5,ExploreGrid0,ExploreGrid3,ExploreGrid2,ExploreGrid1,Neighborhood-1,GoodToKnow-1,DummyFragment-1,AroundMe-1,", opened);
        // The picks tile passes a custom list of three places. The nightlife tile passes no list
        // and lets the grid load its category.
        assertEquals(3, ((ArrayList<?>) intents[0].getSerializableExtra("customList")).size());
        assertEquals(1, intents[3].getIntExtra("shoppingCategoryId", -1));
        assertNull(intents[4].getSerializableExtra("customList"));
        assertEquals("nbcat01", intents[5].getStringExtra("neighborhoodId"));
        assertEquals(FavoritesFragment.class.getName(), intents[7].getStringExtra("fragment_name"));
    }

    @Test
    public void gridPagesAndTap() throws Exception {
        // Four restaurants plus two sights make six places, which fill one page of four and a
        // second page of two.
        ArrayList<ExploreObject> picks = new ArrayList<>(data.getRestaurants());
        picks.addAll(data.getSightseeing().subList(0, 2));
        ExploreGridActivity grid = grid(CUSTOM, picks);
        ViewPager pager = pager(grid, 2);
        assertEquals("Creek Grill,Spice Garden,Olive Tree,Desert Rose,", names(pager.getChildAt(0)));
        // On the first page only the right arrow shows; on the last page only the left arrow
        // shows.
        assertFalse(shown(grid, R.id.imageLeftArrow));
        assertTrue(shown(grid, R.id.imageRightArrow));
        pager.setCurrentItem(1);
        idle();
        assertEquals("Heritage Museum,Creek Abra Ride,", names(pager.getChildAt(1)));
        assertTrue(shown(grid, R.id.imageLeftArrow));
        assertFalse(shown(grid, R.id.imageRightArrow));

        // Cell 1 on the second page is the sixth place, the second sight, so its id and its type
        // travel in the detail intent.
        pager.getChildAt(1).findViewById(R.id.explore_grid_cell_1).performClick();
        Intent detail = next(grid, MsCityGuideDetailFragmentActivity.class);
        assertEquals("sight02", detail.getStringExtra("PARAM_ID"));
        assertEquals(SIGHTSEEING, detail.getSerializableExtra("PARAM_TYPE"));
    }

    @Test
    public void searchFiltersAndEmptySearchRestores() throws Exception {
        ExploreGridActivity grid = grid(RESTAURANT, null);
        ViewPager pager = pager(grid, 1); // four places: one page
        option(grid, 0);
        search("GRILL");
        // Matching ignores case, so GRILL keeps only Creek Grill, and the search bar then shows
        // the query.
        waitFor(() -> names(pager.getChildAt(0)).equals("Creek Grill,"));
        assertTrue(shown(grid, R.id.ms_general_page_search_layout));
        assertEquals("GRILL", ((TextView) grid.findViewById(R.id.ms_general_page_search_text_view)).getText());

        // Tapping the search bar reopens the search dialog. An empty query brings back all four
        // places and hides the bar.
        grid.findViewById(R.id.ms_general_page_search_layout).performClick();
        idle();
        search("");
        waitFor(() -> names(pager.getChildAt(0)).split(",").length == 4);
        assertFalse(shown(grid, R.id.ms_general_page_search_layout));

        // a page swiped to while a search still filters shows the places as they were until it is done
        ArrayList<ExploreObject> all = new ArrayList<>(data.getRestaurants());
        all.addAll(data.getSightseeing());
        all.addAll(data.getShopping());
        // The search starts, runs for half a second, and the page is swiped during that time. The
        // wait then expects the grid to settle on a single page holding only the match.
        ExploreGridActivity many = grid(CUSTOM, all);
        ViewPager pages = pager(many, 3);
        option(many, 0);
        search("GRILL");
        Thread.sleep(500);
        pages.setCurrentItem(1);
        waitFor(() -> pages.getAdapter().getCount() == 1 && names(pages.getChildAt(0)).equals("Creek Grill,"));
    }

    @Test
    public void categoryMap() throws Exception {
        ExploreGridActivity grid = grid(NIGHTLIFE, null);
        // The nightlife category fills one page with its four places.
        assertEquals("Sky Lounge,Jazz Cellar,Dune Club,Oasis Bar,", names(pager(grid, 1).getChildAt(0)));
        option(grid, 1);
        // The map option starts ExploreMapActivity; the test replays that intent into a real
        // activity to read its map.
        GoogleMap map = map(start(ExploreMapActivity.class, next(grid, ExploreMapActivity.class)));
        // Five markers: the four nightlife places plus the hotel.
        waitFor(() -> map.getMarkers().size() == 5);
        assertEquals("[Creekside Grand Hotel, Dune Club, Jazz Cellar, Oasis Bar, Sky Lounge]", titles(map));
    }

    @Test
    public void aroundMeWithin500m() throws Exception {
        // Granted before the activity starts, so the screen can receive the simulated location.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        GoogleMap map = map(start(AroundMeActivity.class, new Intent()));
        Location hotel = new Location(LocationManager.GPS_PROVIDER);
        hotel.setLatitude(25.243);
        hotel.setLongitude(55.332);
        // A fix at the hotel's coordinates. Markers appear only after it arrives.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class)).simulateLocation(hotel);
        waitFor(() -> map.getMarkers().size() > 0);
        // each category's fourth place is out of town
        assertEquals(12, map.getMarkers().size());
        // None of the out-of-town fourth places may appear among the marker titles.
        assertFalse(titles(map).matches(".*(Desert Rose|Oasis Bar|Desert Safari|Outlet Village).*"));
    }

    @Test
    public void favorites() throws Exception {
        // With an empty favorites table, the empty info is shown and the grid layout is hidden.
        Activity empty = host(FavoritesFragment.class);
        assertTrue(shown(empty, R.id.favorites_empty_info));
        assertFalse(shown(empty, R.id.favorites_layout));
        assertEquals("No favorites yet", ((TextView) empty.findViewById(R.id.title_text_view)).getText());

        FavoritesDatabaseHelper db = new FavoritesDatabaseHelper(RuntimeEnvironment.getApplication());
        for (ExploreObject place : data.getNightlife()) {
            db.addFavorite(place);
            // The clock moves on a millisecond between inserts, and the grid below lists the
            // nightlife places in the order they were added.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        }
        // A fifth favorite spills onto a second page, which is why the right arrow shows.
        db.addFavorite(data.getShopping().get(1));
        Activity favorites = host(FavoritesFragment.class);
        ViewPager pager = pager(favorites, 2);
        assertEquals("Sky Lounge,Jazz Cellar,Dune Club,Oasis Bar,", names(pager.getChildAt(0)));
        assertTrue(shown(favorites, R.id.imageRightArrow));
        // Cell 2 of the first page is the third nightlife place.
        pager.getChildAt(0).findViewById(R.id.explore_grid_cell_2).performClick();
        assertEquals("night03", next(favorites, MsCityGuideDetailFragmentActivity.class).getStringExtra("PARAM_ID"));
    }

    @Test
    public void goodToKnow() throws Exception {
        Activity goodToKnow = start(GoodToKnowActivity.class, new Intent());
        // the fragment's view takes its id
        ListView list = (ListView) goodToKnow.findViewById(R.id.good_to_know_list);
        // Two topics, each row a TextView. Tapping row 1 shows that topic's title and body.
        assertEquals(2, list.getChildCount());
        assertEquals("Currency", ((TextView) list.getChildAt(0)).getText());
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertEquals("Dress code", ((TextView) goodToKnow.findViewById(R.id.good_to_know_title)).getText());
        assertEquals("Cover shoulders and knees in the souks.", ((TextView) goodToKnow.findViewById(R.id.good_to_know_body)).getText());
    }

    @Test
    public void neighborhoods() throws Exception {
        GoogleMap map = map(start(NeighborhoodActivity.class, new Intent().putExtra("neighborhoodId", "nbcat01")));
        // The chosen neighborhood category puts its neighborhoods on the map next to the hotel;
        // titles are compared sorted.
        assertEquals("[Creekside, Creekside Grand Hotel, Old Town]", titles(map));
    }

    @Test
    public void matchingAndPageCounts() throws Exception {
        ExploreObject grill = data.getRestaurants().get(0);
        // contains counts null as a match and ignores case. It also matches text outside the name,
        // since Terrace is not in the name, but the address does not match.
        assertTrue(grill.contains(null) && grill.contains("creek GRILL") && grill.contains("Terrace"));
        assertFalse(grill.contains("pizza") || grill.contains("Creek Road"));

        // four places a page, rounded up
        ArrayList<ExploreObject> eight = new ArrayList<>(data.getRestaurants());
        // Eight places at four a page need exactly two pages.
        eight.addAll(data.getNightlife());
        pager(grid(CUSTOM, eight), 2);
    }
}
