/*
 * Robolectric checks of content helper rules: image URLs built against the local CmsServer host,
 * price text and cart counting, and language fallback in I18n. Only the first test needs
 * loadContent for the host and content. The locale is reset after each test because the i18n test
 * changes the JVM default.
 */
package com.velnono;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.velnono.core.helper.CartManager;
import com.velnono.core.helper.CurrencyUtils;
import com.velnono.core.helper.DataManager;
import com.velnono.core.helper.I18n;
import com.velnono.core.helper.ImageUtil;
import com.velnono.core.helper.URLBuilder;
import com.velnono.core.model.Item;

import java.util.Locale;

import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @After
    public void english() {
        // Restores the default that the i18n test changes, since Locale.setDefault lasts for the
        // whole JVM.
        Locale.setDefault(Locale.ENGLISH);
    }

    @Test
    public void imageUrlsUseTheAssetRootAndTheCacheManifest() throws Exception {
        DataManager data = TestSupport.loadContent();
        String root = TestSupport.cms().host() + "/assets/images/modified/";
        // The 632x316 request is not echoed: the URL carries 442x221 and the content's cache part
        // before the extension.
        assertEquals(root + "img-rest01.442x221.c3f9.jpeg", ImageUtil.urlForSize(data.getRestaurants().get(0).getImage(), 632, 316));
        assertEquals(root + "img-logo.0x0.png", ImageUtil.urlForSize(data.getApp().getLogo(), 0, 0));
        // A null image gives an empty URL rather than an exception.
        assertEquals("", ImageUtil.urlForSize((com.velnono.core.model.Image) null, 10, 10));
        // an asset array gives its first asset's image
        assertEquals("img-a", ImageUtil.imageFromJson((JSONObject) JSONValue.parse("{\"asset\":[{\"image\":{\"_id\":\"img-a\"}},{\"image\":{\"_id\":\"img-b\"}}]}")).getId());
        // The share link puts the voucher id after /voucher/ and the language in the query.
        assertEquals("cms.venueguide.example/share/55a4f1c2e4b0hotel0001/voucher/v9?lang=en", URLBuilder.shareVoucher("v9"));
    }

    @Test
    public void pricesAndCartCounts() {
        assertEquals("1,200 AED", CurrencyUtils.getPriceFormattedByCurrency(CurrencyUtils.PriceType.NUMERIC, "1,200", "AED"));
        assertEquals("On request", CurrencyUtils.getPriceFormattedByCurrency(CurrencyUtils.PriceType.TEXT, "On request", "AED"));
        assertEquals("", CurrencyUtils.getPriceFormattedByCurrency(CurrencyUtils.PriceType.NUMERIC, "", "AED"));

        CartManager cart = CartManager.getInstance();
        // getInstance hands back shared state, so it is emptied before counting.
        cart.getCart().clear();
        Item cake = item("{\"_id\":\"item03\",\"price\":\"On request\"}");
        cart.addXItemsToCart(cake, 2);
        // Items match by _id alone: this one has no price yet joins cake, giving one entry with 3.
        cart.addXItemsToCart(item("{\"_id\":\"item03\"}"), 1);
        assertEquals(1, cart.getCart().size());
        assertEquals(3, cart.getNbofItem(cake));
        // Taking away all 3 drops the entry as well as the count.
        cart.removeXItemsToCart(cake, 3);
        assertEquals(0, cart.getNbofItem(cake));
        assertEquals(0, cart.getCart().size());
    }

    @Test
    public void i18nFallsBackToEnglish() {
        JSONObject model = (JSONObject) JSONValue.parse("{\"i18n\":{\"en\":{\"title\":\"Map\",\"list\":[\"a\",\"b\"],\"asset\":{\"image\":{\"_id\":\"en-img\"}}},"
                + "\"fr\":{\"title\":\"\",\"other\":\"x\"}}}");
        Locale.setDefault(Locale.FRENCH);
        assertEquals("Map", I18n.valueForKey("title", model, true));
        // With false there is no fallback, so French's empty title comes back as is.
        assertEquals("", I18n.valueForKey("title", model, false));
        assertNull(I18n.valueForKey("missing", model, true));
        assertEquals("en-img", I18n.imageIdValueForJSONObject(model));
        // a table falls back by language only: French exists, so its missing table gives null
        assertNull(I18n.tableValueForKey("list", model));
        // German has no i18n entry, so the table comes from English.
        Locale.setDefault(Locale.GERMAN);
        assertArrayEquals(new String[]{"a", "b"}, I18n.tableValueForKey("list", model));
    }

    private static Item item(String json) {
        return new Item((JSONObject) JSONValue.parse(json));
    }
}
