package com.velnono.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.MenuItem;

import com.velnono.app.city_guide.ExploreGridFragment;
import com.velnono.app.city_guide.MsCityGuideDetailFragmentActivity;
import com.velnono.core.model.ExploreObject;

/**
 * Hosts the support fragment whose class the "fragment_name" extra names, with the "fragment_args"
 * extra as its arguments; with "toolbar_activated" the action bar shows an up button that closes
 * the screen. A place tapped in a hosted grid (favorites) opens its detail.
 */
public class DummyFragmentActivity extends GFIActivity implements ExploreGridFragment.OnExploreObjectSelectedListener
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Set after super.onCreate, so log lines from the base class's own onCreate still carry
        // the base name.
        TAG = DummyFragmentActivity.class.getSimpleName();

        if (getIntent().getBooleanExtra("toolbar_activated", false) && getActionBar() != null) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // Only on first creation. After a restore the fragment manager re-adds the hosted fragment
        // itself, and replacing it again would build a second copy and drop its saved state.
        if (savedInstanceState == null) {
            // The fragment is built by reflection from its class name, so the named class needs a
            // public no-argument constructor.
            Fragment fragment = Fragment.instantiate(this, getIntent().getStringExtra("fragment_name"), getIntent().getBundleExtra("fragment_args"));
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The up button closes this screen rather than navigating to a parent activity.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onExploreObjectSelected(ExploreObject exploreObject)
    {
        // The detail reads PARAM_TYPE back as a serializable ExploreType, so the enum itself is
        // passed, not its code.
        startActivity(new Intent(this, MsCityGuideDetailFragmentActivity.class).putExtra("PARAM_ID", exploreObject.getId())
                .putExtra("PARAM_TYPE", exploreObject.getExploreType()));
    }
}
