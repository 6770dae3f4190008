/*
 * Loads the saved favorites from the favorites database once, when the view is built, and shows
 * them four at a time in a swipeable pager. Each page is an ExploreGridFragment given its own
 * slice of the list. An empty list shows the empty-state message instead of the pager. totalPages
 * is computed here and then shared by the adapter's page count and by the page listener that shows
 * or hides the arrows, so it must be set before the adapter is attached.
 */
package com.velnono.app.city_guide.favorites;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnono.R;
import com.velnono.app.city_guide.ExploreGridFragment;
import com.velnono.core.db.FavoritesDatabaseHelper;
import com.velnono.core.helper.GFIStringUtil;
import com.velnono.core.model.ExploreObject;

import java.util.ArrayList;

public class FavoritesFragment extends Fragment {

    private static final String TAG = FavoritesFragment.class.getSimpleName();
    private int totalPages = 0;
    private ArrayList<ExploreObject> mList;
    private ImageView mLeftArrow, mRightArrow;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.favorites_fragment_layout, container, false);

        FavoritesDatabaseHelper dbHelper = new FavoritesDatabaseHelper(getActivity());
        mList = dbHelper.getAllFavorites();
        // The helper is closed right after reading, so mList is an in-memory snapshot. Later
        // database changes show up only when the view is created again.
        dbHelper.close();

        // Rounds up so a partial last page still counts. For example, 9 favorites give 9 / 4.0 =
        // 2.25, so 3 pages, and 0 favorites give 0 pages.
        totalPages = (int) Math.ceil(mList.size() / 4.0);

        view.findViewById(R.id.favorites_empty_info).setVisibility(mList == null || mList.size() == 0 ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.favorites_layout).setVisibility(mList != null && mList.size() > 0 ? View.VISIBLE : View.GONE);

        mLeftArrow = (ImageView) view.findViewById(R.id.imageLeftArrow);
        mRightArrow = (ImageView) view.findViewById(R.id.imageRightArrow);
        // With one page or none there is nothing to swipe to, so the right arrow starts hidden.
        mRightArrow.setVisibility(totalPages <= 1 ? View.GONE : View.VISIBLE);
        ViewPager viewPager = (ViewPager) view.findViewById(R.id.viewPager);
        MyPagerAdapter adapter = new MyPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // With 3 pages, page 0 hides the left arrow, page 1 shows both, and page 2 hides
                // the right one.
                mLeftArrow.setVisibility(position > 0 ? View.VISIBLE : View.GONE);
                mRightArrow.setVisibility(position == (totalPages - 1) ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // update empty title
        if (mList.size() == 0) {
            TextView favoriteEmptyTitle = (TextView) view.findViewById(R.id.title_text_view);
            favoriteEmptyTitle.setText(GFIStringUtil.GFIgetString("NoFavoritesText"));
        }

        return view;
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Only plays the closing slide-out animation; the request code, result code and data are
        // not read.
        getActivity().overridePendingTransition(R.anim.slide_no_anim, R.anim.slide_out_bottom);
    }

    public void setTitle(String title) {
        getActivity().setTitle(title);
    }

    /**
     * Returns the list loaded in onCreateView, so it is null until the view has been created.
     */
    public ArrayList<ExploreObject> getData() {
        return mList;
    }

    private class MyPagerAdapter extends FragmentPagerAdapter {
        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return totalPages;
        }

        @Override
        public Fragment getItem(int position) {
            // The end index is clamped to the list size for the last page. For example, with 9
            // items, position 2 gives subList(8, 9), a single item.
            int endIndex = (position + 1) * 4;
            // The slice is copied into a new ArrayList, so each page holds its own list rather
            // than a view backed by mList.
            ArrayList<ExploreObject> pageList = new ArrayList<>(mList.subList(position * 4, endIndex >= mList.size() ? mList.size() : endIndex));
            final ExploreGridFragment fragment = new ExploreGridFragment();
            fragment.setData(pageList);
            return fragment;
        }
    }

}
