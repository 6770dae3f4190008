/*
 * Robolectric tests of the application's start-up and of how an opened push notification is
 * routed. The first test checks what the application class set up before the test body ran:
 * analytics, crash reporting, the default font, the open counter and screen metrics. It then loads
 * the saved content through TestSupport and reads the hotel back. The second test feeds push
 * payloads to OneSignal.handleNotificationOpened and checks which activity the application
 * started, if any.
 */
package com.velnono;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.crashlytics.android.Crashlytics;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.onesignal.OneSignal;
import com.velnono.app.WebViewActivity;
import com.velnono.app.city_guide.MsCityGuideDetailFragmentActivity;
import com.velnono.core.helper.DataManager;
import com.velnono.core.helper.DisplayUtil;
import com.velnono.core.helper.GFISharedPreferencesHelper;
import com.velnono.core.model.ExploreType;

import io.fabric.sdk.android.Fabric;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void applicationStartsWithItsServicesAndSavedContent() throws Exception {
        assertTrue(FacebookSdk.isInitialized());
        assertTrue(AppEventsLogger.isActivated());
        // Takes the last kit registered with Fabric, which this test expects to be the
        // crash-reporting kit.
        Crashlytics kit = (Crashlytics) Fabric.getKits().get(Fabric.getKits().size() - 1);
        assertFalse(kit.core.isDisabled());
        assertEquals("fonts/GlobalRegular.ttf", CalligraphyConfig.get().getFontPath());
        assertEquals(R.attr.fontPath, CalligraphyConfig.get().getAttrId());
        // 1 because Robolectric builds a fresh application with fresh preferences for each test,
        // so only this start has been counted.
        assertEquals(1, GFISharedPreferencesHelper.getTimeAppOpened());
        assertTrue(DisplayUtil.getInstance().getScreenWidth() > 0);

        TestSupport.loadContent();
        // init runs after loadContent so DataManager is built from the content that call provided.
        DataManager.init(RuntimeEnvironment.getApplication());
        assertEquals("Creekside Grand Hotel", DataManager.getInstance().getHotel().getName());
    }

    @Test
    public void openedPushOpensThePlaceOrThePage() throws Exception {
        TestSupport.loadContent();
        // A poi payload resolves itemID against the loaded content, so loadContent must come
        // first; sight02 opens the detail screen with the SIGHTSEEING type.
        OneSignal.handleNotificationOpened("Lunch", new JSONObject("{\"type\":\"poi\",\"itemID\":\"sight02\"}"), false);
        Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MsCityGuideDetailFragmentActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("sight02", detail.getStringExtra("PARAM_ID"));
        assertEquals(ExploreType.SIGHTSEEING, detail.getSerializableExtra("PARAM_TYPE"));
        // NEW_TASK is required because the activity is started from the application context, not
        // from an activity.
        assertTrue((detail.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        OneSignal.handleNotificationOpened("Spa", new JSONObject("{\"type\":\"url\",\"urlStr\":\"http://127.0.0.1/offer\"}"), true);
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://127.0.0.1/offer", page.getStringExtra("url"));

        // an unknown place, an unknown type, and a payload without a type, open nothing
        OneSignal.handleNotificationOpened("?", new JSONObject("{\"type\":\"poi\",\"itemID\":\"nothing\"}"), false);
        // A type with no route and a null type both end without starting an activity.
        OneSignal.handleNotificationOpened("?", new JSONObject("{\"type\":\"coupon\"}"), false);
        OneSignal.handleNotificationOpened("?", new JSONObject("{\"type\":null}"), false);
        // getNextStartedActivity consumes each intent it returns, so null here means none of the
        // three payloads started anything.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
