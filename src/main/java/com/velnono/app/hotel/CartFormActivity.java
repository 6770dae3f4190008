/*
 * Shows the CartManager cart as an order form, with one line widget per item, a computed total,
 * instructions, room number, name and a billing preference. onCreate calls loadViews first because
 * every later step reads the view fields it fills. The order button checks for a non-empty cart
 * and for room and name, then posts the form fields with the cart encoded as indexed item pairs.
 * On success a dialog appears whose dismissal finishes with RESULT_OK; on failure a toast appears
 * and the form stays open. updateTotal, updateCart and setModificationModeForItem are public and
 * keep the line widgets and the total in step with CartManager.
 */
package com.velnono.app.hotel;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.velnono.R;
import com.velnono.app.GFIActivity;
import com.velnono.core.helper.CartManager;
import com.velnono.core.helper.CurrencyUtils;
import com.velnono.core.helper.DataManager;
import com.velnono.core.helper.GFIStringUtil;
import com.velnono.core.model.Item;
import com.velnono.core.net.HttpClient;
import com.velnono.core.net.HttpRequest;
import com.velnono.core.net.HttpResult;
import com.velnono.core.widget.CartItemLineForm;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Activity containing a form displaying the content of the {@link com.velnono.core.helper.CartManager}
 */
public class CartFormActivity extends GFIActivity {

    private LinearLayout _cartItemListLinearLayout;

    private ImageView _closeButton;
    private TextView _myCartTitleUnderlineTextView;
    private TextView _emptyCartTextView;
    private TextView _totalTextView;
    private TextView _totalValueTextView;
    private TextView _instructionTextView;
    private EditText _instructionEditText;
    private TextView _roomNumberTextView;
    private EditText _roomNumberValueEditText;
    private TextView _yourNameTextView;
    private EditText _yourNameValueEditText;
    private Button _orderButton;

    private TextView _deliverTextView;
    private RadioGroup _optionDeliver;
    private RadioButton _option1;
    private RadioButton _option2;
    private RadioButton _option3;

    //An extra ArrayList to separate the View from the "pure" data-holding Map.
    private ArrayList<CartItemLineForm> _cartItemLines;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // TAG is not declared in this class; Log.e in onFailed uses it.
        TAG = "com.velnono.activity.hotel.CartFormActivity";

        setContentView(View.inflate(this, R.layout.cart_form_activity_layout, null));

        FlurryAgent.logEvent("Hotel_Section_Cart_Opened");

