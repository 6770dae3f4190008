/*
 * Sets up process-wide services once, when the application starts. It first stores itself as the
 * static instance. It then starts the Facebook SDK and registers a OneSignal handler that turns an
 * opened notification's data into a screen to launch. It also sets Calligraphy's default font,
 * prepares DataManager and DisplayUtil, and starts Crashlytics through Fabric before recording
 * that the app was opened. The notification handler runs later and relies on the instance stored
 * at the start of onCreate.
 */
package com.velnono;

import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.velnono.core.beacon.GFINotificationHandler;
import com.velnono.core.helper.DataManager;
import com.velnono.core.helper.DisplayUtil;
import com.velnono.core.helper.GFISharedPreferencesHelper;
import com.velnono.core.helper.notifications.ExtraBundle;
import com.onesignal.OneSignal;

import io.fabric.sdk.android.Fabric;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

public class GFIApplication extends Application {

    private static final String TAG = GFIApplication.class.getSimpleName();
    /**
     * Set in onCreate and returned by getInstance; it is null until onCreate has run.
     */
    private static GFIApplication sInstance;

    @Override
    public void onCreate() {
        super.onCreate();

        // Stored before any SDK setup so the notification handler below can reach the application
        // context through it.
        sInstance = this;

        FacebookSdk.sdkInitialize(this);
        AppEventsLogger.activateApp(this);

        OneSignal.startInit(this).setNotificationOpenedHandler(
                new OneSignal.NotificationOpenedHandler() {
                    @Override
                    public void notificationOpened(String message, JSONObject additionalData, boolean isActive) {
                    try {
                        // A payload without a non-null "type" is ignored. itemID and urlStr are
                        // optional and become null when they are missing or JSON null.
                        if (additionalData.has("type") && additionalData.get("type") != JSONObject.NULL)
                        {
                            String str = additionalData.getString("type");

                            Log.d(TAG,str.toUpperCase());

                            // The type is upper-cased before valueOf, so "poi" and "POI" map to
                            // the same constant; a name with no matching constant throws
                            // IllegalArgumentException, caught below.
                            ExtraBundle extraBundle = new ExtraBundle(ExtraBundle.ExtraBundleType.valueOf(str.toUpperCase()),
                                    additionalData.has("itemID") && additionalData.get("itemID") != JSONObject.NULL?additionalData.getString("itemID"):null ,
                                    additionalData.has("urlStr") && additionalData.get("urlStr") != JSONObject.NULL?additionalData.getString("urlStr"):null);

                            Intent intent = GFINotificationHandler.getContentIntent(GFIApplication.sInstance, extraBundle);

                            // The handler may return null, and then nothing opens. The activity is
                            // started from the application context rather than from an activity,
                            // which Android allows only with FLAG_ACTIVITY_NEW_TASK.
                            if(intent!=null) {
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                GFIApplication.sInstance.startActivity(intent);
                            }
                        }
                    } catch (JSONException | IllegalArgumentException e) {
                        // A malformed payload or an unknown type is only logged, and opening the
                        // notification then starts nothing.
                        Log.d(TAG, "notificationOpened: error - " + e);
                    }
                }
                }).init();

        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/GlobalRegular.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build()
        );

        DataManager.init(this);
        DisplayUtil.getInstance().initDisplay(this);

        // The core kit is disabled when BuildConfig.DISABLE_CRASHLYTICS is true. With the value
        // false, as in BuildConfig, crash reporting stays on.
        final Crashlytics crashlyticsKit = new Crashlytics.Builder()
                .core(new CrashlyticsCore.Builder().disabled(BuildConfig.DISABLE_CRASHLYTICS).build())
                .build();

        Fabric.with(this, crashlyticsKit);
        GFISharedPreferencesHelper.appOpened();

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Only logs the new language code; no resources or state change here.
        String language = newConfig.locale.getLanguage();
        Log.d(TAG, language);

    }

    /**
     * Returns null if called before onCreate has run.
     */
    public static GFIApplication getInstance() {
        return sInstance;
    }
}
