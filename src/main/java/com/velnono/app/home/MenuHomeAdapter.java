package com.velnono.app.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velnono.R;
import com.velnono.core.helper.DataManager;
import com.velnono.core.model.FrontPage;

import java.util.ArrayList;

/**
 * The home menu: a row per front-page slot, in slot order; a tap tells the listener the slot's
 * type.
 */
public class MenuHomeAdapter extends BaseAdapter
{
    public interface OnItemClickListener
    {
        void onItemClick(int type);
    }

    private final Context mContext;
    private final ArrayList<FrontPage.Slot> mSlots;
    private OnItemClickListener mListener;

    public MenuHomeAdapter(Context context)
    {
        mContext = context;
        mSlots = DataManager.getInstance().getApp().getFrontPage().getSlots();
    }

    public void addOnItemClickListener(OnItemClickListener listener)
    {
        mListener = listener;
    }

    @Override
    public int getCount()
    {
        return mSlots.size();
    }

    @Override
    public FrontPage.Slot getItem(int position)
    {
        return mSlots.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        TextView row = (TextView) (convertView != null ? convertView : LayoutInflater.from(mContext).inflate(R.layout.menu_home_row, parent, false));
        final FrontPage.Slot slot = getItem(position);
        row.setText(slot.getTitle());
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
