package com.velnono.app.home;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.velnono.R;
import com.velnono.core.helper.DataManager;

import java.util.Locale;

/**
 * The app's languages, each with its flag and its own name; an item is the language code.
 */
public class MenuLanguageAdapter extends ArrayAdapter<String>
{
    public MenuLanguageAdapter(Context context)
    {
        super(context, R.layout.menu_home_row, DataManager.getInstance().getApp().getLanguages());
    }

    /**
     * The flag of a language; English's for a language without one.
     */
    public static int languageStringToResource(String appId, String language)
    {
        // Only "fr" has its own flag; every other code, null included, gets the English one.
        return "fr".equals(language) ? R.drawable.flag_fr : R.drawable.flag_en;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        TextView row = (TextView) super.getView(position, convertView, parent);
        // Each language is named in its own language, so "fr" shows as "français".
        Locale locale = new Locale(getItem(position));
        row.setText(locale.getDisplayLanguage(locale));
        row.setCompoundDrawablesWithIntrinsicBounds(languageStringToResource(getContext().getString(R.string.gfi_app_id), getItem(position)), 0, 0, 0);
        return row;
    }
}
