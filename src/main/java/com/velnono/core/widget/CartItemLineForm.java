/*
 * A cart row view that shows "quantity x name" with a line total, and switches between a display
 * line and a modification line with plus and minus buttons. setContent stores the item and formats
 * the total through CurrencyUtils with the app currency from DataManager. The buttons change the
 * quantity in the CartManager singleton, redraw the row from the cart's count and ask the host
 * activity to refresh its total. The view's context must be a CartFormActivity, because the click
 * handlers cast it to that type.
 */
package com.velnono.core.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnono.R;
import com.velnono.app.hotel.CartFormActivity;
import com.velnono.core.helper.CartManager;
import com.velnono.core.helper.CurrencyUtils;
import com.velnono.core.helper.DataManager;
import com.velnono.core.helper.ViewUtils;
import com.velnono.core.model.Item;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Locale;

public class CartItemLineForm extends LinearLayout {

    private LinearLayout    _itemInfoLineLinearLayout;
    private TextView        _manyAndNameTextView;
    private TextView        _itemPriceTextView;
    private ImageView       _itemChevronSuppImageView;
    private LinearLayout    _modItemInfoLineLinearLayout;
    private TextView        _modItemButtonMinusTextView;
    private TextView        _modItemButtonPlusTextView;
    private TextView        _modItemManyAndNameTextView;
    private Item            _item;

    public CartItemLineForm(Context context) {
        super(context);

        LayoutInflater.from(context).inflate(R.layout.cart_item_line_form_linear_layout, this, true);
        loadViews();
        setActions();
    }

    /**
     * Unlike the single-argument constructor, this one also makes the root view clickable.
     */
    public CartItemLineForm(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.cart_item_line_form_linear_layout, this, true);
        this.setClickable(true);
        loadViews();
        setActions();
    }

    /**
     * Does nothing for a null item, leaving the previous content shown. A numeric price string is
     * read as a number once commas are removed, then multiplied by the quantity.
     */
    public void setContent(Item itemObject, int item_many_booked) {

        if (itemObject != null) {
            _item = itemObject;
            // Example: price "12,50" becomes 1250 and with 3 booked gives 3750. A text price, such
            // as "On request", is shown as it is.
            boolean numeric = itemObject.getPriceType().equals("numeric");
            BigDecimal totalPrice = numeric ? new BigDecimal(itemObject.getPrice().replaceAll(",", "")).multiply(BigDecimal.valueOf(item_many_booked)) : null;
            // A comma in the source price picks the output format. With "12,50" and 3 booked, the
            // total 3750 goes out with US grouping as "3,750"; without a comma, toPlainString
            // gives "3750".
            boolean hasComma = itemObject.getPrice().contains(",");
            _manyAndNameTextView.setText(String.valueOf(item_many_booked) + " x " + itemObject.getName());
            String formattedPrice = CurrencyUtils.getPriceFormattedByCurrency(numeric ? CurrencyUtils.PriceType.NUMERIC : CurrencyUtils.PriceType.TEXT, itemObject.getPrice(), DataManager.getInstance().getApp().getCurrency());
            // The unit price, formatted on its own, decides this step. When ViewUtils reports it
            // empty, the total and the modification text are left as they were, but the name line
            // above is already updated.
            if (!ViewUtils.hideViewsIfEmptyText(formattedPrice, _itemPriceTextView, _modItemManyAndNameTextView)) {
                _itemPriceTextView.setText(CurrencyUtils.getPriceFormattedByCurrency(numeric ? CurrencyUtils.PriceType.NUMERIC : CurrencyUtils.PriceType.TEXT, !numeric ? itemObject.getPrice() : hasComma ? NumberFormat.getNumberInstance(Locale.US).format(totalPrice) : totalPrice.toPlainString(), DataManager.getInstance().getApp().getCurrency()));
                _modItemManyAndNameTextView.setText(String.valueOf(item_many_booked) + " x " + itemObject.getName());
            }
        }
    }

    /**
     * Exactly one of the two lines is visible at a time.
     */
    public void setModificationItemMode(boolean isModItemMode) {
        _itemInfoLineLinearLayout.setVisibility(isModItemMode ? View.GONE : View.VISIBLE);
        _modItemInfoLineLinearLayout.setVisibility(isModItemMode ? View.VISIBLE : View.GONE);
    }

    private void setActions() {
        _itemChevronSuppImageView.setClickable(true);
        _modItemButtonPlusTextView.setClickable(true);
        _modItemButtonMinusTextView.setClickable(true);

        // Tapping the display line has the activity update the cart first, then put this row's
        // item into modification mode.
        _itemInfoLineLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((CartFormActivity) CartItemLineForm.this.getContext()).updateCart();
                ((CartFormActivity) CartItemLineForm.this.getContext()).setModificationModeForItem(_item);
            }
        });

        _modItemButtonPlusTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adds one item, then redraws from the count read back from the cart, so the row
                // always shows the cart's value.
                CartManager.getInstance().addXItemsToCart(_item, 1);
                CartItemLineForm.this.setContent(_item, CartManager.getInstance().getNbofItem(_item));
                ((CartFormActivity) CartItemLineForm.this.getContext()).updateTotal();
            }
        });

        _modItemButtonMinusTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes one item and redraws from the cart's count, in the same way as the plus
                // button.
                CartManager.getInstance().removeXItemsToCart(_item, 1);
                CartItemLineForm.this.setContent(_item, CartManager.getInstance().getNbofItem(_item));
                ((CartFormActivity) CartItemLineForm.this.getContext()).updateTotal();
            }
        });
    }

    private void loadViews() {
        _itemInfoLineLinearLayout = (LinearLayout) findViewById(R.id.item_info_line_linear_layout);
        _modItemInfoLineLinearLayout = (LinearLayout) findViewById(R.id.mod_item_info_line_linear_layout);
        _manyAndNameTextView = (TextView) findViewById(R.id.item_many_and_name_text_view);
        _itemPriceTextView = (TextView) findViewById(R.id.item_price_text_view);
        _itemChevronSuppImageView = (ImageView) findViewById(R.id.item_chevron_supp_image_view);
        _modItemButtonMinusTextView = (TextView) findViewById(R.id.mod_item_button_minus_text_view);
        _modItemButtonPlusTextView = (TextView) findViewById(R.id.mod_item_button_plus_text_view);
        _modItemManyAndNameTextView = (TextView) findViewById(R.id.mod_item_many_and_name_text_view);
    }

    /**
     * Null until setContent has received a non-null item.
     */
    public Item getItem() {
        return _item;
    }
}
