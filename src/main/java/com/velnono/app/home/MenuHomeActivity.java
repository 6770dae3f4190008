/*
 * Shows the app's background and logo behind a drawer that lists the front-page slots through
 * MenuHomeAdapter, and opens the drawer on start. A slot's type decides what a tap opens: type 0
 * opens the general reservation page in WebViewActivity, types up to the end of SECTIONS open
 * their fragment inside DummyFragmentActivity with an up button, and any higher type opens
 * nothing. Each resume starts a reload of the hotel, today and strings content.
 */
package com.velnono.app.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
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
import com.velnono.core.helper.DataManager;
import com.velnono.core.helper.ImageUtil;

/**
 * The home of the apps with the side-menu flag: the front-page menu, get-started slot included,
 * in a drawer; an item opens its section as NewHomeActivity does.
 */
public class MenuHomeActivity extends GFIFragmentActivity
{
    /**
     * The section of each front-page type from 1 on; type 0 is the reservation page.
     */
    private static final Class<?>[] SECTIONS = {null, GetStartedMenuFragment.class, HotelSectionAsFragment.class, HotelSectionAsFragment.class,
            ExploreSectionAsFragment.class, MapSectionAsFragment.class, MagazineSectionAsFragment.class};

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.menu_home_activity);

        // The background and logo come from DataManager's app model and are loaded into the root
        // and logo image views.
        Glide.with(this).load(ImageUtil.urlForSize(DataManager.getInstance().getApp().getBackgroundBlur())).into((ImageView) findViewById(R.id.root));
        Glide.with(this).load(ImageUtil.urlForSize(DataManager.getInstance().getApp().getLogo(), 0, 0)).into((ImageView) findViewById(R.id.logo));

        final DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        MenuHomeAdapter adapter = new MenuHomeAdapter(this);
        ((ListView) findViewById(R.id.menu_items)).setAdapter(adapter);
        adapter.addOnItemClickListener(new MenuHomeAdapter.OnItemClickListener()
        {
            @Override
            public void onItemClick(int type)
            {
                // The drawer is closed before the next screen starts, so it is already closed when
                // the user comes back.
                drawerLayout.closeDrawers();
                Intent intent;
                if (type == 0) {
                    intent = new Intent(MenuHomeActivity.this, WebViewActivity.class);
                    intent.putExtra("url", DataManager.getInstance().getGeneralReservationURL());
                } else if (type < SECTIONS.length) {
                    intent = new Intent(MenuHomeActivity.this, DummyFragmentActivity.class);
                    intent.putExtra("toolbar_activated", true);
                    intent.putExtra("fragment_name", SECTIONS[type].getName());
                    // Types 2 and 3 both open HotelSectionAsFragment; only type 3 gets the
                    // fragment_args bundle, which DummyFragmentActivity hands to the fragment as
                    // its arguments.
                    if (type == 3) {
                        // As on NewHomeActivity, type 3 is the hotel section flagged as the secondary one.
                        Bundle args = new Bundle();
                        args.putBoolean("secondaryHotelSection", true);
                        intent.putExtra("fragment_args", args);
                    }
                } else {
                    return;
                }
                startActivity(intent);
            }
        });
        // Opened on every create, so the menu appears without a swipe.
        drawerLayout.openDrawer(GravityCompat.START);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // As on NewHomeActivity, the content is reloaded on every resume and the screen is not refreshed.
        DataManager.OnReloadFinishedCallback nothing = new DataManager.OnReloadFinishedCallback()
        {
            @Override
            public void reloadFinished() {}
        };
        DataManager.getInstance().reloadHotelContent(this, nothing);
        DataManager.getInstance().reloadTodayContent(this, nothing);
        DataManager.getInstance().reloadStringsContent(this, nothing);
    }
}
