/*
 * Shows a pager of explore objects for the type given by the intent's "exploreType" extra. The
 * list comes from one of three places: the shopping lists in DataManager, looked up by
 * "shoppingCategoryId"; a serializable "customList" passed in the intent; or DataManager's list
 * for that type. That list, the TITLE_CATEGORY title and the type are handed to the
 * ExplorePagerFragment declared in the layout. Picking an object opens the detail activity with a
 * slide-in from the bottom, and its return plays the matching slide-out.
 */
package com.velnono.app.city_guide;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.velnono.R;
import com.velnono.app.GFIActivity;
import com.velnono.core.helper.DataManager;
import com.velnono.core.helper.ImageUtil;
import com.velnono.core.model.ExploreObject;
import com.velnono.core.model.ExploreType;
import com.velnono.core.model.Shopping;

import java.util.ArrayList;

public class ExploreGridActivity extends GFIActivity implements ExploreGridFragment.OnExploreObjectSelectedListener
{
    public final static String TITLE_CATEGORY = "TITLE_CATEGORY";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        TAG = this.getClass().getSimpleName();
        setContentView(R.layout.activity_explore_pager);

        String url = ImageUtil.urlForSize(DataManager.getInstance().getApp().getSideMenuBackground());
        Glide.with(this).load(url).into((ImageView) findViewById(R.id.image_background));
        int exploreTypeInt = getIntent().getIntExtra("exploreType", -1);
        // The default of -1 marks an intent that has no type.
        if (exploreTypeInt < 0)
        {
            Log.e(TAG, getClass() + " must be initialized with an exploreType");
            finish();
        }
        ExploreType exploreType = ExploreType.getExploreType(exploreTypeInt);
        ArrayList<? extends ExploreObject> list;
        if (exploreType == ExploreType.SHOPPING)
        {
            int shoppingCategoryInt = getIntent().getIntExtra("shoppingCategoryId", -1);
            // When the intent has no category id, the lookup uses -1.
            list = DataManager.getInstance().getShoppingByCategoryIndex().get(shoppingCategoryInt);
        }
        else if (exploreType == ExploreType.CUSTOM)
        {
            list = (ArrayList<ExploreObject>) getIntent().getSerializableExtra("customList");
        }
        else
        {
            list = DataManager.getInstance().getExploreObjectsForExploreType(exploreType);
        }
        ExplorePagerFragment pagerFragment = (ExplorePagerFragment) getSupportFragmentManager().findFragmentById(R.id.activity_explore_pager_fragment);
        // setData starts filtering right away, so the list must be ready before this call.
        pagerFragment.setData(list);
        pagerFragment.setTitle(getIntent().getStringExtra(TITLE_CATEGORY));
        pagerFragment.setExploreType(ExploreType.getExploreType(getIntent().getIntExtra("exploreType", 0)));
        setTitle(getIntent().getStringExtra(TITLE_CATEGORY));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean retVal;
        switch (item.getItemId())
        {
            // The up button in the action bar closes this screen.
            case android.R.id.home:
                finish();
                retVal = true;
                break;

            default:
                retVal = super.onOptionsItemSelected(item);
                break;
        }
        return retVal;
    }

    @Override
    public void onExploreObjectSelected(ExploreObject exploreObject)
    {
        Intent intent = new Intent(this, MsCityGuideDetailFragmentActivity.class);
        intent.putExtra("PARAM_ID", exploreObject.getId());
        // The category title is passed along so the detail screen can show it, and shopping items
        // also carry their subcategory id.
        intent.putExtra("PARAM_TYPE", exploreObject.getExploreType());
        intent.putExtra(TITLE_CATEGORY, getIntent().getStringExtra(TITLE_CATEGORY));
        if (exploreObject instanceof Shopping)
            intent.putExtra("PARAM_SUB_CAT", ((Shopping) exploreObject).getCategoryId());
        // The request code comes from the transition_speed integer resource. onActivityResult
        // ignores both codes and uses the result only to play the closing animation.
        startActivityForResult(intent, getResources().getInteger(R.integer.transition_speed));
        overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_no_anim);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // This pairs with the slide-in above: the detail screen slides out to the bottom whenever
        // any started activity returns.
        overridePendingTransition(R.anim.slide_no_anim, R.anim.slide_out_bottom);
    }
}
