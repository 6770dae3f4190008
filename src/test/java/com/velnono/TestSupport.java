package com.velnono;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.bumptech.glide.Glide;
import com.velnono.core.helper.DataManager;

import java.lang.reflect.Field;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import cms.CmsServer;

/** The host's part in the tests: the CMS stand-in, the saved content, and waiting for the network. */
public final class TestSupport {
    /**
     * This path is relative, so it resolves against the working directory the tests run from.
     */
    public static final Path DATA = Paths.get("stubs/cms/data");
    /**
     * One server per JVM, shared by all tests.
     */
    private static CmsServer sCms;

    /** Starts the CMS stand-in once and points the app's hosts at it. */
    public static synchronized CmsServer cms() {
        if (sCms == null) {
            // Port 0 takes any free port, and host() gives the address actually in use.
            sCms = CmsServer.start(0, DATA);
            // Both hosts point to the same server.
            System.setProperty("gfi.service.host", sCms.host());
            System.setProperty("gfi.booking.host", sCms.host());
        }
        return sCms;
    }

    /** The stand-in's data file as the stand-in serves it. */
    public static String served(String name) throws Exception {
        // Uses the same replacement as the server, so saved content names the running host.
        return new String(Files.readAllBytes(DATA.resolve(name)), StandardCharsets.UTF_8).replace("{{HOST}}", cms().host());
    }

    /**
     * Saves the build, today and strings content as the app does, and loads it in English. Glide
     * starts anew, as in a new app process: its static engine would keep a load that an earlier
     * test left unfinished, and a load of the same image would wait on it forever.
     */
    public static DataManager loadContent() throws Exception {
        Field glide = Glide.class.getDeclaredField("glide");
        glide.setAccessible(true);
        // Clears the private static field. If Glide renamed the field, getDeclaredField would
        // throw.
        glide.set(null, null);
        Context context = RuntimeEnvironment.getApplication();
        // Set to English before the load, so the content is read in English.
        Locale.setDefault(Locale.ENGLISH);
        DataManager.writeFile(context, "tmp_content_vi.json", served("build.json"));
        DataManager.rename(context, "tmp_content_vi.json", DataManager.CONTENT_FILE);
        DataManager.writeFile(context, DataManager.TODAY_FILE, served("today.json"));
        DataManager.writeFile(context, DataManager.STRINGS_FILE, served("strings.json"));
        // true forces a fresh load of the files just written.
        return DataManager.getInstance(true);
    }

    /** Runs the main looper until the condition holds, for up to ten seconds. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            // Sleeps so other threads can make progress between idles.
            Thread.sleep(20);
        }
        // One last idle and check, so a condition met right at the deadline still passes.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", condition.getAsBoolean());
    }
}
