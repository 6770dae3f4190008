/*
 * Describes an option-menu entry (title, icon resource, type code) that can be passed between
 * Android components as a Parcelable. Instances come from the Builder, whose setters return the
 * builder for chaining, or from the Factory presets for search, filter, weather and geolocation.
 */
package com.velnono.core.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.velnono.R;
import com.velnono.core.helper.GFIStringUtil;

/**
 *
 * Sample of usage: OptionMenuItem.Factory.createSearchItem();
 *
 */
public class OptionMenuItem implements Parcelable {

    private static final String TAG = OptionMenuItem.class.getSimpleName();

    /**
     * Type codes stored in mType; the class only groups the constants.
     */
    public class Type {
        public static final int SEARCH = 0, FILTER = 1, WEATHER = 2, GEOLOC = 3;
    }

    private String mTitle;
    private int mImageResId;
    private int mType;

    /**
     * Reads fields in the order writeToParcel writes them, so changing one order without the other
     * mixes up the values.
     */
    protected OptionMenuItem(Parcel in){
        mTitle = in.readString();
        mImageResId = in.readInt();
        mType = in.readInt();
    }

    /**
     * Reads the builder's private fields directly, which is allowed because both are nested in
     * this class.
     */
    protected OptionMenuItem(Init<?> builder) {
        mTitle = builder.mTitle;
        mImageResId = builder.mImageResId;
        mType = builder.mType;
    }

    public String getTitle() {
        return mTitle;
    }

    public int getImageResId() {
        return mImageResId;
    }

    public int getType() {
        return mType;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mTitle);
        dest.writeInt(mImageResId);
        dest.writeInt(mType);
    }

    public static final Creator<OptionMenuItem> CREATOR = new Creator<OptionMenuItem>() {
        @Override
        public OptionMenuItem createFromParcel(Parcel in) {
            return new OptionMenuItem(in);
        }

        @Override
        public OptionMenuItem[] newArray(int size) {
            return new OptionMenuItem[size];
        }
    };

    /**
     * The self-typed parameter lets a subclass's setters return that subclass, so chained calls
     * keep its own methods in reach.
     */
    protected static abstract class Init <T extends Init<T>> {

        private String mTitle = null;
        private int mImageResId = 0;
        /**
         * An unset builder yields a null title, icon 0 and type -1, which matches none of the Type
         * codes.
         */
        private int mType = -1;

        public Init() {
        }

        public T setTitle(String title) {
            mTitle = title;
            return self();
        }

        public T setImageResId(int imageResId) {
            mImageResId = imageResId;
            return self();
        }

        public T setType(int type) {
            mType = type;
            return self();
        }

        public OptionMenuItem build() {
            return new OptionMenuItem(this);
        }

        /**
         * Each concrete builder returns itself here, and every setter hands back this result.
         */
        protected abstract T self();
    }

    public static class Builder extends Init<Builder> {

        @Override
        protected Builder self() {
            return this;
        }
    }

    /**
     * Each preset builds a fresh item pairing a title, a drawable and a Type code.
     */
    public static class Factory {

        public static OptionMenuItem createSearchItem() {
            return new Builder().setTitle(GFIStringUtil.GFIgetString("SearchTitle"))
                    .setImageResId(R.drawable.ic_option_menu_search)
                    .setType(Type.SEARCH)
                    .build();
        }

        public static OptionMenuItem createFilterItem() {
            return new Builder().setTitle(
                    GFIStringUtil.GFIgetString("mapOptionsFilters"))
                    .setImageResId(R.drawable.ic_option_menu_filters)
                    .setType(Type.FILTER)
                    .build();
        }

        public static OptionMenuItem createGeolocItem() {
            // Unlike the other presets, this title is a fixed literal, not a lookup through
            // GFIStringUtil.
            return new Builder().setTitle("Geoloc")
                    .setImageResId(R.drawable.ic_option_menu_geoloc)
                    .setType(Type.GEOLOC)
                    .build();
        }

        public static OptionMenuItem createWeatherItem() {
            return new Builder().setTitle(
                    GFIStringUtil.GFIgetString("todayWeather"))
                    .setImageResId(R.drawable.ic_option_menu_weather)
                    .setType(Type.WEATHER)
                    .build();
        }
    }



}
