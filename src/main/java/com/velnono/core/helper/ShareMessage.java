/*
 * A parcelable bundle of what gets shared about one item: id, name, link, description, optional
 * message, a category tag held in _flurryId and an image URL. The constructors fill these from an
 * explore object, a today item, an offer or raw values. Where the source has no link, they build a
 * share link from the app id and the device language. writeToParcel and the Parcel constructor
 * must keep the same field order. getSendIntent turns the name and link into a plain-text
 * ACTION_SEND intent.
 */
package com.velnono.core.helper;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.velnono.core.model.ExploreObject;
import com.velnono.core.model.Image;
import com.velnono.core.model.Offer;
import com.velnono.core.model.TodayItem;

import java.util.Locale;

public class ShareMessage implements Parcelable
{
    private static final String TAG = ShareMessage.class.getSimpleName();
    private String _id;
    private String _name;
    private String _link;
    private String _description;
    private String _message;
    private String _flurryId;
    private String mImageURL;

    /**
     * Android looks up this static CREATOR to rebuild instances from a Parcel; it delegates to the
     * Parcel constructor.
     */
    public static final Creator CREATOR = new Creator()
    {
        @Override
        public ShareMessage createFromParcel(Parcel in)
        {
            return new ShareMessage(in);
        }

        @Override
        public ShareMessage[] newArray(int size)
        {
            return new ShareMessage[size];
        }
    };

    public ShareMessage(ExploreObject exploreObject)
    {
        // App id "a1", type "place", id "42" and language "fr" give .../share/a1/place/42?lang=fr;
        // DataManager must have an instance with an app.
        String link = "http://cms.venueguide.example/share/" + DataManager.getInstance().getApp().getId() + "/" + exploreObject.getObjectType() + "/" + exploreObject.getId() + "?lang=" + Locale.getDefault().getLanguage();

        _flurryId = "explore";
        _id = exploreObject.getId();
        _name = exploreObject.getName();
        _link = link;
        _description = exploreObject.getBody();

        // Requests the image at 632x316, which ImageUtil turns into 442x221 in the filename; a
        // null image yields an empty URL.
        mImageURL = ImageUtil.urlForSize(exploreObject.getImage(), 632, 316);
    }

    public ShareMessage(TodayItem todayItem)
    {
        String link = "http://cms.venueguide.example/share/" + DataManager.getInstance().getApp().getId() + "/today/" + todayItem.getId() + "?lang=" + Locale.getDefault().getLanguage();

        _flurryId = "today";
        _id = todayItem.getId();
        _name = todayItem.getTitle();
        _link = link;
        _description = todayItem.getBody();

        mImageURL = ImageUtil.urlForSize(todayItem.getImage(), 632, 316);
    }

    /**
     * Offers bring their own share URL, so no link is built here.
     */
    public ShareMessage(Offer offer)
    {
        _flurryId = "hotel";
        _id = offer.getId();
        _name = offer.getTitle();
        _link = offer.getShareUrl();
        _description = offer.getBody();

        mImageURL = ImageUtil.urlForSize(offer.getImage(), 500, 500);
    }

    public ShareMessage(String id, String name, String link, String description, String message)
    {
        // The cast picks the Image overload over the String one, since a bare null would be
        // ambiguous between them.
        this(id, name, link, description, message, (Image) null);
    }

    public ShareMessage(String id, String name, String link, String description, String message, Image image)
    {
        _flurryId = "hotel";
        _id = id;
        _name = name;
        _link = link;
        _description = description;
        _message = message;
        // Without an image the URL stays null, not the empty string that urlForSize would give.
        if (image != null) {
            mImageURL = ImageUtil.urlForSize(image, 500, 500);
        }
    }

    public ShareMessage(String id, String name, String link, String description, String message, String imageURL)
    {
        _flurryId = "hotel";
        _id = id;
        _name = name;
        _link = link;
        _description = description;
        _message = message;
        mImageURL = imageURL;
    }

    /**
     * This form leaves the id, message and image URL null.
     */
    public ShareMessage(String flurryId, String name, String link, String description)
    {
        _flurryId = flurryId;
        _name = name;
        _link = link;
        _description = description;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; reordering either side shifts
     * every field after the change.
     */
    public ShareMessage(Parcel in) {
        _id = in.readString();
        _name = in.readString();
        _link = in.readString();
        _description = in.readString();
        _message = in.readString();
        _flurryId = in.readString();
        mImageURL = in.readString();
    }

    public void setName(String name)
    {
        _name = name;
    }

    public void setLink(String link)
    {
        _link = link;
    }

    public void setDescription(String description)
    {
        _description = description;
    }

    public void setMessage(String message)
    {
        _message = message;
    }

    public String getName()
    {
        return _name;
    }

    public String getLink()
    {
        return _link;
    }

    public String getDescription()
    {
        return _description;
    }

    public String getMessage()
    {
        return _message;
    }

    public String getId()
    {
        return _id;
    }

    public String getFlurryId()
    {
        return _flurryId;
    }

    /**
     * The ACTION_SEND text that shares this message: its name and link.
     */
    public Intent getSendIntent()
    {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, _name);
        // The text body is the name, a newline, then the link.
        intent.putExtra(Intent.EXTRA_TEXT, _name + "\n" + _link);
        return intent;
    }

    public String getImageUrl()
    {
        // String.valueOf lets a null URL be logged as "null".
        Log.d(TAG, String.valueOf(mImageURL));
        return mImageURL;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no content flags.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(_id);
        parcel.writeString(_name);
        parcel.writeString(_link);
        parcel.writeString(_description);
        parcel.writeString(_message);
        parcel.writeString(_flurryId);
        parcel.writeString(mImageURL);
    }
}
