/*
 * A menu line view for one orderable item: its name, a formatted price, a feature text that folds
 * open and shut, and a quantity picker with an add-to-cart button. A local counter starts at 0,
 * the plus and minus buttons change it without going below 0, and add-to-cart puts that many items
 * into CartManager, shows a toast, resets the counter and opens CartFormActivity for a result.
 * setContent fills the views and hides the cart controls when the app disables the cart. The
 * add-to-cart path needs the context to be an Activity.
 */
package com.velnono.core.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velnono.R;
import com.velnono.app.hotel.CartFormActivity;
import com.velnono.core.helper.CartManager;
import com.velnono.core.helper.CurrencyUtils;
import com.velnono.core.helper.DataManager;
import com.velnono.core.helper.GFIStringUtil;
import com.velnono.core.helper.ViewUtils;
import com.velnono.core.model.Item;

public class OrderableLineDescription extends LinearLayout {

    private LinearLayout _orderableLineLinearLayout;
    private TextView _descriptionTextView;
    private TextView _descriptionPriceTextView;
    private ImageView _descriptionMoreImageView;
    private LinearLayout _featureDescriptionLinearLayout;
    private TextView _featureDescriptionTextView;
    private ImageView _buttonPlusImage;
    private ImageView _buttonMinusImage;
    private Button _buttonAddToCart;
    private TextView _nbItemTextView;

    private LinearLayout _addToCartLinearLayout;
    private RelativeLayout _cartLineRelativeLayout;

    /**
     * Quantity picked on this line but not yet added; it is separate from the cart's count and
     * returns to 0 after each add.
     */
    private int _nbItem;

    private Item _item;

    public OrderableLineDescription(Context context) {
        super(context);

        LayoutInflater.from(context).inflate(R.layout.orderable_line_description_layout, this, true);
        loadViews();
        setTexts();
        initDefaultValues();
        setActions();
    }

    /**
     * In both constructors loadViews runs first, because setTexts, initDefaultValues and
     * setActions all use the views it finds.
     */
    public OrderableLineDescription(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.orderable_line_description_layout, this, true);
        this.setClickable(true);
        loadViews();
        setTexts();
        initDefaultValues();
        setActions();
    }

    private void setActions() {
        _buttonPlusImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                _nbItem += 1;
                _nbItemTextView.setText(String.valueOf(_nbItem));
            }
        });

        _buttonMinusImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Floors at zero: at 0 the count stays 0, though the text is still rewritten.
                if (_nbItem - 1 >= 0) {
                    _nbItem -= 1;
                }
                _nbItemTextView.setText(String.valueOf(_nbItem));
            }
        });

        _buttonAddToCart.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing while the picked count is 0. The toast shows the count the cart
                // holds for the item after adding, not the number just picked.
                if (CartManager.getInstance() != null && _nbItem > 0) {
                    CartManager.getInstance().addXItemsToCart(_item, _nbItem);
                    Toast.makeText(OrderableLineDescription.this.getContext(), _item.getName() + " x " + String.valueOf(CartManager.getInstance().getCart().get(_item)), Toast.LENGTH_LONG).show();
                    _nbItem = 0;
                    _nbItemTextView.setText(String.valueOf(_nbItem));
                    // Opens the cart screen with request code 42 and a slide transition.
                    Intent intent = new Intent(OrderableLineDescription.this.getContext(), CartFormActivity.class);
                    ((Activity) OrderableLineDescription.this.getContext()).startActivityForResult(intent, 42);
                    ((Activity) OrderableLineDescription.this.getContext()).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
            }
        });
    }

    private void setTexts() {
        // The button label is looked up by the key "roomserviceCheckOut".
        _buttonAddToCart.setText(GFIStringUtil.GFIgetString("roomserviceCheckOut"));
    }

    private void initDefaultValues() {
        _nbItem = 0;
        _nbItemTextView.setText(String.valueOf(_nbItem));
    }

    /**
     * Each call starts with the feature panel folded shut.
     */
    public void setContent(Item itemObject) {
        _item = itemObject;
        _featureDescriptionLinearLayout.setVisibility(GONE);
        _descriptionTextView.setText(itemObject.getName());
        String formattedPrice = CurrencyUtils.getPriceFormattedByCurrency(itemObject.getPriceType().equals("numeric") ? CurrencyUtils.PriceType.NUMERIC : CurrencyUtils.PriceType.TEXT, itemObject.getPrice(), DataManager.getInstance().getApp().getCurrency());
        if (!ViewUtils.hideViewsIfEmptyText(formattedPrice, _descriptionPriceTextView)) {
            _descriptionPriceTextView.setText(formattedPrice);
        }
        // A disabled cart hides the quantity line, the button and their container; nothing here
        // shows them again when a later item has the cart enabled.
        if (DataManager.getInstance() != null && DataManager.getInstance().getApp() != null && DataManager.getInstance().getApp().getDisableCart()) {
            _cartLineRelativeLayout.setVisibility(GONE);
            _buttonAddToCart.setVisibility(GONE);
            _addToCartLinearLayout.setVisibility(GONE);

        }
        // The line gets a click toggle when the features hold anything other than a single empty
        // string, or when the cart is not known to be disabled. For example, features [""] with
        // the cart disabled hides the more icon and adds no listener, while ["Vegan"] sets that
        // text and each tap shows or hides it.
        if ((itemObject.getFeatures() != null && itemObject.getFeatures().length != 0 && (itemObject.getFeatures().length != 1 || !itemObject.getFeatures()[0].equals(""))) || DataManager.getInstance() == null || DataManager.getInstance().getApp() == null || !DataManager.getInstance().getApp().getDisableCart()) {
            // Only the first feature is shown.
            if (itemObject.getFeatures() != null && itemObject.getFeatures().length > 0) {
                _featureDescriptionTextView.setText(itemObject.getFeatures()[0]);
            }
            _orderableLineLinearLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    _featureDescriptionLinearLayout.setVisibility(_featureDescriptionLinearLayout.getVisibility() == VISIBLE ? GONE : VISIBLE);
                }
            });
        } else {
            _descriptionMoreImageView.setVisibility(GONE);
        }
    }

    private void loadViews() {
        _orderableLineLinearLayout = (LinearLayout) findViewById(R.id.orderable_line_linear_layout);
        _descriptionTextView = (TextView) findViewById(R.id.line_orderable_description_text_view);
        _descriptionPriceTextView = (TextView) findViewById(R.id.line_orderable_price_text_view);
        _descriptionMoreImageView = (ImageView) findViewById(R.id.line_orderable_more_text_view);
        _featureDescriptionLinearLayout = (LinearLayout) findViewById(R.id.feature_description_linear_layout);
        _featureDescriptionTextView = (TextView) findViewById(R.id.feature_description_text_view);
        _buttonPlusImage = (ImageView) findViewById(R.id.button_plus_image);
        _buttonMinusImage = (ImageView) findViewById(R.id.button_minus_image);
        _buttonAddToCart = (Button) findViewById(R.id.button_add_to_cart);
        _addToCartLinearLayout = (LinearLayout) findViewById(R.id.add_to_cart_linear_layout);
        _cartLineRelativeLayout = (RelativeLayout) findViewById(R.id.cart_line_relative_layout);
        _nbItemTextView = (TextView) findViewById(R.id.how_many_item_booked_text_view);

        // The plus and minus images and the add-to-cart container are made clickable so they can
        // take taps.
        _buttonPlusImage.setClickable(true);
        _buttonMinusImage.setClickable(true);
        _addToCartLinearLayout.setClickable(true);
    }
}
