/*
 * Fills a fixed four-cell layout from the list given through setData, which must be called before
 * the view is made because onCreateView reads it. Cells past the end of the list are hidden, and
 * each filled cell loads its image through Glide and reports taps to the host activity.
 */
package com.velnono.app.city_guide;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.velnono.R;
import com.velnono.core.helper.ImageUtil;
import com.velnono.core.model.ExploreObject;

import java.util.ArrayList;

/**
 * One page of up to four explore objects, each with its image and name; a tap goes to the hosting
 * activity, which implements OnExploreObjectSelectedListener.
 */
public class ExploreGridFragment extends Fragment
{
    private static final String TAG = ExploreGridFragment.class.getSimpleName();
    /**
     * Cell ids in display order: list index i goes to CELLS[i], so at most four objects are shown
     * and any after the fourth are ignored.
     */
    private static final int[] CELLS = {R.id.explore_grid_cell_0, R.id.explore_grid_cell_1, R.id.explore_grid_cell_2, R.id.explore_grid_cell_3};
    private ArrayList<ExploreObject> mList = new ArrayList<>();

    public interface OnExploreObjectSelectedListener
    {
        void onExploreObjectSelected(ExploreObject exploreObject);
    }

    /**
     * Keeps this list reference and reads it only the next time the view is created.
     */
    public void setData(ArrayList<ExploreObject> list)
    {
        mList = list;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.explore_grid_fragment_layout, container, false);
        for (int i = 0; i < CELLS.length; i++)
        {
            View cell = view.findViewById(CELLS[i]);
            // With three objects, cells 0 to 2 are filled and cell 3 is made INVISIBLE, which
            // keeps its space so the grid does not reflow.
            if (i >= mList.size())
            {
                cell.setVisibility(View.INVISIBLE);
                continue;
            }
            // Final so that this cell's click listener holds its own object.
            final ExploreObject exploreObject = mList.get(i);
            ((TextView) cell.findViewById(R.id.explore_grid_item_name)).setText(exploreObject.getName());
            Glide.with(this).load(ImageUtil.urlForSize(exploreObject.getImage())).into((ImageView) cell.findViewById(R.id.explore_grid_item_image));
            cell.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    ((OnExploreObjectSelectedListener) getActivity()).onExploreObjectSelected(exploreObject);
                }
            });
        }
        return view;
    }
}
