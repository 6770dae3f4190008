/*
 * Builds the hotel screen in one pass from DataManager: text fields from the hotel, a gallery of
 * square images, a row for each room-service item, an item view for each offer built by
 * MagazineSectionAsFragment, and the web radio button. Nothing is refreshed after creation, so new
 * content appears only when the view is made again.
 */
package com.velnono.app.hotel;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.velnono.R;
import com.velnono.app.hotel.webradio.WebRadioActivity;
import com.velnono.app.magazine.MagazineSectionAsFragment;
import com.velnono.core.helper.DataManager;
import com.velnono.core.helper.DisplayUtil;
import com.velnono.core.helper.ImageUtil;
import com.velnono.core.helper.ShareMessage;
import com.velnono.core.model.CaptionImage;
import com.velnono.core.model.Hotel;
import com.velnono.core.model.Item;
import com.velnono.core.model.Offer;
import com.velnono.core.model.WebRadio;
import com.velnono.core.widget.OrderableLineDescription;

/**
 * The hotel section: name, body, contact and gallery of the hotel, its room-service items, its
 * offers and, when the app has one, the entry of the web radio.
 */
public class HotelSectionAsFragment extends Fragment {
    private static final String TAG = HotelSectionAsFragment.class.getSimpleName();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.hotel_section_layout, container, false);
        DataManager dataManager = DataManager.getInstance();
        Hotel hotel = dataManager.getHotel();
        ((TextView) view.findViewById(R.id.hotel_name)).setText(hotel.getName());
        ((TextView) view.findViewById(R.id.hotel_body)).setText(hotel.getBody());
        ((TextView) view.findViewById(R.id.hotel_email)).setText(hotel.getEmail());
        ((TextView) view.findViewById(R.id.hotel_phone)).setText(hotel.getPhone());

        // The gallery is skipped when the hotel has no image list, and an empty list adds nothing.
        if (hotel.getImages() != null) {
            LinearLayout gallery = (LinearLayout) view.findViewById(R.id.hotel_gallery);
            // Each image is a square half the screen wide (540 by 540 pixels on a screen 1080
            // pixels wide), and the image URL requests that same size.
            int size = DisplayUtil.getInstance().getScreenWidth() / 2;
            for (CaptionImage captionImage : hotel.getImages()) {
                ImageView imageView = new ImageView(getActivity());
                // The caption becomes the image's accessibility description; it is not drawn.
                imageView.setContentDescription(captionImage.getCaption());
                gallery.addView(imageView, size, size);
                Glide.with(this).load(ImageUtil.urlForSize(captionImage.getImage(), size, size)).into(imageView);
            }
        }

        LinearLayout roomService = (LinearLayout) view.findViewById(R.id.hotel_room_service);
        for (Item item : dataManager.getRoomService()) {
            OrderableLineDescription line = new OrderableLineDescription(getActivity());
            // OrderableLineDescription lays out the item itself; this loop only adds one line per
            // item, in list order.
            line.setContent(item);
            roomService.addView(line);
        }

        LinearLayout offers = (LinearLayout) view.findViewById(R.id.hotel_offers);
        for (Offer offer : dataManager.getOffers()) {
            // Offers reuse the magazine's item view, each with a ShareMessage built from the
            // offer.
            MagazineSectionAsFragment.addItemView(offers, offer, new ShareMessage(offer));
        }

        WebRadio webRadio = dataManager.getApp().getWebRadio();
        // The button appears only when the app has a web radio; otherwise it keeps the visibility
        // set in the layout.
        if (webRadio != null) {
            Button webRadioButton = (Button) view.findViewById(R.id.hotel_web_radio);
            webRadioButton.setText(webRadio.getTitle());
            webRadioButton.setVisibility(View.VISIBLE);
            webRadioButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getActivity(), WebRadioActivity.class));
                }
            });
        }
        return view;
    }
}
