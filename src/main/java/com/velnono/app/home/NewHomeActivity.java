/*
 * Runs the home screen: it loads the blurred background and logo images, then builds the home
 * menu. A tap on a menu entry becomes a fragment class name and arguments, which are handed to
 * DummyFragmentActivity; type 0 instead opens a web view directly. When the app has more than one
 * language, a flag icon opens an end-side drawer listing them. Choosing a language saves it in
 * preferences, applies the locale, resets cached data on a background task and recreates the
 * activity. The preference file, the language key and the process default Locale are shared state
 * between setCorrectLanguage and changeLanguage. On creation the activity may offer to turn on
 * Bluetooth, and on every resume it asks DataManager to reload its content.
 */
package com.velnono.app.home;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.bumptech.glide.Glide;
import com.velnono.R;
import com.velnono.app.DummyFragmentActivity;
import com.velnono.app.GFIFragmentActivity;
import com.velnono.app.GetStartedMenuFragment;
import com.velnono.app.WebViewActivity;
import com.velnono.app.city_guide.ExploreSectionAsFragment;
import com.velnono.app.hotel.HotelSectionAsFragment;
import com.velnono.app.magazine.MagazineSectionAsFragment;
import com.velnono.app.map.MapSectionAsFragment;
import com.velnono.core.dialog.BluetoothDialog;
import com.velnono.core.helper.DataManager;
import com.velnono.core.helper.ImageUtil;

import java.io.IOException;
import java.util.Locale;

import net.minidev.json.parser.ParseException;

import org.json.JSONException;

/**
 * Activity that hosts the home menu and a drawer containing the list of
 * languages available to change the app content.
 */
public class NewHomeActivity extends GFIFragmentActivity {

    private static final String TAG = NewHomeActivity.class.getSimpleName();

    //Essential default Preferences for the App
    private static final String PREFS_NAME = "gfiPrefs";
    /**
     * Key under which changeLanguage stores the chosen language code and setCorrectLanguage reads
     * it back after recreate.
     */
    private static final String PREFS_KEY_LANGUAGE = "language";

    private DrawerLayout mDrawerLayout;

