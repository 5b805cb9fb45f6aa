/*
 * Robolectric tests of the follow and changelog screens, ConfigLoader and PosterProvider's file
 * serving. Under TestSupport.integrity(2) both screens show a dialog and build no views; under
 * integrity(1) each one builds a single root view. The config test writes prefs and reads them
 * back through the registered provider, where c_123 and effect_c_123 appear in map and effectMap
 * under "123".
 */
package io.github.lanvirex.iphoneposter;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.view.ViewGroup;

import org.robolectric.RuntimeEnvironment;

import app.poster.ConfigLoader;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ProviderAndGateTest {
    /**
     * Counts the views placed in the activity's content frame; zero means nothing was built.
     */
    private static int contentChildren(Activity a) {
        return ((ViewGroup) a.findViewById(android.R.id.content)).getChildCount();
    }

    @Test
    public void followAndChangelogWarnAndBuildNothingWhenTheCheckFails() throws Exception {
        TestSupport.integrity(2);
        for (Class<? extends Activity> c : java.util.List.of(FollowActivity.class, ChangelogActivity.class)) {
            Activity a = Robolectric.buildActivity(c).setup().get();
            // The latest dialog must be showing once each screen has been set up.
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            assertEquals(0, contentChildren(a));
        }
    }

    @Test
    public void followAndChangelogBuildTheirScreensBehindTheCheck() throws Exception {
        TestSupport.integrity(1);
        assertEquals(1, contentChildren(Robolectric.buildActivity(FollowActivity.class).setup().get()));
        assertEquals(1, contentChildren(Robolectric.buildActivity(ChangelogActivity.class).setup().get()));
    }

    @Test
    public void configLoaderReadsTheProvidersConfig() throws Exception {
        TestSupport.integrity(1);
        Robolectric.setupContentProvider(PosterProvider.class, PosterProvider.AUTHORITY);
        Context ctx = RuntimeEnvironment.getApplication();
        ctx.getSharedPreferences("config", 0).edit().putInt("dim", 55).putString("c_123", "a.img")
                .putString("effect_c_123", "glow").putBoolean("showNumber", true).commit();
        app.poster.PosterConfig cfg = ConfigLoader.load(ctx);
        assertEquals(55, cfg.dim);
        assertTrue(cfg.showNumber);
        assertEquals("a.img", cfg.map.get("123"));
        assertEquals("glow", cfg.effectMap.get("123"));
    }

    @Test
    public void openFileServesPostersAndRefusesBadNamesAndMissingFiles() throws Exception {
        PosterProvider provider = Robolectric.setupContentProvider(PosterProvider.class, PosterProvider.AUTHORITY);
        Context ctx = RuntimeEnvironment.getApplication();
        File dir = new File(ctx.getFilesDir(), "posters");
        dir.mkdirs();
        // Three arbitrary bytes, not an image, come back unchanged, so openFile serves the file as
        // it is stored.
        Files.write(new File(dir, "p.img").toPath(), new byte[]{1, 2, 3});
        Uri base = Uri.parse("content://" + PosterProvider.AUTHORITY + "/img/");
        try (java.io.InputStream in = ctx.getContentResolver().openInputStream(Uri.withAppendedPath(base, "p.img"))) {
            assertArrayEquals(new byte[]{1, 2, 3}, in.readAllBytes());
        }
        // One name is a URL-encoded "../" path aimed at the prefs file, and the other is a file
        // that does not exist; openFile must throw FileNotFoundException for both.
        for (String bad : new String[]{"..%2Fshared_prefs%2Fconfig.xml", "missing.img"}) {
            try {
                // Calling openFile on the provider directly skips the ContentResolver.
                provider.openFile(Uri.parse(base + bad), "r");
                fail(bad);
            } catch (FileNotFoundException expected) {
            }
        }
    }
}