        // Order matters here: the setters called after loadViews dereference the fields that
        // loadViews fills.
        loadViews();
        setActions();
        setTexts();
        createCart();
        updateTotal();
    }

    /**
     * Internal method that creates a view for the items and it totals
     */
    private void createCart() {
        _cartItemLines = new ArrayList<>();

        //If there is no content in the cart, an empty View is displayed
        if (CartManager.getInstance() != null) {
            HashMap<Item, Integer> cart = CartManager.getInstance().getCart();
            // An empty or null cart hides the list and leaves the empty-cart text visible.
            if (cart != null && cart.size() > 0) {
                _emptyCartTextView.setVisibility(View.GONE);
                // HashMap iteration order is unspecified, so lines may not appear in the order
                // items were added.
                for (Map.Entry<Item, Integer> entry : cart.entrySet()) {

                    Item item = entry.getKey();
                    CartItemLineForm cartItemLineForm = new CartItemLineForm(this);
                    cartItemLineForm.setContent(item, entry.getValue());
                    // Every line starts outside modification mode; setModificationModeForItem
                    // switches one on later.
                    cartItemLineForm.setModificationItemMode(false);

                    _cartItemListLinearLayout.addView(cartItemLineForm);
                    _cartItemLines.add(cartItemLineForm);
                }

            } else {
                _cartItemListLinearLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * On this method the total is calculated and afterwards displayed.
     */
    public void updateTotal() {
        // Only entries with a non-null price and price type "numeric" count; all others add
        // nothing. For example, "1,200" x 2 plus "3.50" x 1 gives 2403.50 with comma set to true.
        BigDecimal total = BigDecimal.ZERO;
        BigDecimal price;

        boolean comma = false;

        HashMap<Item, Integer> cart = CartManager.getInstance().getCart();

        if (cart != null && cart.size() > 0) {
            for (Map.Entry<Item, Integer> entry : cart.entrySet()) {
                Item item = entry.getKey();
                if (item != null && item.getPrice() != null && item.getPriceType().equals("numeric")) {
                    // Thousands separators are removed before parsing, so "1,200" x 2 gives 2400,
                    // and "0.50" x 2 gives 1.00.
                    price = new BigDecimal(item.getPrice().replaceAll(",", ""));
                    total = total.add(price.multiply(BigDecimal.valueOf(entry.getValue())));
                    if (!comma) {
                        // Once any counted price contains a comma, the flag stays true, and
                        // setTotal switches to grouped formatting.
                        comma = item.getPrice().contains(",");
                    }
                }
            }
        }
        setTotal(total,comma);
    }

    /**
     * Removes the lines of the items that are no longer in the cart.
     */
    public void updateCart() {
        // This removes views only. It does not recompute the total or show the empty-cart text, so
        // updateTotal has to be called separately.
        for (int i = 0; i < _cartItemLines.size(); i++) {
            CartItemLineForm line = _cartItemLines.get(i);
            // When a line is removed the index goes back to -1, so the loop's i++ starts the next
            // check again at index 0.
            if (CartManager.getInstance().getNbofItem(line.getItem()) == 0) {
                _cartItemListLinearLayout.removeView(line);
                _cartItemLines.remove(line);
                i = -1;
            }
        }
    }

    /**
     * Internal method to display the total necessary.
     */
    private void setTotal(BigDecimal price, boolean hasComma) {
        // With a comma, the US number format groups digits and drops trailing zeros, so 2403.50
        // becomes "2,403.5". Without one, toPlainString keeps the scale, so "3.50" x 2 shows as
        // "7.00".
        String total = hasComma?NumberFormat.getNumberInstance(Locale.US).format(price):price.toPlainString();
        // The plain number string is handed to CurrencyUtils with the app's currency to produce
        // the displayed price.
        String itemPrice = CurrencyUtils.getPriceFormattedByCurrency(CurrencyUtils.PriceType.NUMERIC, total, DataManager.getInstance().getApp().getCurrency());
        _totalValueTextView.setText(itemPrice);
    }


    /**
     * Method where the actions logic for the activity buttons is set.
     */
    private void setActions() {
        _closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CartFormActivity.this.finish();
            }
        });

        _orderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty or null cart is reported first. Otherwise an empty room number or name
                // blocks sending, while instructions may be left empty.
                if (CartManager.getInstance().getCart() != null && CartManager.getInstance().getCart().size() != 0) {
                    //if form not completed
                    if (_roomNumberValueEditText.getText().length() == 0 || _yourNameValueEditText.getText().length() == 0) {
                        displayErrorMessage("jpFormValidateErrorBody");

                    } else {
                        sendRequest();
                    }
                } else {
                    displayErrorMessage("orderPopupMsgNoItems");
                }

            }
        });

    }

    /**
     * Builds the string for the body of the post to request an order
     */
    private String buildStringFromCart() {
        // For a cart {A:2, B:1} this yields
        // "A&items[0][number]=2&items[1][_id]=B&items[1][number]=1". The first id is written
        // without a key because sendRequest stores the whole string as the value of the
        // "items[0][_id]" parameter.
        StringBuilder sb = new StringBuilder();

        HashMap<Item, Integer> cart = CartManager.getInstance().getCart();

        int count = 0;

        if (cart != null && cart.size() > 0) {

            for (Map.Entry<Item, Integer> entry : cart.entrySet()) {
                if (count > 0) {
                    sb.append("&items");
                    sb.append("[").append(count).append("]");
                    sb.append("[_id]=");
                }
                sb.append(entry.getKey().getId());

                sb.append("&items");
                sb.append("[").append(count).append("]");

                sb.append("[number]=");
                sb.append(entry.getValue());
                count++;
            }
        }

        return sb.toString();
    }

    /**
     * Sets data in order to transfer the data to the parent {@link android.app.Activity}
     * and perform a finish();
     */
    private void doFinish() {
        Intent resultIntent = new Intent();
        // The result intent carries no extras; only RESULT_OK reaches the caller.
        setResult(RESULT_OK, resultIntent);
        finish();
    }

    /**
     * Processes and builds the order request to the API.
     */
    private void sendRequest() {

        HashMap<String, String> parameters = new HashMap<String, String>();

        parameters.put("instructions", _instructionEditText.getText().toString());
        parameters.put("roomNumber", _roomNumberValueEditText.getText().toString());
        parameters.put("name", _yourNameValueEditText.getText().toString());

        // Only option 2 (delivery) and option 3 (checkout) add a "billing" parameter. Option 1
        // sends none.
        int selectedId = _optionDeliver.getCheckedRadioButtonId();

        if (findViewById(selectedId).equals(_option2)) {
            parameters.put("billing", "delivery");
        } else if (findViewById(selectedId).equals(_option3)) {
            parameters.put("billing", "checkout");
        }

        String postItems = buildStringFromCart();
        parameters.put("items[0][_id]", postItems);

        // The system property "gfi.booking.host" overrides the default host. The path ends with
        // this app's id string resource.
        HttpClient.getInstance().post(System.getProperty("gfi.booking.host", "https://cms.vendor.example") + "/api/vi/book/" + getResources().getString(R.string.gfi_app_id), parameters, new HttpResult() {
            @Override
            public void onSuccess(HttpRequest request, int httpStatus, Object result) {
                Map<String, String> articleParams = new HashMap<String, String>();
                articleParams.put("Result", "success");
                FlurryAgent.logEvent("Hotel_Section_Cart_Ordered", articleParams);
                final AlertDialog.Builder builder = new AlertDialog.Builder(CartFormActivity.this);
                builder.setTitle("Order");
                builder.setMessage("The request has been sent.");
                // From API 17 the builder accepts a dismiss listener, so any dismissal, including
                // the OK button, finishes the activity. Older devices instead finish from the OK
                // button and from cancel.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            doFinish();
                        }
                    });
                } else {
                    builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            doFinish();
                        }
                    });
                    builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            doFinish();
                        }
                    });
                }
                CartFormActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AlertDialog alert = builder.create();
                        alert.show();
                    }
                });
            }

            @Override
            public void onFailed(HttpRequest request, int httpStatus, Exception e) {
                Map<String, String> articleParams = new HashMap<String, String>();
                articleParams.put("Result", "failed");
                FlurryAgent.logEvent("Hotel_Section_Cart_Ordered", articleParams);
                // On failure only a toast appears; the form and the cart stay as they were, so the
                // user can press order again.
                runOnUiThread(() -> Toast.makeText(CartFormActivity.this, GFIStringUtil.GFIgetString("orderPopupMsgError"), Toast.LENGTH_LONG).show());
                Log.e(TAG, "Request sent failed", e);
            }
        });


    }

    /**
     * Encapsulated error display.
     */
    private void displayErrorMessage(String err) {
        // Both the message and the title are looked up through GFIStringUtil by key, so err must
        // be a string key, not display text.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(GFIStringUtil.GFIgetString(err))
                .setTitle(GFIStringUtil.GFIgetString("errorLabel"))
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Internal method to make easy the modification of an {@code Item} quantity from the cart.
     */
    public void setModificationModeForItem(Item item) {
        // Every line is switched off first, so only lines whose item equals the given one end up
        // in modification mode. A null or absent item leaves all lines off.
        for (int i = 0; i < _cartItemLines.size(); i++) {
            _cartItemLines.get(i).setModificationItemMode(false);
            if (_cartItemLines.get(i).getItem().equals(item)) {
                _cartItemLines.get(i).setModificationItemMode(true);
            }
        }
    }

    /**
     * Internal method to make easy the set of the text (pseudo-localization) for the activity
     */
    private void setTexts() {
        SpannableString spanString = new SpannableString(GFIStringUtil.GFIgetString("orderMyCart"));
        // The span covers the full length of the string, so the whole title is underlined.
        spanString.setSpan(new UnderlineSpan(), 0, spanString.length(), 0); // make part of the text underlined
        _myCartTitleUnderlineTextView.setText(spanString);
        _emptyCartTextView.setText(GFIStringUtil.GFIgetString("orderCartListEmpty"));
        _totalTextView.setText(GFIStringUtil.GFIgetString("orderTotal"));
        _instructionTextView.setText(GFIStringUtil.GFIgetString("orderInstructions"));
        _roomNumberTextView.setText(GFIStringUtil.GFIgetString("orderRoom"));
        _yourNameTextView.setText(GFIStringUtil.GFIgetString("orderYourName"));
        _orderButton.setText(GFIStringUtil.GFIgetString("orderOrder"));
        _deliverTextView.setText(GFIStringUtil.GFIgetString("orderBillingPreference"));
        _option1.setText(GFIStringUtil.GFIgetString("orderBillingPreferenceIndifferent"));
        _option2.setText(GFIStringUtil.GFIgetString("orderBillingPreferenceDelivery"));
        _option3.setText(GFIStringUtil.GFIgetString("orderBillingPreferenceCheckout"));
    }

    /**
     * Method where the references for the {@link android.view} are set.
     */
    private void loadViews() {
        // The view ids must exist in cart_form_activity_layout, which must be set as the content
        // view before this runs.
        _closeButton = (ImageView) findViewById(R.id.close_cart_icon_image_view);
        _myCartTitleUnderlineTextView = (TextView) findViewById(R.id.my_cart_title_underline_text_view);
        _emptyCartTextView = (TextView) findViewById(R.id.empty_cart_text_view);
        _cartItemListLinearLayout = (LinearLayout) findViewById(R.id.cart_item_list_linear_layout);
        _totalTextView = (TextView) findViewById(R.id.total_text_view);
        _totalValueTextView = (TextView) findViewById(R.id.total_value_text_view);
        _instructionTextView = (TextView) findViewById(R.id.instruction_text_view);
        _instructionEditText = (EditText) findViewById(R.id.instruction_value_edit_text);
        _roomNumberTextView = (TextView) findViewById(R.id.room_number_text_view);
        _roomNumberValueEditText = (EditText) findViewById(R.id.room_number_value_text_view);
        _yourNameTextView = (TextView) findViewById(R.id.your_name_text_view);
        _yourNameValueEditText = (EditText) findViewById(R.id.your_name_value_text_view);
        _orderButton = (Button) findViewById(R.id.order_button);
        _deliverTextView = (TextView) findViewById(R.id.deliver_text_view);
        _optionDeliver = (RadioGroup) findViewById(R.id.radioDeliver);
        _option1 = (RadioButton) findViewById(R.id.radio1);
        _option2 = (RadioButton) findViewById(R.id.radio2);
        _option3 = (RadioButton) findViewById(R.id.radio3);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result from a started activity is ignored; only the slide-in and slide-out
        // transition is applied.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
}
