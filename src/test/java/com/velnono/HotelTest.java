/*
 * Tests the hotel section, the cart form, ordering, the web radio and the magazine under
 * Robolectric. Sections are shown by starting the generic host activity with a fragment class name
 * and reading the window's view tree after idling. click idles after each tap so the views reflect
 * it, and started takes the next activity started anywhere in the application. The cart is a
 * shared singleton, so the After method empties it and switches order failures off. cart builds a
 * fresh cart with chosen counts of the first two room-service items.
 */
package com.velnono;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnono.app.DummyFragmentActivity;
import com.velnono.app.hotel.CartFormActivity;
import com.velnono.app.hotel.HotelSectionAsFragment;
import com.velnono.app.hotel.webradio.WebRadioActivity;
import com.velnono.app.magazine.MagazineSectionAsFragment;
import com.velnono.core.helper.CartManager;
import com.velnono.core.helper.DataManager;
import com.velnono.core.service.WebRadioService;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class HotelTest {

    @After
    public void reset() {
        // CartManager is a singleton that outlives a test, so items left here would show up in the
        // next test's cart.
        CartManager.getInstance().getCart().clear();
        TestSupport.cms().failOrders(false);
    }

    static View section(Class<?> fragment) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DummyFragmentActivity.class)
                .putExtra("fragment_name", fragment.getName()).putExtra("toolbar_activated", true);
        return root(Robolectric.buildActivity(DummyFragmentActivity.class, intent).setup().get());
    }

    static View root(Activity activity) {
        // Idles first so posted work has run, then returns the decor view so lookups reach every
        // view in the window.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getWindow().getDecorView();
    }

    /**
     * Joins the texts of the given ids with a bar, so two ids give "name|price" and a single id
     * gives its text alone.
     */
    static String text(View view, int... ids) {
        String text = "";
        for (int id : ids) {
            text += (text.isEmpty() ? "" : "|") + view.<TextView>findViewById(id).getText();
        }
        return text;
    }

    /**
     * Returns its argument so clicks can be chained, with the looper idled after each one.
     */
    static View click(View view, int id) {
        view.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return view;
    }

    static View child(View root, int list, int index) {
        return root.<ViewGroup>findViewById(list).getChildAt(index);
    }

    /**
     * Takes the result of a click so the click runs first. It then reads the next intent started
     * through the application.
     */
    static Intent started(Object clicked) {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void hotelSection() throws Exception {
        TestSupport.loadContent();
        View root = section(HotelSectionAsFragment.class);
        assertEquals("Creekside Grand Hotel|A quiet hotel on the creek, close to the souks.|stay@creekside.example|+971 4 000 0000",
                text(root, R.id.hotel_name, R.id.hotel_body, R.id.hotel_email, R.id.hotel_phone));
        assertEquals(2, root.<ViewGroup>findViewById(R.id.hotel_gallery).getChildCount());
        // The first orderable item, with its price shown using a thousands separator.
        assertEquals("Caviar tasting|1,200 AED", text(root, R.id.line_orderable_description_text_view, R.id.line_orderable_price_text_view));

        assertEquals("Spa weekend|Two nights and a massage.", text(root, R.id.today_item_title, R.id.today_item_body));
        // The share text ends with the offer's page under the CMS host.
        Intent share = started(click(root, R.id.today_item_share));
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(TestSupport.cms().host() + "/files/offer01.html"));

        // Clicking the radio row starts WebRadioActivity, and its label stays the radio's name.
        assertEquals("Lobby Lounge Radio", text(click(root, R.id.hotel_web_radio), R.id.hotel_web_radio));
        assertEquals(WebRadioActivity.class.getName(), started(root).getComponent().getClassName());
    }

    @Test
    public void itemRow() throws Exception {
        TestSupport.loadContent();
        View row = child(section(HotelSectionAsFragment.class), R.id.hotel_room_service, 0);
        // Minus at zero stays at zero; then plus, plus, minus leaves one. This shows the count
        // never drops below zero.
        click(click(click(click(row, R.id.button_minus_image), R.id.button_plus_image), R.id.button_plus_image), R.id.button_minus_image);
        assertEquals("1", text(row, R.id.how_many_item_booked_text_view));
        assertFalse(row.findViewById(R.id.feature_description_text_view).isShown());
        // Tapping the line brings the description into view.
        assertEquals("Served with blinis", text(click(row, R.id.orderable_line_linear_layout), R.id.feature_description_text_view));
        assertTrue(row.findViewById(R.id.feature_description_text_view).isShown());

        // Adding to the cart moves the shown count into the cart, resets the row to 0 and opens
        // the cart form.
        click(row, R.id.button_add_to_cart);
        assertEquals(1, CartManager.getInstance().getNbofItem(DataManager.getInstance().getRoomService().get(0)));
        assertEquals("0", text(row, R.id.how_many_item_booked_text_view));
        assertEquals(CartFormActivity.class.getName(), started(row).getComponent().getClassName());

        // with disableCart the ordering controls are hidden
        DataManager.writeFile(RuntimeEnvironment.getApplication(), DataManager.CONTENT_FILE,
                TestSupport.served("build.json").replace("\"disableCart\": false", "\"disableCart\": true"));
        // Reloads content from the edited file so the rebuilt section reads disableCart.
        DataManager.getInstance(true);
        row = child(section(HotelSectionAsFragment.class), R.id.hotel_room_service, 0);
        assertFalse(row.findViewById(R.id.button_plus_image).isShown() || row.findViewById(R.id.button_add_to_cart).isShown());
    }

    /**
     * Loads content, empties the cart, adds the first two room-service items in the given counts
     * and opens the cart form. Zero of each gives an empty cart.
     */
    static CartFormActivity cart(int caviar, int sandwich) throws Exception {
        DataManager data = TestSupport.loadContent();
        CartManager.getInstance().getCart().clear();
        CartManager.getInstance().addXItemsToCart(data.getRoomService().get(0), caviar);
        CartManager.getInstance().addXItemsToCart(data.getRoomService().get(1), sandwich);
        return Robolectric.buildActivity(CartFormActivity.class).setup().get();
    }

    @Test
    public void cart() throws Exception {
        View root = root(cart(2, 1));
        ViewGroup lines = root.findViewById(R.id.cart_item_list_linear_layout);
        // Two caviar at 1,200 plus one sandwich at 45 make 2,445.
        assertEquals("2,445 AED", text(root, R.id.total_value_text_view));
        // in the HashMap's order
        View sandwich = lines.getChildAt(0);
        View caviar = lines.getChildAt(1);
        assertEquals("2 x Caviar tasting|2,400 AED", text(caviar, R.id.item_many_and_name_text_view, R.id.item_price_text_view));

        // Tapping a line opens its edit controls, where plus and minus change the count and the
        // total at once: three caviar make 3,645.
        click(caviar, R.id.item_info_line_linear_layout);
        click(caviar, R.id.mod_item_button_plus_text_view);
        assertEquals("3 x Caviar tasting", text(caviar, R.id.mod_item_many_and_name_text_view));
        assertEquals("3,645 AED", text(root, R.id.total_value_text_view));
        // Four minus taps from three stop at zero, leaving only the 45 sandwich. The zero-count
        // caviar line stays listed for now.
        for (int i = 0; i < 4; i++) {
            click(caviar, R.id.mod_item_button_minus_text_view);
        }
        assertEquals("0 x Caviar tasting", text(caviar, R.id.mod_item_many_and_name_text_view));
        assertEquals("45 AED", text(root, R.id.total_value_text_view));
        assertEquals(2, lines.getChildCount());
        // Opening the sandwich line drops the zero-count caviar line, leaving one line.
        click(sandwich, R.id.item_info_line_linear_layout);
        assertEquals(1, lines.getChildCount());
        assertTrue(sandwich.findViewById(R.id.mod_item_info_line_linear_layout).isShown());

        root = root(cart(0, 0));
        // An empty cart shows the empty message instead of the item list.
        assertEquals("Your cart is empty", text(root, R.id.empty_cart_text_view));
        assertFalse(root.findViewById(R.id.cart_item_list_linear_layout).isShown());

        // a price in decimals counts in full, and a text price shows as it is
        DataManager.writeFile(RuntimeEnvironment.getApplication(), DataManager.CONTENT_FILE, TestSupport.served("build.json").replace("\"45\"", "\"0.50\""));
        // After the reload, two sandwiches at 0.50 total 1.00, and the cake's text price adds
        // nothing to the total.
        DataManager data = DataManager.getInstance(true);
        CartManager.getInstance().addXItemsToCart(data.getRoomService().get(1), 2);
        CartManager.getInstance().addXItemsToCart(data.getRoomService().get(2), 1);
        root = root(Robolectric.buildActivity(CartFormActivity.class).setup().get());
        assertEquals("1.00 AED", text(root, R.id.total_value_text_view));
        lines = root.findViewById(R.id.cart_item_list_linear_layout);
        String shown = text(lines.getChildAt(0), R.id.item_many_and_name_text_view, R.id.item_price_text_view) + "/"
                + text(lines.getChildAt(1), R.id.item_many_and_name_text_view, R.id.item_price_text_view);
        // The order of the lines is not checked, only that both appear.
        assertTrue(shown, shown.contains("2 x Club sandwich|1.00 AED") && shown.contains("1 x Birthday cake|On request"));
    }

    /**
     * Fills in the room number and name, then taps order and idles.
     */
    static void order(Activity activity, String room, String name) {
        activity.<TextView>findViewById(R.id.room_number_value_text_view).setText(room);
        activity.<TextView>findViewById(R.id.your_name_value_text_view).setText(name);
        click(root(activity), R.id.order_button);
    }

    static String dialog() {
        // The message of the latest alert dialog, used for both validation and confirmation texts.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void order() throws Exception {
        CartFormActivity activity = cart(2, 1);
        // The CMS keeps every order it receives; before marks the index where this test's order
        // lands.
        int before = TestSupport.cms().orders().size();
        activity.<TextView>findViewById(R.id.instruction_value_edit_text).setText("No ice");
        // radio2 selects delivery billing, as the posted form shows.
        click(root(activity), R.id.radio2);
        order(activity, "512", "Ann");
        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // The form posts the instructions, room, name, billing and each item as an indexed _id and
        // number pair, with the sandwich first in the cart's order.
        assertEquals("{instructions=No ice, roomNumber=512, items[0][_id]=item02, items[0][number]=1, items[1][_id]=item01, "
                + "items[1][number]=2, name=Ann, billing=delivery}", TestSupport.cms().orders().get(before).toString());
        assertEquals("The request has been sent.", dialog());
        // Confirming the success dialog finishes the cart form.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        root(activity);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void orderErrors() throws Exception {
        CartFormActivity activity = cart(1, 0);
        // An empty name fails the check before anything is sent.
        order(activity, "512", "");
        assertEquals("Please fill in your room number and name", dialog());

        // When the CMS fails, the error shows as a toast rather than a dialog.
        TestSupport.cms().failOrders(true);
        order(activity, "512", "Ann");
        TestSupport.waitFor(() -> "The order could not be sent".equals(ShadowToast.getTextOfLatestToast()));

        // An empty cart is refused even with the room and name filled in.
        order(cart(0, 0), "512", "Ann");
        assertEquals("Your cart has no items", dialog());
    }

    /** Tagged with the action button's icon. */
    static View controls(WebRadioService service) {
        // Inflates the foreground notification's remote views into a frame, so its buttons can be
        // clicked like ordinary views.
        View view = shadowOf(service).getLastForegroundNotification().contentView.apply(service, new FrameLayout(service));
        ImageView action = view.findViewById(R.id.notification_web_radio_action_button);
        view.setTag(shadowOf(action.getDrawable()).getCreatedFromResId());
        return view;
    }

    @Test
    public void webRadio() throws Exception {
        TestSupport.loadContent();
        // The stream URL gets media info: ten minutes long and prepared after one second. That is
        // why Play starts disabled and the clock is advanced two seconds.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(DataManager.getInstance().getApp().getWebRadio().getURL()),
                new ShadowMediaPlayer.MediaInfo(600000, 1000));
        WebRadioService service = Robolectric.buildService(WebRadioService.class).create().get();
        // Binding the activity to this service instance lets the test check the same service the
        // activity controls.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), WebRadioService.class), service.onBind(null));
        var controller = Robolectric.buildActivity(WebRadioActivity.class).setup();
        View root = root(controller.get());
        assertFalse(root.findViewById(R.id.web_radio_play_button).isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("Pause", text(click(root, R.id.web_radio_play_button), R.id.web_radio_play_button));
        assertEquals("Play", text(click(root, R.id.web_radio_play_button), R.id.web_radio_play_button));
        // reopened on the paused radio, Play is enabled and starts it
        controller.pause().stop().destroy();
        controller = Robolectric.buildActivity(WebRadioActivity.class).setup();
        root = root(controller.get());
        assertTrue(root.findViewById(R.id.web_radio_play_button).isEnabled());
        assertEquals("Pause", text(click(root, R.id.web_radio_play_button), R.id.web_radio_play_button));

        // With the activity stopped, the notification controls the radio.
        controller.pause().stop();
        // Each controls view is tagged before its click, so the tag shows the icon at the moment
        // of the tap: pause while playing, then play once paused. The second tap resumes playback.
        assertEquals(R.drawable.ic_web_radio_pause, click(controls(service), R.id.notification_web_radio_action_button).getTag());
        assertEquals(R.drawable.ic_web_radio_play, click(controls(service), R.id.notification_web_radio_action_button).getTag());
        assertTrue(service.isPlaying());
        // Close stops playback and takes the service out of the foreground.
        click(controls(service), R.id.notification_web_radio_close_button);
        assertFalse(service.isPlaying());
        assertTrue(shadowOf(service).isForegroundStopped());
    }

    @Test
    public void magazine() throws Exception {
        TestSupport.loadContent();
        View root = section(MagazineSectionAsFragment.class);
        // Two magazine items. The first item's share text ends with its today path and the
        // language.
        assertEquals(2, root.<ViewGroup>findViewById(R.id.magazine_items).getChildCount());
        assertEquals("Fireworks at the creek", text(root, R.id.today_item_title));
        Intent share = started(click(root, R.id.today_item_share));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("/today/today01?lang=en"));
    }
}
