/*
 * Shows the splash screen, downloads fresh content from the API client's base URL, and then either
 * opens the home screen or plays a video intro with a button that opens it. The content is written
 * to a temporary file and then renamed to content_vi.json. A background task sets the locale,
 * loads DataManager, starts or stops the beacon service and collects the intro texts. On later
 * runs that task starts at once in onCreate and uses saved content while the download refreshes
 * it. On the first run it starts only after a successful download, which also clears the firstRun
 * flag. The video view, which exists only in video mode, follows the activity lifecycle and picks
 * its source through the TextureVideoView listener callbacks.
 */
package com.velnono.app;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.bumptech.glide.Glide;
import com.velnono.R;
import com.velnono.app.home.MenuHomeActivity;
import com.velnono.app.home.NewHomeActivity;
import com.velnono.core.helper.DataManager;
import com.velnono.core.helper.DisplayUtil;
import com.velnono.core.helper.GFISharedPreferencesHelper;
import com.velnono.core.helper.GFIStringUtil;
import com.velnono.core.helper.ImageUtil;
import com.velnono.core.net.GFIAPIClient;
import com.velnono.core.service.GFIBeaconService;
import com.velnono.core.widget.FontTextView;
import com.velnono.core.widget.TextureVideoView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class SplashActivity extends GFIActivity implements TextureVideoView.MediaPlayerListener
{
    /**
     * Set once in onCreate and read later, both by the background task on its worker thread and by
     * onPostExecute.
     */
    private boolean isVideoSplash = false;
    private TextureVideoView mVideoView;
    /**
     * Filled only in video mode, by doInBackground, and read by onPostExecute on the UI thread
     * after the task has finished.
     */
    private ArrayList<String> introTexts;
    private static final String PREFS_NAME = "gfiPrefs";
    private static final String PREFS_KEY_LANGUAGE = "language";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        TAG = this.getClass().getSimpleName();
        this.setContentView(R.layout.splash_activity_layout);
        // The app id resource is compared with a fixed marker value. A match selects video mode,
        // and any other id shows the static splash image.
        if(getString(R.string.gfi_app_id).equals("YOUR_VIDEO_SPLASH_APP_ID"))
        {
            isVideoSplash = true;
            Button button = (Button) findViewById(R.id.button);
            button.setText(GFIStringUtil.GFIgetString("introButtonText"));
            mVideoView = (TextureVideoView) findViewById(R.id.video);
            mVideoView.setListener(this);
        }
        else
        {
            ((ImageView)findViewById(R.id.root)).setImageResource(R.drawable.splash);
        }

        // The task is final so the download callback can start it. An AsyncTask can run only once,
        // and the two firstRun checks are complementary: onCreate starts it when the flag is
        // false, and the success callback starts it when the flag is true, then clears the flag.
        final AsyncTask<Void, Void, Void> splashBackgroundTask = new AsyncTask<Void, Void, Void>()
        {
            @Override
            protected Void doInBackground(Void... params)
            {
                // Reads the saved language before the data is loaded, so that data is loaded under
                // that locale, or under the device's when none is saved yet.
                String language = SplashActivity.this.getSharedPreferences(PREFS_NAME, MODE_PRIVATE).getString(PREFS_KEY_LANGUAGE, null);

                setLocale(language == null ? Locale.getDefault().getLanguage() : language);
                // DataManager is loaded before setCorrectLanguage runs, because that method reads
                // the app's language list from it.
                DataManager.getInstance(true);
                // The returned language is not used here; the call matters for the locale it may
                // switch to and for the language it saves.
                setCorrectLanguage();

                // The beacon service is started or stopped only on API 18 and up. Below that,
                // neither call is made.
                if(Build.VERSION.SDK_INT >= 18)
                {
                    Intent serviceStartIntent = new Intent(SplashActivity.this, GFIBeaconService.class);
                    if(DataManager.getInstance().getApp().getFlags().getBeaconsEnabled())
                    {
                        serviceStartIntent.putExtra("beacons", DataManager.getInstance().getBeacons());
                        startService(serviceStartIntent);
                    }
                    else
                    {
                        // An explicit stop when beacons are off ends a service that an earlier
                        // launch may have started.
                        stopService(serviceStartIntent);
                    }
                }

                if (isVideoSplash)
                {
                    //find all intro texts
                    introTexts = new ArrayList<String>();
                    // Keys are tried as introText1, introText2 and so on until the first empty
                    // string. For example, if introText1 and introText2 have text and introText3
                    // is empty, the list holds two entries, and any text after a gap is never
                    // reached.
                    int i = 1;
                    while (true)
                    {
                        String introText = GFIStringUtil.GFIgetString("introText" + i);
                        if(introText.isEmpty()) break;
                        introTexts.add(introText);
                        i++;
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid)
            {
                super.onPostExecute(aVoid);
                if (isVideoSplash)
                {
                    //load logo
                    String url = ImageUtil.urlForSize(DataManager.getInstance().getApp().getLogo(), 0, 0);
                    Glide.with(SplashActivity.this).load(url).into((ImageView) findViewById(R.id.imageLogo));

                    //load bg
                    url = ImageUtil.urlForSize(DataManager.getInstance().getApp().getSideMenuBackground(), DisplayUtil.getInstance().getScreenWidth(), DisplayUtil.getInstance().getScreenHeight());
                    Glide.with(SplashActivity.this).load(url).error(R.drawable.bg_side_menu).into((ImageView) findViewById(R.id.image_background));

                    //button
                    Button button = (Button) findViewById(R.id.button);
                    // The text is set again because the text set in onCreate was read before the
                    // locale and data were loaded.
                    button.setText(GFIStringUtil.GFIgetString("introButtonText"));
                    button.setVisibility(View.VISIBLE);

                    ViewFlipper viewFlipper = (ViewFlipper) findViewById(R.id.viewFlipper);
                    //populate flipper
                    for (String text : introTexts)
                    {
                        // Each intro text becomes one white, centred page of the flipper, in the
                        // order the texts were found.
                        TextView textView = new FontTextView(SplashActivity.this, "fonts/GlobalRegular.ttf");
                        textView.setTextColor(0xFFFFFFFF);
                        textView.setGravity(Gravity.CENTER);
                        textView.setText(text);
                        viewFlipper.addView(textView);
                    }

                    // Pages cross-fade: the incoming page fades in and the outgoing page fades
                    // out, each over 500 ms.
                    AlphaAnimation in = new AlphaAnimation(0.0f, 1.0f);
                    in.setDuration(500);
                    viewFlipper.setInAnimation(in);

                    AlphaAnimation out = new AlphaAnimation(1.0f, 0.0f);
                    out.setDuration(500);
                    viewFlipper.setOutAnimation(out);

                    button.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            startMainActivity();
                        }
                    });

                    View content = findViewById(R.id.content);
                    AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f);
                    fadeIn.setDuration(1000);
                    // setFillAfter keeps the content at full opacity once the one-second fade-in
                    // ends, instead of letting it jump back.
                    fadeIn.setFillAfter(true);
                    content.startAnimation(fadeIn);

                    // The texts keep cycling until the button's click calls startMainActivity.
                    viewFlipper.startFlipping();
                }
                else
                {
                    // The image splash has nothing to show after loading, so it moves on as soon
                    // as the task ends.
                    startMainActivity();
                }
            }
        };
        // After the first run, the task loads the saved content at once rather than waiting for
        // the download below.
        if(!GFISharedPreferencesHelper.getBoolean("firstRun", true)) splashBackgroundTask.execute();

        Log.e(TAG, "Finished downloading content. Url = " + GFIAPIClient.getInstance(this).getBaseUrl());

        Request request = new Request.Builder()
                .url(GFIAPIClient.getInstance(this).getBaseUrl())
                .build();

        OkHttpClient.Builder b = new OkHttpClient.Builder();
        // The connect and read timeouts are each one minute.
        b.connectTimeout(1, TimeUnit.MINUTES).readTimeout(1, TimeUnit.MINUTES);
        OkHttpClient client = b.build();

        client.newCall(request).enqueue(new Callback()
        {
            @Override
            public void onFailure(Call call, IOException e)
            {
                e.printStackTrace();
                // A first run has no saved content to load, so the splash says so and closes; the
                // next launch downloads again.
                if (GFISharedPreferencesHelper.getBoolean("firstRun", true))
                {
                    // OkHttp runs enqueue callbacks on a background thread, so the toast and
                    // finish are posted to the UI thread.
                    runOnUiThread(() -> {
                        Toast.makeText(SplashActivity.this, R.string.splash_download_failed, Toast.LENGTH_LONG).show();
                        finish();
                    });
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException
            {
                if (!response.isSuccessful()) {
                    // A non-success status skips the file write and is handled as a failure.
                    response.close();
                    // Calling onFailure directly means a failed first run shows the same toast and
                    // closes the splash, just as a network error would.
                    onFailure(call, new IOException("Unexpected code " + response));
                    return;
                }
                String str = response.body().string();
                // The content goes to a temporary name first, so content_vi.json is replaced only
                // after writeFile has returned.
                DataManager.writeFile(SplashActivity.this, "tmp_content_vi.json", str);
                DataManager.rename(SplashActivity.this, "tmp_content_vi.json", "content_vi.json");
                Log.e(TAG, "Finished downloading content");
                if(GFISharedPreferencesHelper.getBoolean("firstRun", true))
                {
                    // The flag is cleared only after a successful download, so a first run that
                    // fails stays a first run.
                    splashBackgroundTask.execute();
                    GFISharedPreferencesHelper.putBoolean("firstRun", false);
                }
            }
        });
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // mVideoView is null in image mode, so both play and pause are skipped there.
        if (mVideoView != null)
            mVideoView.play();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        if (mVideoView != null)
            mVideoView.pause();
    }

    @Override
    protected void onDestroy()
    {
        // The player is stopped fully before the superclass tears down the activity.
        if (mVideoView != null)
            mVideoView.fullStop();
        super.onDestroy();
    }

    /**
     * Opens the side-menu home screen when the app's side-menu flag is set, and NewHomeActivity
     * otherwise. Because of the null checks, missing data also falls back to NewHomeActivity. The
     * activity is started with its parent stack built through TaskStackBuilder, and the splash
     * finishes and fades out.
     */
    private void startMainActivity()
    {
        boolean menuActivated = false;
        if(DataManager.getInstance() != null && DataManager.getInstance().getApp() != null && DataManager.getInstance().getApp().getFlags() != null)
        {
            menuActivated = DataManager.getInstance().getApp().getFlags().getSideMenu();
        }
        Intent intent = null;
        if (menuActivated)
        {
            intent = new Intent(this, MenuHomeActivity.class);
        }
        else
        {
            intent = new Intent(this, NewHomeActivity.class);
        }
        TaskStackBuilder.create(this).addNextIntentWithParentStack(intent).startActivities();
        finish();
        overridePendingTransition(0, android.R.anim.fade_out);
    }

    /**
     * Returns the saved language or, if none is saved, the device language, replaced by "en" when
     * the app's languages don't include it. The result is saved, so later launches read it at the
     * start of the task. For example, device language "fr" with app languages "en" and "vi" sets
     * the locale to English and saves "en". The device language is not applied again here, because
     * the task already applied it before loading data.
     */
    private String setCorrectLanguage()
    {
        String language = this.getSharedPreferences(PREFS_NAME, MODE_PRIVATE).getString(PREFS_KEY_LANGUAGE, null);
        if (language != null)
        {
            setLocale(language);
        }
        else
        {
            language = Locale.getDefault().getLanguage();
        }

        boolean langFounded = false;
        // The loop keeps going after a match, so a language listed twice still gives the same
        // result.
        for (String lang : DataManager.getInstance().getApp().getLanguages())
        {
            if (lang.equals(language))
            {
                langFounded = true;
            }
        }
        if (!langFounded)
        {
            setLocale("en");
            language = "en";
        }

        SplashActivity.this.getSharedPreferences(PREFS_NAME, MODE_PRIVATE).edit().putString(PREFS_KEY_LANGUAGE, language).apply();

        return language;
    }

    /**
     * Sets both the JVM default locale and the base context's resource configuration, so strings
     * and formatting resolved afterwards use the chosen language. Layout direction follows the
     * locale from API 17 up.
     */
    private void setLocale(String lang)
    {
        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        Configuration config = getBaseContext().getResources().getConfiguration();

        if (Build.VERSION.SDK_INT >= 17)
        {
            config.setLayoutDirection(locale);
        }

        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
    }

    @Override
    public void OnPlayerInitialized()
    {
        // A video_hotel.mp4 in the app's files directory takes precedence. Otherwise a raw
        // resource named video_hotel is used, and when getIdentifier returns 0 because no such
        // resource exists, no source is set.
        File file = new File(getFilesDir().getAbsolutePath() + File.separator + "video_hotel.mp4");
        if(file.exists())
        {
            mVideoView.setDataSource(file.getAbsolutePath());
        }
        else
        {
            int defaultVideo = getResources().getIdentifier("video_hotel", "raw", getPackageName());

            if(defaultVideo != 0)
            {
                mVideoView.setDataSource(this, Uri.parse("android.resource://" + getPackageName() + "/" + defaultVideo));
            }
        }
    }

    @Override
    public void OnVideoPrepared()
    {
        // Playback starts as soon as the player reports that the source is ready.
        mVideoView.play();
    }

    @Override
    public void OnVideoEnd()
    {

    }

    @Override
    public void OnError()
    {

    }
}
