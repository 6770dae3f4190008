/*
 * Pages a list of explore objects four to a page, each page being an ExploreGridFragment. setData
 * keeps the full list and starts LoadAsyncData, which filters it by the current search string.
 * When filtering ends, the task replaces the filtered list, recomputes the page count and notifies
 * the adapter, which rebuilds every page. The filter icon opens an option menu: option 0 opens the
 * search dialog and option 3 opens the map for the same type. A changed search string resets the
 * pager to page 0 and filters again. The arrow icons show whether there are pages before or after
 * the current one.
 */
package com.velnono.app.city_guide;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnono.R;
import com.velnono.app.ExploreMapActivity;
import com.velnono.app.option_menu.OptionMenuDialog;
import com.velnono.core.dialog.SearchDialog;
import com.velnono.core.helper.UIHelper;
import com.velnono.core.model.ExploreObject;
import com.velnono.core.model.ExploreType;

import java.util.ArrayList;

public class ExplorePagerFragment extends Fragment
{
    public static final String TAG = ExplorePagerFragment.class.getName();
    private ViewPager mViewPager;
    /**
     * The unfiltered list, which filtering never changes; the pages read only mFilteredList.
     */
    private ArrayList<? extends ExploreObject> mList;
    private MyPagerAdapter mAdapter;
    private ExploreType exploreType;
    private String title;
    private String mSearchString;
    private ArrayList<ExploreObject> mFilteredList;

    private ImageView mLeftArrow;
    private ImageView mRightArrow;

