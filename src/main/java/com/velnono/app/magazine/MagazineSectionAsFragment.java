/*
 * Builds the magazine screen as one vertical list with a row per today item, in the order
 * DataManager holds them. Each row loads its image with Glide at full screen width and half that
 * height, and its share button starts the item's send intent. The static row builder needs only a
 * LinearLayout, so other screens can fill their own lists the same way.
 */
package com.velnono.app.magazine;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.velnono.R;
import com.velnono.core.helper.DataManager;
import com.velnono.core.helper.DisplayUtil;
import com.velnono.core.helper.ImageUtil;
import com.velnono.core.helper.ShareMessage;
import com.velnono.core.model.TodayItem;

/**
 * The magazine: today's items with their image, title, body and a share action.
 */
public class MagazineSectionAsFragment extends Fragment {
    private static final String TAG = MagazineSectionAsFragment.class.getSimpleName();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.magazine_section_layout, container, false);
        LinearLayout items = (LinearLayout) view.findViewById(R.id.magazine_items);
        for (TodayItem todayItem : DataManager.getInstance().getTodayItems()) {
            addItemView(items, todayItem, new ShareMessage(todayItem));
        }
        return view;
    }

    /**
     * Adds the item's row (image, title, body) to the list; its share button sends the message.
     */
    public static void addItemView(final LinearLayout list, TodayItem item, final ShareMessage shareMessage) {
        // Inflated without attaching so the list's layout params apply; the row is then added at
        // the end of the list.
        View view = LayoutInflater.from(list.getContext()).inflate(R.layout.today_item_layout, list, false);
        // A 1080-pixel-wide screen asks for a 1080 x 540 image; width / 2 is integer division, so
        // 1081 also gives 540.
        int width = DisplayUtil.getInstance().getScreenWidth();
        Glide.with(list.getContext()).load(ImageUtil.urlForSize(item.getImage(), width, width / 2)).into((ImageView) view.findViewById(R.id.today_item_image));
        ((TextView) view.findViewById(R.id.today_item_title)).setText(item.getTitle());
        ((TextView) view.findViewById(R.id.today_item_body)).setText(item.getBody());
        view.findViewById(R.id.today_item_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Started from the list's context, so the send intent opens from whatever activity
                // hosts the list.
                list.getContext().startActivity(shareMessage.getSendIntent());
            }
        });
        list.addView(view);
    }
}
