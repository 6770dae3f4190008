/*
 * Robolectric tests of how DataManager parses the content saved by TestSupport.loadContent. They
 * cover counts per category, lookups and indexes by id and category, the explore sections and
 * their custom lists, and language selection. The two ids helpers turn literal ids or object lists
 * into ordered id lists, so orders can be compared with assertEquals. getInstance(true) is used
 * after a language change or a rewritten content file, to build DataManager again from the saved
 * file.
 */
package com.velnono;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.velnono.core.helper.DataManager;
import com.velnono.core.helper.GFIStringUtil;
import com.velnono.core.model.ExploreObject;
import com.velnono.core.model.ExploreSectionItem;
import com.velnono.core.model.ExploreType;
import com.velnono.core.model.Restaurant;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ContentTest {

    @After
    public void english() {
        // Locale.setDefault is JVM-wide, so the default is restored to English after each test.
        Locale.setDefault(Locale.ENGLISH);
    }

    @Test
    public void savedContentGivesHotelCategoriesAndIndexes() throws Exception {
        DataManager data = TestSupport.loadContent();
        File files = RuntimeEnvironment.getApplication().getFilesDir();
        assertTrue(new File(files, DataManager.CONTENT_FILE).exists());
        // The named temporary file must be absent once loading has finished, leaving only the
        // content file.
        assertTrue(!new File(files, "tmp_content_vi.json").exists());

        assertEquals("Creekside Grand Hotel", data.getHotel().getName());
        assertEquals("stay@creekside.example", data.getHotel().getEmail());
        assertEquals(2, data.getHotel().getImages().size());
        assertEquals(4, data.getRestaurants().size());
        assertEquals(4, data.getNightlife().size());
        assertEquals(4, data.getSightseeing().size());
        assertEquals(4, data.getShopping().size());
        assertEquals(3, data.getNeighborhoods().size());
        assertEquals(3, data.getExploreObjectsForExploreType(ExploreType.GALLERY).size());
        assertTrue(data.getExploreObjectForExploreType(ExploreType.RESTAURANT, "rest02") instanceof Restaurant);
        // A lookup by type only finds ids of that type, so a sightseeing id asked for under
        // RESTAURANT gives null.
        assertNull(data.getExploreObjectForExploreType(ExploreType.RESTAURANT, "sight01"));
        // A fresh application has no saved favorites, so that index is empty.
        assertTrue(data.getExploreObjectIndexForExploreType(ExploreType.FAVORITES).isEmpty());

        assertEquals(2, data.getShoppingByCategoryIndex().size());
        // The shopping category index is a list, so get(0) is the first category, holding shop01
        // and shop03 in that order.
        assertEquals(ids("shop01", "shop03"), ids(data.getShoppingByCategoryIndex().get(0)));
        assertEquals("Historic", data.getNeighborhoodCategoryIndex().get("nbcat01").getName());
        // Neighborhoods are grouped by category id: nbcat01 holds nb01 and nb02, in that order.
        assertEquals(ids("nb01", "nb02"), ids(data.getNeighborhoodsByCategory().get("nbcat01")));
        assertEquals(2, data.getGoodToKnow().size());
        assertEquals(2, data.getBeacons().size());
        assertEquals(2, data.getTodayItems().size());
        assertEquals(2, data.getApp().getLanguages().size());
        assertTrue(data.getApp().getFlags().getBeaconsEnabled());
        assertEquals("Lobby Lounge Radio", data.getApp().getWebRadio().getTitle());
        assertEquals(TestSupport.cms().host() + "/files/metro.pdf", data.getApp().getMetro());
    }

    @Test
    public void sectionsComeInSlotOrderWithTheirCustomLists() throws Exception {
        ExploreSectionItem[] sections = TestSupport.loadContent().getExploreSection().get_sections();

        // Nine sections in slot order: the custom list at 0, restaurant at 1, nightlife at 4 and
        // AROUNDME last at 8.
        assertEquals(9, sections.length);
        assertEquals("custom01", sections[0].getId());
        assertEquals("Our picks", sections[0].getTitle());
        // the custom list follows its entries' order and holds the indexed objects
        ArrayList<ExploreObject> picks = sections[0].getCustomList();
        // The custom list mixes types, so its entries are resolved across the indexes, in the
        // order the entries list them.
        assertEquals(ids("rest02", "sight01", "shop03"), ids(picks));
        assertEquals("Spice Garden", picks.get(0).getName());
        assertEquals("restaurant", sections[1].getId());
        // A default image inside a folder keeps only the part after the folder:
        // images/explore_restaurant.png gives /explore_restaurant.png.
        assertEquals("/explore_restaurant.png", sections[1].get_image());
        assertEquals(ExploreType.NIGHTLIFE, sections[4].get_type());
        assertEquals(4, sections[4].getCustomList().size());
        assertEquals(ExploreType.AROUNDME, sections[8].get_type());

        // a default image named without a folder is kept whole
        DataManager.writeFile(RuntimeEnvironment.getApplication(), DataManager.CONTENT_FILE,
                TestSupport.served("build.json").replace("images/explore_restaurant.png", "explore_restaurant.png"));
        // getInstance(true) rebuilds from the rewritten file, where the image has no folder, so
        // the name comes back unchanged.
        assertEquals("explore_restaurant.png", DataManager.getInstance(true).getExploreSection().get_sections()[1].get_image());
    }

    @Test
    public void contentAndStringsFollowTheLanguageWithEnglishAsFallback() throws Exception {
        TestSupport.loadContent();
        assertEquals("Search", GFIStringUtil.GFIgetString("SearchTitle"));

        // The new locale is read only when DataManager is built again, hence getInstance(true) on
        // the next line.
        Locale.setDefault(Locale.FRENCH);
        DataManager data = DataManager.getInstance(true);
        assertEquals("Rechercher", GFIStringUtil.GFIgetString("SearchTitle"));
        // A key missing in French falls back to its English text, and a key missing in both gives
        // an empty string.
        assertEquals("Type a name or a word", GFIStringUtil.GFIgetString("SearchSubtitle"));
        assertEquals("", GFIStringUtil.GFIgetString("introText3"));
        assertEquals("Grill de la Crique", data.getRestaurants().get(0).getName());
        assertEquals("Plan de la ville", data.getApp().getHomeMapButton());
    }

    /**
     * Builds the expected id list from literals, keeping their order.
     */
    static ArrayList<String> ids(String... ids) {
        ArrayList<String> list = new ArrayList<>();
        for (String id : ids) {
            list.add(id);
        }
        return list;
    }

    /**
     * Builds the actual id list from the objects, keeping their order, so ArrayList.equals
     * compares it with the expected list element by element.
     */
    static ArrayList<String> ids(ArrayList<? extends ExploreObject> objects) {
        ArrayList<String> list = new ArrayList<>();
        for (ExploreObject object : objects) {
            list.add(object.getId());
        }
        return list;
    }
}
