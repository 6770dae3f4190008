package com.velnono.app.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velnono.R;
import com.velnono.core.helper.DataManager;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The app's languages, each with its flag and its own name; an item is the language code.
 */
public class MenuLanguageAdapter extends BaseAdapter
{
    private final Context mContext;
    private final ArrayList<String> mLanguages;

    public MenuLanguageAdapter(Context context)
    {
        mContext = context;
        mLanguages = DataManager.getInstance().getApp().getLanguages();
    }

    /**
     * The flag of a language; English's for a language without one.
     */
    public static int languageStringToResource(String appId, String language)
    {
        return "fr".equals(language) ? R.drawable.flag_fr : R.drawable.flag_en;
    }

    @Override
    public int getCount()
    {
        return mLanguages.size();
    }

    @Override
    public String getItem(int position)
    {
        return mLanguages.get(position);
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
        Locale locale = new Locale(getItem(position));
        row.setText(locale.getDisplayLanguage(locale));
        row.setCompoundDrawablesWithIntrinsicBounds(languageStringToResource(mContext.getString(R.string.gfi_app_id), getItem(position)), 0, 0, 0);
        return row;
    }
}
