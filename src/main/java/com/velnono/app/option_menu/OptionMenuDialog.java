/*
 * Shows a screen's option menu as a dialog whose rows are built in code from OptionMenuItem
 * factories. The caller sets the "fragmentType" argument, the click listener and optionally a
 * dismiss listener, then calls show. A tapped row passes its item type to the click listener, and
 * dismissal notifies the dismiss listener after the framework's own handling.
 */
package com.velnono.app.option_menu;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnono.core.model.OptionMenuItem;

/**
 * The option menu of a screen: argument "fragmentType" 2 (the explore grid) offers search and
 * map. A chosen item is reported with its OptionMenuItem type.
 */
public class OptionMenuDialog extends DialogFragment
{
    private static final String TAG = OptionMenuDialog.class.getSimpleName();

    public interface OnPageClickedListener
    {
        void OnPageClicked(int opt);
    }

    public interface OnDismissListener
    {
        void OnDismissed();
    }

    private OnPageClickedListener mListener;
    private OnDismissListener mDismissListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        LinearLayout view = new LinearLayout(getActivity());
        view.setOrientation(LinearLayout.VERTICAL);
        // getArguments() must hold the int "fragmentType"; any value other than 2 leaves the menu
        // with no rows.
        if (getArguments().getInt("fragmentType") == 2)
        {
            addItem(view, OptionMenuItem.Factory.createSearchItem());
            addItem(view, OptionMenuItem.Factory.createGeolocItem());
        }
        return view;
    }

    private void addItem(LinearLayout view, final OptionMenuItem item)
    {
        TextView row = new TextView(getActivity());
        row.setText(item.getTitle());
        row.setCompoundDrawablesWithIntrinsicBounds(item.getImageResId(), 0, 0, 0);
        // These numbers are raw pixels, so the spacing does not scale with screen density.
        row.setCompoundDrawablePadding(24);
        row.setPadding(32, 32, 32, 32);
        row.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The listener must be set before a row is tapped; the tap only reports the type
                // and does not dismiss the dialog.
                mListener.OnPageClicked(item.getType());
            }
        });
        view.addView(row);
    }

    @Override
    public void onDismiss(DialogInterface dialog)
    {
        super.onDismiss(dialog);
        if (mDismissListener != null)
        {
            mDismissListener.OnDismissed();
        }
    }

    public void setListener(OnPageClickedListener listener)
    {
        mListener = listener;
    }

    public void addOnDismissListener(OnDismissListener listener)
    {
        // Holds a single listener: each call replaces the one before.
        mDismissListener = listener;
    }

    public void show(FragmentManager fm)
    {
        show(fm, TAG);
    }
}