    /**
     * Built only when the app has more than one language. changeLanguage reads it and is reached
     * only from the language list's click listener, which is also set only in that branch.
     */
    private MenuLanguageAdapter mLanguageAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_activity);

        String urlToLoad = ImageUtil.urlForSize(DataManager.getInstance().getApp().getBackgroundBlur());
        Glide.with(this).load(urlToLoad).into((ImageView) findViewById(R.id.root));

        urlToLoad = ImageUtil.urlForSize(DataManager.getInstance().getApp().getLogo(), 0, 0);
        Glide.with(this).load(urlToLoad).into((ImageView) findViewById(R.id.logo));

        // The drawer on the END side holds the language list, and its shadow.
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The shadow is set whether or not the drawer ends up locked below.
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.END);

        //If there is more than one language the flag is activated.
        if (DataManager.getInstance().getApp().getLanguages().size() > 1) {

            // Only in this branch is setCorrectLanguage called, so the saved or fallback locale is
            // applied only when several languages exist.
            final ListView listLanguageMenu = (ListView) findViewById(R.id.list_language_menu);
            mLanguageAdapter = new MenuLanguageAdapter(this);
            listLanguageMenu.setAdapter(mLanguageAdapter);

            listLanguageMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // If the user chooses one language.
                    mDrawerLayout.closeDrawers();
                    changeLanguage(position);
                }
            });

            ImageView flagImageView = (ImageView) findViewById(R.id.flag_image);
            flagImageView.setVisibility(View.VISIBLE);
            // setCorrectLanguage both applies the locale and returns the code used for the flag.
            // For example, a saved "fr" yields the "fr" flag for this app id.
            flagImageView.setImageResource(MenuLanguageAdapter.languageStringToResource(getString(R.string.gfi_app_id), setCorrectLanguage()));

            flagImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDrawerLayout.openDrawer(GravityCompat.END);
                }
            });

        } else {
            // With a single language there is nothing to choose, so the end drawer cannot be
            // swiped open.
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, GravityCompat.END);
        }

        ListView menuListView = (ListView) findViewById(R.id.menu_items);
        DataManager.getInstance().getApp().getFrontPage().ignoreGetStartedSlot();

        //Creates the Home Menu that is displayed on this Activity.
        MenuHomeAdapter adapter = new MenuHomeAdapter(this);
        menuListView.setAdapter(adapter);
        adapter.addOnItemClickListener(new MenuHomeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int type) {

                // Returns null for type 0, which has already started its own activity, and for
                // unknown types, so nothing further is launched for them.
                Fragment fragmentAsContent = lookForFragment(type);
                // If the content exists it shows the Activity with the correct Fragment
                // (Mostly the Activity really hosts the Fragment)
                if (fragmentAsContent != null) {
                    Intent launchIntent = new Intent(NewHomeActivity.this, DummyFragmentActivity.class);
                    launchIntent.putExtra("toolbar_activated", true);
                    // The class name and the arguments set in lookForFragment (type 3) are passed
                    // on, and DummyFragmentActivity creates its own instance from them.
                    launchIntent.putExtra("fragment_name", fragmentAsContent.getClass().getName());
                    // Null for every type except 3, the only case that sets arguments.
                    launchIntent.putExtra("fragment_args", fragmentAsContent.getArguments());
                    startActivity(launchIntent);
                }
            }
        });

        // Starts with the language drawer shut, including after a recreate triggered by a language
        // change.
        mDrawerLayout.closeDrawer(GravityCompat.END); //End means Right side

        //On this part we check if Bluetooth is needed and if so ask to activate it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {

            //Checks if Beacons are activated.
            if (DataManager.getInstance().getApp().getFlags().getBeaconsEnabled()) {
                // getDefaultAdapter returns null on devices without Bluetooth, so the dialog is
                // shown only when an adapter exists and is off.
                BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                if (bluetoothAdapter != null && !bluetoothAdapter.isEnabled()) {
                    new BluetoothDialog().checkAndShow(getFragmentManager());
                }
            }
        }
    }


    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume. All three callbacks are empty, so this screen does nothing when a
        // reload finishes.
        DataManager.getInstance().reloadHotelContent(this, new DataManager.OnReloadFinishedCallback() {
            @Override
            public void reloadFinished() {}
        });
        DataManager.getInstance().reloadTodayContent(this, new DataManager.OnReloadFinishedCallback() {
            @Override
            public void reloadFinished() {}
        });
        DataManager.getInstance().reloadStringsContent(this, new DataManager.OnReloadFinishedCallback() {
            @Override
            public void reloadFinished() {}
        });
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open language drawer and only leaves the activity when the drawer
        // is already shut.
        if (mDrawerLayout.isDrawerOpen(GravityCompat.END)) {
            mDrawerLayout.closeDrawers();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Internal method that creates the agreed {@link Fragment} regarding to
     * a type that identifies it.
     */
    private Fragment lookForFragment(int type) {
        // Maps a menu type to a fragment: 1 get started, 2 hotel, 3 hotel with the secondary flag,
        // 4 explore, 5 map, 6 magazine. Type 0 launches the reservation web view as a side effect
        // and still returns null.
        Fragment fragmentAsContent = null;
        switch (type) {
            case 1:
                fragmentAsContent = new GetStartedMenuFragment();
                break;
            case 4:
                fragmentAsContent = new ExploreSectionAsFragment();
                break;
            case 2:
                fragmentAsContent = new HotelSectionAsFragment();
                break;
            case 3:
                fragmentAsContent = new HotelSectionAsFragment();
                Bundle hotelArgs = new Bundle();
                // This flag is the only thing that separates type 3 from type 2. It reaches the
                // new fragment through the "fragment_args" extra.
                hotelArgs.putBoolean("secondaryHotelSection", true);
                fragmentAsContent.setArguments(hotelArgs);
                break;
            case 6:
                fragmentAsContent = new MagazineSectionAsFragment();
                break;
            case 5:
                fragmentAsContent = new MapSectionAsFragment();
                break;
            case 0:
                Intent webViewIntent = new Intent(this, WebViewActivity.class);
                webViewIntent.putExtra("url", DataManager.getInstance().getGeneralReservationURL());
                startActivity(webViewIntent);
                break;
            default:
                break;
        }

        return fragmentAsContent;

    }

    /**
     * Sets the {@link Locale} onto the system.
     *
     * @return Locale language
     */
    private String setCorrectLanguage() {
        // For example, a saved "fr" with app languages [en, fr] sets the locale to fr and returns
        // "fr". With nothing saved, a device language "de" and app languages [en, fr], the method
        // falls back to "en" and sets that locale, even though "en" is not checked against the
        // list.
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String lang;

        String preferenceLanguage = settings.getString(PREFS_KEY_LANGUAGE, null);
        if (preferenceLanguage != null) {
            // The locale is applied only for a saved value. A device language that the app
            // supports is returned without touching the configuration.
            setLocale(preferenceLanguage);
            lang = preferenceLanguage;
        } else {
            lang = Locale.getDefault().getLanguage();
        }

        boolean langFounded = false;
        for (String app_lang : DataManager.getInstance().getApp().getLanguages()) {
            if (app_lang.equals(lang)) {
                langFounded = true;
            }
        }
        if (!langFounded) {
            lang = "en";
            setLocale(lang);
        }
        return lang;

    }

    private void setLocale(String lang) {
        // The Locale is built from the bare language code, with no country.
        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        Configuration config = getResources().getConfiguration();
        // setLayoutDirection exists only from API 17 (JELLY_BEAN_MR1), so right-to-left mirroring
        // is skipped on older devices.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            config.setLayoutDirection(locale);
        }
        config.locale = locale;
        // Updates the base context's resources, so strings and layouts loaded afterwards, such as
        // after recreate, use the new locale.
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
    }


    private void changeLanguage(int position) {
        final String lang = mLanguageAdapter.getItem(position);

        // Picking the language that is already the default does nothing: no dialog, no reset and
        // no recreate.
        if (!Locale.getDefault().getLanguage().equals(lang)) {
            final ProgressDialog switchLanguageProgressDialog = new ProgressDialog(this);
            switchLanguageProgressDialog.setIndeterminate(true);
            switchLanguageProgressDialog.setMessage("Switching language");
            // Not cancelable, so the dialog stays up until onPostExecute dismisses it.
            switchLanguageProgressDialog.setCancelable(false);

            AsyncTask<String, Void, Void> task = new AsyncTask<String, Void, Void>() {

                @Override
                protected void onPreExecute() {
                    switchLanguageProgressDialog.show();
                }

                @Override
                protected Void doInBackground(String... lang) {
                    setLocale(lang[0]);
                    SharedPreferences.Editor editor = getSharedPreferences(PREFS_NAME, MODE_PRIVATE).edit();
                    editor.putString(PREFS_KEY_LANGUAGE, lang[0]);
                    // apply() writes to disk asynchronously but updates the in-memory preferences
                    // at once, so the recreated activity's setCorrectLanguage already sees the new
                    // value.
                    editor.apply();
                    try {
                        // If any reset throws, the resets after it in this block are skipped. The
                        // dialog is still dismissed and the activity still recreated.
                        DataManager.getInstance().resetHotelData();
                        DataManager.getInstance().resetTodayData();
                        DataManager.getInstance().resetStringsData();
                    } catch (IOException ignored) {
                    } catch (ParseException ignored) {
                    } catch (JSONException ignored) {
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    switchLanguageProgressDialog.dismiss();
                    // recreate() runs onCreate again, which reapplies the saved locale and
                    // rebuilds every view and text.
                    recreate();
                }
            };

            task.execute(lang);

        }
        //the language chosen is already the language set

    }
}
