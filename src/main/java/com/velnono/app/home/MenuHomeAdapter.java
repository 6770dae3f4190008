/*
 * Backs the drawer list with the front page's slots, which ArrayAdapter draws from menu_home_row.
 * getView only sets each row's title and a click that passes the slot's type to the listener, if
 * one is set.
 */
package com.velnono.app.home;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.velnono.R;
import com.velnono.core.helper.DataManager;
import com.velnono.core.model.FrontPage;

/**
 * The home menu: a row per front-page slot, in slot order; a tap tells the listener the slot's
 * type.
 */
public class MenuHomeAdapter extends ArrayAdapter<FrontPage.Slot>
{
    public interface OnItemClickListener
    {
        void onItemClick(int type);
    }

    /**
     * Only one listener is held; a later addOnItemClickListener call replaces it.
     */
    private OnItemClickListener mListener;

    public MenuHomeAdapter(Context context)
    {
        super(context, R.layout.menu_home_row, DataManager.getInstance().getApp().getFrontPage().getSlots());
    }

    public void addOnItemClickListener(OnItemClickListener listener)
    {
        mListener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // The cast needs menu_home_row's root to be a TextView, as ArrayAdapter requires when it
        // is given no text view id.
        TextView row = (TextView) super.getView(position, convertView, parent);
        final FrontPage.Slot slot = getItem(position);
        row.setText(slot.getTitle());
        // Set again on every call because rows are recycled, and a reused row must report its new
        // slot.
        row.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (mListener != null) {
                    mListener.onItemClick(slot.getType());
                }
            }
        });
        return row;
    }
}