    /**
     * The number of four-item pages in the filtered list. It stays 0 until the first filter
     * finishes, so the pager shows no pages until then.
     */
    private int totalPages = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.ms_general_pager, container, false);
        mLeftArrow = (ImageView) view.findViewById(R.id.imageLeftArrow);
        mRightArrow = (ImageView) view.findViewById(R.id.imageRightArrow);

        mViewPager = (ViewPager) view.findViewById(R.id.viewPager);
        mAdapter = new MyPagerAdapter(getChildFragmentManager());
        mViewPager.setAdapter(mAdapter);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {

            }

            @Override
            public void onPageSelected(int position)
            {
                // The left arrow is hidden on the first page, and the right arrow on the last. For
                // example, with 3 pages, position 2 hides the right arrow.
                mLeftArrow.setVisibility(position > 0 ? View.VISIBLE : View.GONE);
                mRightArrow.setVisibility(position == totalPages - 1 ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onPageScrollStateChanged(int state)
            {

            }
        });

        // The filter icon is hidden while a dialog is open and shown again when the dialog is
        // dismissed.
        view.findViewById(R.id.ms_general_pager_filter_open_image_view).setVisibility(View.VISIBLE);
        view.findViewById(R.id.ms_general_pager_filter_open_image_view).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                final OptionMenuDialog dialog = new OptionMenuDialog();

                if (getView() != null)
                {
                    getView().findViewById(R.id.ms_general_pager_filter_open_image_view).setVisibility(View.GONE);
                }

                if (getView() != null)
                {
                    getView().findViewById(R.id.ms_general_page_search_layout).setVisibility(View.GONE);
                }

                Bundle bundle = new Bundle();
                bundle.putInt("fragmentType", 2);
                dialog.setArguments(bundle);
                dialog.setListener(new OptionMenuDialog.OnPageClickedListener()
                {
                    @Override
                    public void OnPageClicked(int opt)
                    {
                        dialog.dismiss();
                        // Options other than 0 and 3 only close the menu.
                        switch (opt)
                        {
                            case 0:
                                displaySearch();
                                break;
                            case 3:
                                {
                                    Intent intent = new Intent(getActivity(), ExploreMapActivity.class);
                                    intent.putExtra(ExploreGridActivity.TITLE_CATEGORY, title);
                                    // This relies on setExploreType having been called before the
                                    // user can pick the map.
                                    intent.putExtra("exploreType", exploreType.getType());
                                    startActivity(intent);
                                }
                                break;
                        }
                    }
                });
                dialog.show(getFragmentManager());
                dialog.addOnDismissListener(new OptionMenuDialog.OnDismissListener()
                {
                    @Override
                    public void OnDismissed()
                    {
                        if (getView() != null)
                        {
                            getView().findViewById(R.id.ms_general_pager_filter_open_image_view).setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        });

        // Tapping the bar that shows the current search term reopens the search dialog with that
        // term.
        view.findViewById(R.id.ms_general_page_search_layout).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                displaySearch();
            }
        });
        return view;
    }

    /**
     * Filtering begins at once, with the search string null until the user searches. totalPages
     * keeps its old value until the task finishes.
     */
    public void setData(ArrayList<? extends ExploreObject> list)
    {
        mList = list;
        mFilteredList = new ArrayList<>();
        refreshData();
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public void setExploreType(ExploreType exploreType)
    {
        this.exploreType = exploreType;
    }

    private void displaySearch()
    {
        if (getView() != null)
        {
            getView().findViewById(R.id.ms_general_pager_filter_open_image_view).setVisibility(View.GONE);
        }

        if (getView() != null)
        {
            getView().findViewById(R.id.ms_general_page_search_layout).setVisibility(View.GONE);
        }

        SearchDialog searchDialog = new SearchDialog();
        // The current term is passed to the dialog, so it opens with the last search already
        // filled in.
        if (mSearchString != null)
        {
            Bundle bundle = new Bundle();
            bundle.putString(SearchDialog.ARGUMENT_SEARCH_STRING, mSearchString);
            searchDialog.setArguments(bundle);
        }
        searchDialog.addOnDismissListener(new SearchDialog.OnDismissListener()
        {
            @Override
            public void OnDismissed()
            {
                if (getView() != null)
                {
                    getView().findViewById(R.id.ms_general_pager_filter_open_image_view).setVisibility(View.VISIBLE);
                }
            }
        });
        searchDialog.addOnSearchStringUpdatedListener(new SearchDialog.OnSearchStringUpdatedListener()
        {
            @Override
            public void OnSearchStringUpdated(String searchString)
            {
                // Only a term that differs ignoring case moves back to page 0 and filters again.
                // Going from "Bar" to "bar" does neither, though the shown term is still updated
                // below.
                if (mSearchString == null || !mSearchString.equalsIgnoreCase(searchString))
                {
                    mViewPager.setCurrentItem(0);
                    mSearchString = searchString;
                    refreshData();
                }

                // A non-empty term shows the search bar with the term in it, and an empty or null
                // term hides the bar.
                if (searchString != null && searchString.length() >= 1)
                {
                    if (getView() != null)
                    {
                        getView().findViewById(R.id.ms_general_page_search_layout).setVisibility(View.VISIBLE);
                        ((TextView) getView().findViewById(R.id.ms_general_page_search_text_view)).setText(searchString);
                    }
                }
                else
                {
                    if (getView() != null)
                    {
                        getView().findViewById(R.id.ms_general_page_search_layout).setVisibility(View.GONE);
                    }
                }
            }
        });
        // After a 200 ms delay on the UI thread, the filter icon is hidden once more, if the view
        // still exists.
        UIHelper.delayOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if (getView() != null)
                {
                    getView().findViewById(R.id.ms_general_pager_filter_open_image_view).setVisibility(View.GONE);
                }
            }
        }, 200);
        searchDialog.show(getChildFragmentManager());
    }
    private void refreshData()
    {
        new LoadAsyncData().execute();
    }
    /**
     * Each refresh starts a new task, which filters into its own list in the background; the pages
     * read that list only once it is done, on the UI thread.
     */
    private class LoadAsyncData extends AsyncTask<Void, Void, Void>
    {
        private final ArrayList<ExploreObject> mResult = new ArrayList<>();

        @Override
        protected Void doInBackground(Void... params)
        {
            for (ExploreObject obj : mList)
            {
                // An object is kept when its contains check passes for the current search string.
                if(obj.contains(mSearchString))
                {
                    mResult.add(obj);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid)
        {
            mFilteredList = mResult;
            // The page count rounds up by four. For example, 9 items give 3 pages, 4 items give 1
            // page and 0 items give 0 pages.
            totalPages = (int) Math.ceil(mFilteredList.size() / 4.0);

            // The right arrow shows only when there is more than one page, because the pager
            // starts on the first page.
            mRightArrow.setVisibility(totalPages > 1 ? View.VISIBLE : View.GONE);
            mAdapter.notifyDataSetChanged();
        }
    }

    private class MyPagerAdapter extends FragmentStatePagerAdapter
    {
        public MyPagerAdapter(FragmentManager fm)
        {
            super(fm);
        }

        @Override
        public int getCount()
        {
            return totalPages;
        }

        @Override
        public int getItemPosition(Object object)
        {
            // POSITION_NONE makes notifyDataSetChanged recreate every page, so each page gets its
            // slice of the new filtered list instead of keeping the old one.
            return POSITION_NONE;
        }

        @Override
        public Fragment getItem(int position)
        {
            // Page p holds items 4p to 4p+3, cut short on the last page: with 9 items, page 2
            // holds only item 8. The slice is copied so the page keeps its items when the filtered
            // list is replaced.
            ArrayList<ExploreObject> list = new ArrayList<>(mFilteredList.subList(position * 4, position * 4 + 4 < mFilteredList.size() ? position * 4 + 4 : mFilteredList.size()));

            ExploreGridFragment fragment = new ExploreGridFragment();
            fragment.setData(list);
            return fragment;
        }
    }
}
