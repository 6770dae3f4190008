/*
 * Lists the good-to-know entries from the shared DataManager singleton, one row per entry showing
 * its title. A tapped entry is handed to the hosting activity through
 * OnGoodToKnowItemSelectedListener. When the data is null or empty, no adapter is set and the list
 * stays blank. Row views are recycled through a holder stored in each view's tag.
 */
package com.velnono.app.city_guide.good_to_know;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.velnono.R;
import com.velnono.core.helper.DataManager;
import com.velnono.core.model.GoodToKnow;

import java.util.ArrayList;

public class GoodToKnowListFragment extends Fragment {
    private static final String TAG = GoodToKnowListFragment.class.getSimpleName();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.explore_list_fragment_layout, container, false);

        ListView listView = (ListView) view.findViewById(R.id.explore_list_view);

        ArrayList<GoodToKnow> goodToKnows = DataManager.getInstance().getGoodToKnow();

        if ((goodToKnows != null) && !goodToKnows.isEmpty()) {
            GoodToKnowListAdapter adapter = new GoodToKnowListAdapter(getActivity(), DataManager.getInstance().getGoodToKnow());
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                    GoodToKnow item = (GoodToKnow) adapterView.getItemAtPosition(position);
                    // The hosting activity must implement OnGoodToKnowItemSelectedListener;
                    // otherwise this cast throws ClassCastException on the first tap.
                    OnGoodToKnowItemSelectedListener listener = (OnGoodToKnowItemSelectedListener) getActivity();
                    listener.onGoodToKnowItemSelected(item);

                }
            });

        }

        return view;
    }

    public interface OnGoodToKnowItemSelectedListener {
        public void onGoodToKnowItemSelected(GoodToKnow goodToKnow);
    }

    private class GoodToKnowListAdapter extends ArrayAdapter<GoodToKnow> {

        public GoodToKnowListAdapter(Context context, ArrayList<GoodToKnow> lst) {
            // The resource id is 0 because getView inflates its own row layout and never uses
            // ArrayAdapter's default view.
            super(context, 0, lst);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            GoodToKnowItemHolder holder = null;
            // A row is inflated only when there is no recycled view. Its holder is cached in the
            // tag, so findViewById runs once per row view rather than once per bind.
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.good_to_know_list_row_layout, parent, false);

                holder = new GoodToKnowItemHolder();
                holder.nameTextView = (TextView) convertView.findViewById(R.id.good_to_know_list_row_name);
                convertView.setTag(holder);
            } else {
                holder = (GoodToKnowItemHolder) convertView.getTag();
            }
            GoodToKnow item = getItem(position);
            holder.nameTextView.setText(item.getTitle());

            return convertView;
        }
    }

    /**
     * Caches the title TextView of one row so recycled rows can be rebound without looking it up
     * again.
     */
    static class GoodToKnowItemHolder {

        public TextView nameTextView;
    }
}
