/*
 * Robolectric tests of the CMS round trip through DataManager and GFIAPIClient, against the server
 * that TestSupport.cms runs. The first test overwrites the saved content, today and strings files
 * with older data and resets DataManager to read them. It then runs the three reloads, waits until
 * each callback has fired and checks the new data and the saved today file. A locale change
 * followed by resets must then read the saved files in French. The second test sends a like and
 * its removal, polling the server until each shows.
 */
package com.velnono;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.velnono.core.helper.DataManager;
import com.velnono.core.helper.GFIStringUtil;
import com.velnono.core.helper.Installation;
import com.velnono.core.net.GFIAPIClient;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CmsTest {

    @After
    public void english() {
        // Locale.setDefault is JVM-wide and one test switches to French, so it is restored to
        // English after each test.
        Locale.setDefault(Locale.ENGLISH);
    }

    @Test
    public void reloadsFetchSaveAndParseTheCmsContent() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        DataManager data = TestSupport.loadContent();
        // older saved content, replaced by what the CMS serves
        DataManager.writeFile(context, DataManager.CONTENT_FILE, TestSupport.served("build.json").replace("Creekside Grand Hotel", "Old Hotel"));
        DataManager.writeFile(context, DataManager.TODAY_FILE, "{\"items\": []}");
        DataManager.writeFile(context, DataManager.STRINGS_FILE, "{\"i18n\": {}}");
        // The resets read the files just written, giving a known old state that the reloads must
        // replace.
        data.resetHotelData();
        data.resetTodayData();
        data.resetStringsData();
        assertEquals("Old Hotel", data.getHotel().getName());
        assertEquals(0, data.getTodayItems().size());
        // The strings file now has an empty i18n map, so the key resolves to an empty string.
        assertEquals("", GFIStringUtil.GFIgetString("orderMyCart"));

        final AtomicInteger finished = new AtomicInteger();
        DataManager.OnReloadFinishedCallback callback = new DataManager.OnReloadFinishedCallback() {
            @Override
            public void reloadFinished() {
                // An AtomicInteger, since the reload callbacks may arrive on threads other than
                // the test's.
                finished.incrementAndGet();
            }
        };
        data.reloadHotelContent(context, callback);
        data.reloadTodayContent(context, callback);
        data.reloadStringsContent(context, callback);
        // One callback per reload; waitFor polls until all three have arrived.
        TestSupport.waitFor(() -> finished.get() == 3);

        assertEquals("Creekside Grand Hotel", data.getHotel().getName());
        assertEquals(TestSupport.cms().host() + "/assets/images/modified", data.getAssetRoot());
        assertEquals("Fireworks at the creek", data.getTodayItems().get(0).getTitle());
        assertEquals("My cart", GFIStringUtil.GFIgetString("orderMyCart"));
        // The today file must be saved byte for byte as the server served it.
        assertEquals(TestSupport.served("today.json"), new String(Files.readAllBytes(new File(context.getFilesDir(), DataManager.TODAY_FILE).toPath()), StandardCharsets.UTF_8));

        // the resets read the saved files again in the new language
        Locale.setDefault(Locale.FRENCH);
        data.resetHotelData();
        data.resetTodayData();
        data.resetStringsData();
        assertEquals("Un hôtel calme sur la crique, près des souks.", data.getHotel().getBody());
        assertEquals("Feu d'artifice sur la crique", data.getTodayItems().get(0).getTitle());
        assertEquals("Mon panier", GFIStringUtil.GFIgetString("orderMyCart"));
    }

    @Test
    public void likesReachTheCmsWithTheInstallationId() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        DataManager data = TestSupport.loadContent();
        // The installation id is the value the server is expected to record against the like.
        final String udid = Installation.id(context);

        GFIAPIClient.getInstance(context).addLike(data.getSightseeing().get(2));
        // Index 2 of the sightseeing list is sight03; the like shows once the server lists this
        // installation id for it.
        TestSupport.waitFor(() -> TestSupport.cms().likes("sight03").contains(udid));
        GFIAPIClient.getInstance(context).removeLike(data.getSightseeing().get(2));
        TestSupport.waitFor(() -> TestSupport.cms().likes("sight03").isEmpty());
    }
}
