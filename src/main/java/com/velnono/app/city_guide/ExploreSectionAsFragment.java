/*
 * Builds one tile per section of DataManager's explore section, each with its title and a
 * Glide-loaded image, and sends a tap through open according to the section's type. Shopping and
 * neighborhood sections first ask for a category in a dialog. The others start their screen at
 * once, most often an ExploreGridActivity that receives the explore type and the section's title.
 */
package com.velnono.app.city_guide;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.velnono.R;
import com.velnono.app.AroundMeActivity;
import com.velnono.app.DummyFragmentActivity;
import com.velnono.app.city_guide.favorites.FavoritesFragment;
import com.velnono.app.city_guide.good_to_know.GoodToKnowActivity;
import com.velnono.app.city_guide.neighborhood.NeighborhoodActivity;
import com.velnono.core.helper.DataManager;
import com.velnono.core.helper.ImageUtil;
import com.velnono.core.model.ExploreSectionItem;
import com.velnono.core.model.ExploreType;
import com.velnono.core.model.NeighborhoodCategory;

import java.util.ArrayList;

/**
 * The explore hub: a tile per explore section, in slot order, each opening its section's screen.
 */
public class ExploreSectionAsFragment extends Fragment
{
    private static final String TAG = ExploreSectionAsFragment.class.getSimpleName();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.explore_section_fragment_layout, container, false);
        LinearLayout tiles = (LinearLayout) view.findViewById(R.id.explore_section_tiles);
        for (final ExploreSectionItem item : DataManager.getInstance().getExploreSection().get_sections())
        {
            // Inflated against tiles so its layout params suit the LinearLayout, but not attached;
            // addView below adds it once it is filled.
            View tile = inflater.inflate(R.layout.explore_section_tile_layout, tiles, false);
            ((TextView) tile.findViewById(R.id.explore_section_tile_title)).setText(item.getTitle());
            Glide.with(this).load(ImageUtil.urlForSize(item.get_image())).into((ImageView) tile.findViewById(R.id.explore_section_tile_image));
            // item is the final loop variable, so each tile's listener opens its own section.
            tile.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    open(item);
                }
            });
            tiles.addView(tile);
        }
        return view;
    }

    private void open(ExploreSectionItem item)
    {
        // Types with a screen of their own are handled here; any other type falls to default and
        // opens the grid for that type.
        switch (item.get_type())
        {
            case SHOPPING:
                chooseCategory(item, DataManager.getInstance().getShoppingCategories());
                break;
            case NEIGHBORHOOD:
                // The category index is a map, so its values are copied into a list in the map's
                // iteration order; the dialog can then pick a category by position.
                chooseCategory(item, new ArrayList<>(DataManager.getInstance().getNeighborhoodCategoryIndex().values()));
                break;
            case CUSTOM:
                // Custom sections open the grid as CUSTOM and pass their own list with the intent.
                startActivity(grid(item, ExploreType.CUSTOM).putExtra("customList", item.getCustomList()));
                break;
            case GOODTOKNOW:
                startActivity(new Intent(getActivity(), GoodToKnowActivity.class));
                break;
            case FAVORITES:
                // Favorites have no activity of their own: DummyFragmentActivity hosts
                // FavoritesFragment with an up button.
                startActivity(new Intent(getActivity(), DummyFragmentActivity.class).putExtra("toolbar_activated", true)
                        .putExtra("fragment_name", FavoritesFragment.class.getName()));
                break;
            case AROUNDME:
                startActivity(new Intent(getActivity(), AroundMeActivity.class));
                break;
            default:
                startActivity(grid(item, item.get_type()));
                break;
        }
    }

    /**
     * Base intent for ExploreGridActivity, holding the type's getType() value under exploreType
     * and the section title under TITLE_CATEGORY; callers add further extras to it.
     */
    private Intent grid(ExploreSectionItem item, ExploreType exploreType)
    {
        return new Intent(getActivity(), ExploreGridActivity.class).putExtra("exploreType", exploreType.getType())
                .putExtra(ExploreGridActivity.TITLE_CATEGORY, item.getTitle());
    }

    /**
     * Lists the categories by name; the chosen one opens its shops' grid (by its index) or its
     * neighborhoods' map (by its id).
     */
    private void chooseCategory(final ExploreSectionItem item, final ArrayList<NeighborhoodCategory> categories)
    {
        // Names are kept in list order, so the dialog's which is also the index into categories.
        String[] names = new String[categories.size()];
        for (int i = 0; i < names.length; i++)
        {
            names[i] = categories.get(i).getName();
        }
        new AlertDialog.Builder(getActivity()).setTitle(item.getTitle()).setItems(names, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // For shopping, which itself is passed as shoppingCategoryId (for example 2 for
                // the third name); for neighborhoods, the chosen category's id is passed instead.
                if (item.get_type() == ExploreType.SHOPPING)
                {
                    startActivity(grid(item, ExploreType.SHOPPING).putExtra("shoppingCategoryId", which));
                }
                else
                {
                    startActivity(new Intent(getActivity(), NeighborhoodActivity.class).putExtra("neighborhoodId", categories.get(which).getId()));
                }
            }
        }).show();
    }
}
