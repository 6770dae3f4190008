/*
 * Covers app start and the two home screens: the splash's first download and later loads, the
 * language fallback, the video splash, both home menus, the language drawer, content reload on
 * resume and the Bluetooth prompt. The splash is driven by building SplashActivity and waiting for
 * the activity it starts. The menu helper finds a row by its text and returns the intent that row
 * started. Tests share state through the saved content file, the gfiPrefs shared preferences and
 * the DataManager singleton. The After method restores English as the default locale because
 * several tests change it.
 */
package com.velnono;

import static com.velnono.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.velnono.app.DummyFragmentActivity;
import com.velnono.app.SplashActivity;
import com.velnono.app.WebViewActivity;
import com.velnono.app.home.MenuHomeActivity;
import com.velnono.app.home.NewHomeActivity;
import com.velnono.core.dialog.BluetoothDialog;
import com.velnono.core.helper.DataManager;
import com.velnono.core.helper.GFISharedPreferencesHelper;
import com.velnono.core.service.GFIBeaconService;
import com.velnono.core.widget.TextureVideoView;

import java.io.File;
import java.time.Duration;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * The Robolectric application, used for files, string resources, preferences and started
     * services.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void english() {
        // Locale.setDefault is process-wide, so without this a French or German default would
        // carry into later tests.
        Locale.setDefault(Locale.ENGLISH);
    }

    /** Launches the splash as the launcher does and answers the screen it opens. */
    private Intent launchSplash() throws Exception {
        TestSupport.cms();
        final Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // peek leaves the intent queued, so the get below returns that same intent.
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        return shadowOf(splash).getNextStartedActivity();
    }

    private String language() {
        // The language the app stored; null means none has been chosen yet.
        return app.getSharedPreferences("gfiPrefs", Context.MODE_PRIVATE).getString("language", null);
    }

    @Test
    public void firstLaunchDownloadsTheContentInTheDeviceLanguageAndOpensTheHome() throws Exception {
        // a download that fails says so and closes the splash; the next launch downloads again
        TestSupport.cms().failBuild(true);
        // Built while the CMS fails the build request; the wait lasts until the splash finishes
        // itself.
        Activity failed = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor(failed::isFinishing);
        // Failure is switched off again so that the next launch can succeed.
        TestSupport.cms().failBuild(false);
        assertEquals(app.getString(R.string.splash_download_failed), ShadowToast.getTextOfLatestToast());
        // The default passed is true, so this also holds if the key was never written.
        assertTrue(GFISharedPreferencesHelper.getBoolean("firstRun", true));

        // French is the device language for this launch, so the content is requested and stored in
        // French.
        Locale.setDefault(Locale.FRENCH);
        Intent home = launchSplash();
        assertEquals(NewHomeActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(new File(app.getFilesDir(), DataManager.CONTENT_FILE).exists());
        assertEquals("fr", language());
        assertEquals("Grill de la Crique", DataManager.getInstance().getRestaurants().get(0).getName());
        // The beacon service is started with the beacons from the content, two here.
        Intent beacons = shadowOf(app).getNextStartedService();
        assertEquals(GFIBeaconService.class.getName(), beacons.getComponent().getClassName());
        assertEquals(2, ((java.util.ArrayList<?>) beacons.getSerializableExtra("beacons")).size());
        // firstRun turns false only after a successful download.
        assertFalse(GFISharedPreferencesHelper.getBoolean("firstRun", true));

        // a later launch loads the saved file at once, even with the CMS content changed
        DataManager.writeFile(app, DataManager.CONTENT_FILE, TestSupport.served("build.json").replace("\"sideMenu\": false", "\"sideMenu\": true"));
        // The saved file now says sideMenu true, so the splash opening MenuHomeActivity instead of
        // NewHomeActivity shows that the file was read.
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        assertEquals(MenuHomeActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aDeviceLanguageThatTheAppLacksGivesEnglish() throws Exception {
        // German is not among the content languages, so the stored language falls back to en and
        // the names come in English.
        Locale.setDefault(Locale.GERMAN);
        launchSplash();
        assertEquals("en", language());
        assertEquals("Creek Grill", DataManager.getInstance().getRestaurants().get(0).getName());
    }

    @Test
    @Config(qualifiers = "mcc999")
    public void videoSplashPlaysItsVideoAndRotatesTheIntroTexts() throws Exception {
        // firstRun is set to false so the splash treats the content as already downloaded.
        TestSupport.loadContent();
        GFISharedPreferencesHelper.putBoolean("firstRun", false);
        File video = new File(app.getFilesDir(), "video_hotel.mp4");
        // The file's contents do not matter, because the shadow player is told what that path
        // holds: 1000 ms long and prepared with no delay.
        DataManager.writeFile(app, video.getName(), "video");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(1000, 0));

        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity splash = controller.get();
        TextureVideoView videoView = (TextureVideoView) splash.findViewById(R.id.video);
        // No real surface exists under Robolectric, so the test calls the listener itself to let
        // the view create its player.
        videoView.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 100, 100);
        final ViewFlipper flipper = (ViewFlipper) splash.findViewById(R.id.viewFlipper);
        // Two intro texts, with the flipper cycling between them.
        waitFor(() -> flipper.getChildCount() == 2);
        assertEquals("Welcome", ((TextView) flipper.getChildAt(0)).getText().toString());
        assertTrue(flipper.isFlipping());
        // The player is private to the view, so getPlayer reaches it by reflection to check its
        // data source and that it is playing.
        ShadowMediaPlayer player = ShadowMediaPlayer.class.cast(Shadow.extract(getPlayer(videoView)));
        assertEquals(DataSource.toDataSource(video.getAbsolutePath()), player.getDataSource());
        assertTrue(getPlayer(videoView).isPlaying());

        TextView button = (TextView) splash.findViewById(R.id.button);
        assertEquals("Enter", button.getText().toString());
        button.performClick();
        assertEquals(NewHomeActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // Runs the rest of the lifecycle so the activity is torn down at the end of the test.
        controller.pause().stop().destroy();
    }

    /**
     * Loads content, builds the classic home and waits for the background image to be set on the
     * root view.
     */
    private NewHomeActivity home() throws Exception {
        TestSupport.loadContent();
        NewHomeActivity home = Robolectric.buildActivity(NewHomeActivity.class).setup().get();
        waitFor(() -> ((ImageView) home.findViewById(R.id.root)).getDrawable() != null);
        return home;
    }

    /** Taps the menu row of that title and answers what it started. */
    private static Intent tap(Activity activity, ListView menu, String title) {
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            TextView row = (TextView) menu.getAdapter().getView(i, null, menu);
            if (row.getText().toString().equals(title)) {
                row.performClick();
                return shadowOf(activity).getNextStartedActivity();
            }
        }
        throw new AssertionError("no row " + title);
    }

    @Test
    public void homeMenuOpensEachSection() throws Exception {
        NewHomeActivity home = home();
        // the background came from the stand-in at the size that the home asks for: 0.7 of the screen
        assertTrue(TestSupport.cms().images().contains("img-blur.224x329.jpeg"));
        ListView menu = (ListView) home.findViewById(R.id.menu_items);
        // Six rows: the five sections checked below plus the booking link.
        assertEquals(6, menu.getAdapter().getCount());
        String[][] sections = {{"The hotel", "HotelSectionAsFragment"}, {"Services", "HotelSectionAsFragment"}, {"Explore", "ExploreSectionAsFragment"},
                {"Map", "MapSectionAsFragment"}, {"Magazine", "MagazineSectionAsFragment"}};
        for (String[] section : sections) {
            Intent intent = tap(home, menu, section[0]);
            assertEquals(DummyFragmentActivity.class.getName(), intent.getComponent().getClassName());
            // Each section row opens the host activity with its fragment class named in
            // fragment_name.
            assertTrue(intent.getStringExtra("fragment_name").endsWith("." + section[1]));
        }
        // Services is the hotel section flagged as the secondary one
        DummyFragmentActivity services = Robolectric.buildActivity(DummyFragmentActivity.class, tap(home, menu, "Services")).setup().get();
        // Idled so the fragment is attached and its arguments can be read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(services.getSupportFragmentManager().getFragments().get(0).getArguments().getBoolean("secondaryHotelSection"));
        Intent booking = tap(home, menu, "Book a room");
        assertEquals(WebViewActivity.class.getName(), booking.getComponent().getClassName());
        // The booking row opens a web view on a page under the CMS host.
        assertEquals(TestSupport.cms().host() + "/files/booking.html", booking.getStringExtra("url"));
    }

    @Test
    public void sideMenuHomeHasTheGetStartedSlot() throws Exception {
        // a first launch has saved the build content alone; the side-menu home downloads the today and strings content
        DataManager.writeFile(app, DataManager.CONTENT_FILE, TestSupport.served("build.json").replace("\"sideMenu\": false", "\"sideMenu\": true"));
        // getInstance(true) reloads the singleton from the file just written, so the home sees
        // sideMenu set.
        DataManager.getInstance(true);
        MenuHomeActivity home = Robolectric.buildActivity(MenuHomeActivity.class).setup().get();
        // Waits for the home's own downloads: two today items and the strings.
        waitFor(() -> DataManager.getInstance().getTodayItems().size() == 2 && DataManager.getInstance().getStrings() != null);
        // Another second of clock time passes before the drawer and the menu are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ListView menu = (ListView) home.findViewById(R.id.menu_items);
        assertTrue(((DrawerLayout) home.findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.START));
        // Seven rows, one more than the classic home: the Get started slot.
        assertEquals(7, menu.getAdapter().getCount());
        Activity magazine = Robolectric.buildActivity(DummyFragmentActivity.class, tap(home, menu, "Magazine")).setup().get();
        // Reuses HotelTest.root to idle and reach the window's view tree.
        assertEquals(2, HotelTest.root(magazine).<android.view.ViewGroup>findViewById(R.id.magazine_items).getChildCount());
        // Here the secondary flag travels in the fragment_args bundle of the intent itself.
        assertTrue(tap(home, menu, "Services").getBundleExtra("fragment_args").getBoolean("secondaryHotelSection"));
        Intent intent = tap(home, menu, "Get started");
        assertTrue(intent.getStringExtra("fragment_name").endsWith(".GetStartedMenuFragment"));
        DummyFragmentActivity getStarted = Robolectric.buildActivity(DummyFragmentActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Get started", getStarted.getTitle().toString());
        // The fragment's view is a single TextView holding the get-started text.
        assertTrue(((TextView) getStarted.getSupportFragmentManager().getFragments().get(0).getView())
                .getText().toString().startsWith("Explore the city from the menu"));
    }

    @Test
    public void languageDrawerSwitchesTheContentLanguage() throws Exception {
        NewHomeActivity home = home();
        DrawerLayout drawer = (DrawerLayout) home.findViewById(R.id.drawer_layout);
        home.findViewById(R.id.flag_image).performClick();
        // Fifty frames of 20 ms make one second of animation, with computeScroll called after each
        // frame so the drawer moves.
        for (int frame = 0; frame < 50; frame++) {
            // the drawer slides as frames are drawn
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            drawer.computeScroll();
        }
        assertTrue(drawer.isDrawerOpen(GravityCompat.END));
        ListView languages = (ListView) home.findViewById(R.id.list_language_menu);
        assertEquals(2, languages.getAdapter().getCount());

        // the current language does nothing
        languages.performItemClick(null, 0, 0);
        assertNull(language());
        // Row 1 switches to French: the stored language, the reloaded content and the default
        // locale all change.
        languages.performItemClick(null, 1, 1);
        waitFor(() -> "fr".equals(language()) && "Grill de la Crique".equals(DataManager.getInstance().getRestaurants().get(0).getName()));
        assertEquals("fr", Locale.getDefault().getLanguage());
    }

    @Test
    public void resumeReloadsTheContentFromTheCms() throws Exception {
        TestSupport.loadContent();
        // An empty today file plus a reset bring the count to zero, so reaching two items shows
        // that the resumed home fetched them again.
        DataManager.writeFile(app, DataManager.TODAY_FILE, "{\"items\": []}");
        DataManager.getInstance().resetTodayData();
        Robolectric.buildActivity(NewHomeActivity.class).setup();
        waitFor(() -> DataManager.getInstance().getTodayItems().size() == 2);
    }

    @Test
    public void bluetoothOffAsksToTurnItOn() throws Exception {
        // Bluetooth is off before the home starts, so the home shows the dialog and counts one
        // showing in the preferences.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        NewHomeActivity home = home();
        BluetoothDialog dialog = (BluetoothDialog) home.getFragmentManager().findFragmentByTag("BluetoothDialog");
        assertNotNull(dialog);
        assertEquals(1, GFISharedPreferencesHelper.getInt(GFISharedPreferencesHelper.BLUETOOTH_POPUP_COUNT, 0));
        ((android.app.AlertDialog) dialog.getDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button asks the system to enable Bluetooth.
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(home).getNextStartedActivity().getAction());
    }

    /**
     * Reads the private mMediaPlayer field by reflection, so renaming that field breaks this
     * helper.
     */
    private static android.media.MediaPlayer getPlayer(TextureVideoView view) throws Exception {
        java.lang.reflect.Field field = TextureVideoView.class.getDeclaredField("mMediaPlayer");
        field.setAccessible(true);
        return (android.media.MediaPlayer) field.get(view);
    }
}
