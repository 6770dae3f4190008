/*
 * Looks up the place in DataManager from the type and id extras, fills the detail layout from it,
 * and wires up three actions. The favorite box reads its state from FavoritesDatabaseHelper, and
 * each later change updates that database and the API like for the place. Share starts
 * ShareMessage's send intent, and map opens MapActivity on this place.
 */
package com.velnono.app.city_guide;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.velnono.R;
import com.velnono.app.GFIActivity;
import com.velnono.app.map.MapActivity;
import com.velnono.core.db.FavoritesDatabaseHelper;
import com.velnono.core.helper.DataManager;
import com.velnono.core.helper.DisplayUtil;
import com.velnono.core.helper.ImageUtil;
import com.velnono.core.helper.ShareMessage;
import com.velnono.core.model.ExploreObject;
import com.velnono.core.model.ExploreType;
import com.velnono.core.net.GFIAPIClient;

/**
 * The detail of a place (extras PARAM_ID and PARAM_TYPE, the explore type; TITLE_CATEGORY names
 * the screen): its image, name, body and address, with favorite, share and map actions.
 */
public class MsCityGuideDetailFragmentActivity extends GFIActivity
{
    /**
     * Set once in onCreate and read by every listener below.
     */
    private ExploreObject mExploreObject;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        TAG = MsCityGuideDetailFragmentActivity.class.getSimpleName();
        setContentView(R.layout.detail_activity_layout);

        // Read as a Serializable, so the sender must put an ExploreType itself, as
        // DummyFragmentActivity does with getExploreType().
        ExploreType exploreType = (ExploreType) getIntent().getSerializableExtra("PARAM_TYPE");
        mExploreObject = DataManager.getInstance().getExploreObjectForExploreType(exploreType, getIntent().getStringExtra("PARAM_ID"));
        String title = getIntent().getStringExtra(ExploreGridActivity.TITLE_CATEGORY);
        // A category title passed by the sender takes precedence; without one, the place's own
        // name becomes the title.
        setTitle(title != null ? title : mExploreObject.getName());

        // Requests an image as wide as the screen and half as tall: on a screen 1080 pixels wide,
        // that is 1080 by 540.
        String url = ImageUtil.urlForSize(mExploreObject.getImage(), DisplayUtil.getInstance().getScreenWidth(), DisplayUtil.getInstance().getScreenWidth() / 2);
        Glide.with(this).load(url).into((ImageView) findViewById(R.id.detail_image));
        ((TextView) findViewById(R.id.detail_name)).setText(mExploreObject.getName());
        ((TextView) findViewById(R.id.detail_body)).setText(mExploreObject.getBody());
        ((TextView) findViewById(R.id.detail_address)).setText(mExploreObject.getAddress() != null ? mExploreObject.getAddress().getAddress() : "");

        CheckBox favorite = (CheckBox) findViewById(R.id.detail_favorite);
        FavoritesDatabaseHelper dbHelper = new FavoritesDatabaseHelper(this);
        // The stored state is set before the listener is attached, so setting it does not add a
        // favorite or send a like.
        favorite.setChecked(dbHelper.isFavorite(mExploreObject));
        dbHelper.close();
        favorite.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                // Each change opens its own helper and closes it when done, in the same way as the
                // read above.
                FavoritesDatabaseHelper dbHelper = new FavoritesDatabaseHelper(MsCityGuideDetailFragmentActivity.this);
                if (isChecked) {
                    dbHelper.addFavorite(mExploreObject);
                    GFIAPIClient.getInstance(MsCityGuideDetailFragmentActivity.this).addLike(mExploreObject);
                } else {
                    dbHelper.removeFavorite(mExploreObject);
                    GFIAPIClient.getInstance(MsCityGuideDetailFragmentActivity.this).removeLike(mExploreObject);
                }
                dbHelper.close();
            }
        });

        findViewById(R.id.detail_share).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                startActivity(new ShareMessage(mExploreObject).getSendIntent());
            }
        });

        findViewById(R.id.detail_map).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(MsCityGuideDetailFragmentActivity.this, MapActivity.class);
                // The map screen receives the type's getType() value rather than the ExploreType
                // itself, together with the place id.
                intent.putExtra("exploreType", mExploreObject.getExploreType().getType());
                intent.putExtra("exploreObjectId", mExploreObject.getId());
                startActivity(intent);
            }
        });
    }
}
