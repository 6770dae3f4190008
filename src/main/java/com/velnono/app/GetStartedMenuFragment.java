/*
 * Shows the get-started text in a padded TextView built in code, and sets the screen title, both
 * taken from the strings content.
 */
package com.velnono.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velnono.core.helper.GFIStringUtil;

/**
 * The get-started section: how to use the guide, from the strings content.
 */
public class GetStartedMenuFragment extends Fragment
{
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        getActivity().setTitle(GFIStringUtil.GFIgetString("getStartedTitle"));
        // There is no layout file, so this TextView is the fragment's whole view; setPadding takes
        // pixels, not dp.
        TextView text = new TextView(getActivity());
        text.setPadding(32, 32, 32, 32);
        text.setText(GFIStringUtil.GFIgetString("getStartedText"));
        return text;
    }
}
