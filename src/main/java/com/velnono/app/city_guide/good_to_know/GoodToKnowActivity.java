/*
 * The list fragment comes from the layout; when it reports a tap, onGoodToKnowItemSelected fills
 * the title and body views of the same layout.
 */
package com.velnono.app.city_guide.good_to_know;

import android.os.Bundle;
import android.widget.TextView;

import com.velnono.R;
import com.velnono.app.GFIActivity;
import com.velnono.core.model.GoodToKnow;

/**
 * Hosts the good-to-know list and shows the title and body of the entry tapped in it.
 */
public class GoodToKnowActivity extends GFIActivity implements GoodToKnowListFragment.OnGoodToKnowItemSelectedListener
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        TAG = GoodToKnowActivity.class.getSimpleName();
        setContentView(R.layout.good_to_know_activity_layout);
    }

    /**
     * Called by the list fragment; each call overwrites both views with the text of the entry just
     * tapped.
     */
    @Override
    public void onGoodToKnowItemSelected(GoodToKnow goodToKnow)
    {
        ((TextView) findViewById(R.id.good_to_know_title)).setText(goodToKnow.getTitle());
        ((TextView) findViewById(R.id.good_to_know_body)).setText(goodToKnow.getBody());
    }
}
