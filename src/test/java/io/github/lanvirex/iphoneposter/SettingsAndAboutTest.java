/*
 * Robolectric tests that drive the settings, about and launcher screens through their visible
 * views. Each test builds an activity, finds views by the start of their text, clicks them, and
 * then checks the preferences, the provider's config JSON, files, started intents, toasts or
 * dialogs. setUp clears the "config" preferences and sets followed with follow_gate_version 2, and
 * the launcher test lowers that version to 1 and expects a redirect to FollowActivity. The
 * announcement tests wait for background work by polling and idling the main looper.
 */
package io.github.lanvirex.iphoneposter;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsAndAboutTest {
    private Context ctx;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        // State 1 presets both IntegrityCheck caches as passed; the same call nulls ConfigLoader's
        // cachedConfig, so an earlier test's config is not reused.
        TestSupport.integrity(1);
        ctx = RuntimeEnvironment.getApplication();
        prefs = ctx.getSharedPreferences("config", 0);
        // commit() writes synchronously, and clear() drops keys such as global or c_ entries left
        // by an earlier test.
        prefs.edit().clear().putBoolean("followed", true).putInt("follow_gate_version", 2).commit();
    }

    /**
     * Depth-first search that returns the first TextView whose text starts with the prefix, or
     * null. Buttons extend TextView, so they match as well.
     */
    private static View find(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().startsWith(text)) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static View click(Activity a, String text) {
        View v = find(a.getWindow().getDecorView(), text);
        // The label is the assertion message, so a failure names the missing control.
        assertNotNull(text, v);
        v.performClick();
        return v;
    }

    @Test
    public void launcherSettingsRedirectsToFollowWhenNotFollowed() throws Exception {
        prefs.edit().putInt("follow_gate_version", 1).commit();
        // Resolves the launcher activity from the package's launch intent instead of naming a
        // class.
        Intent launch = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
        Activity a = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class), launch).setup().get();
        assertTrue(a.isFinishing());
        assertEquals(FollowActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void controlsWriteKeysThatTheProviderServes() throws Exception {
        // The provider is registered under its authority before any controls change, so
        // call("config") below reads what the controls wrote.
        PosterProvider provider = Robolectric.setupContentProvider(PosterProvider.class, PosterProvider.AUTHORITY);
        SettingsActivity a = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        click(a, "显示号码");
        View dimTitle = find(a.getWindow().getDecorView(), "暗化程度");
        ViewGroup page = (ViewGroup) dimTitle.getParent();
        ((SeekBar) page.getChildAt(page.indexOfChild(dimTitle) + 1)).setProgress(60);
        click(a, "全局海报效果");
        JSONObject o = new JSONObject(provider.call("config", null, null).getString("json"));
        assertTrue(o.getBoolean("showNumber"));
        assertEquals(60, o.getInt("dim"));
        assertEquals(PosterEffects.FROSTED, o.getString("effectGlobal"));
    }

    @Test
    public void pickedImageLandsInPostersAndRemovingItDeletesTheFile() throws Exception {
        File src = new File(ctx.getCacheDir(), "pick.png");
        try (FileOutputStream out = new FileOutputStream(src)) {
            // These three bytes are later read back through the provider and compared byte for
            // byte.
            out.write(new byte[]{9, 8, 7});
        }
        SettingsActivity a = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        click(a, "选择图片");
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // Delivers the picked file as the result. The activity stores a copy under files/posters
        // and keeps its name at key global.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(src)));
        String name = prefs.getString("global", null);
        File poster = new File(new File(ctx.getFilesDir(), "posters"), name);
        assertTrue(poster.exists());
        click(a, "移除");
        assertFalse(poster.exists());
        assertNull(prefs.getString("global", null));

        // Registers the provider so the content URI below resolves through the content resolver.
        Robolectric.setupContentProvider(PosterProvider.class, PosterProvider.AUTHORITY);
        View add = find(a.getWindow().getDecorView(), "添加联系人海报");
        ViewGroup page = (ViewGroup) add.getParent();
        ((TextView) page.getChildAt(page.indexOfChild(add) - 1)).setText("+86 139-0000-1111");
        add.performClick();
        pick = shadowOf(a).getNextStartedActivityForResult().intent;
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(src)));
        String stored = prefs.getString("c_+8613900001111", null);
        assertNotNull(stored);
        try (java.io.InputStream in = ctx.getContentResolver().openInputStream(
                Uri.parse("content://" + PosterProvider.AUTHORITY + "/img/" + stored))) {
            assertArrayEquals(new byte[]{9, 8, 7}, in.readAllBytes());
        }
    }

    @Test
    public void announcementWithTheHiddenAddressEndsInTheErrorToast() throws Exception {
        SettingsActivity a = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        click(a, "查看远程公告");
        // Polls at most 100 times, 50 ms apart (about 5 s). Each pass idles the main looper so
        // callbacks posted from the background fetch can run and show the toast.
        for (int i = 0; i < 100 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("获取公告失败"));
    }

    @Test
    public void fetchedAnnouncementFromALoopbackServerShowsItsDialog() throws Exception {
        byte[] json = "{\"title\":\"测试公告\",\"message\":\"你好\"}".getBytes(StandardCharsets.UTF_8);
        // Port 0 lets the system pick a free port, which is read back through
        // getAddress().getPort().
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // /anno serves the JSON as Base64 behind a prefix, /missing serves a 404, and any
            // other path serves the raw JSON.
            byte[] body = path.equals("/anno") ? ("IPHONE_POSTER_ANNO:" + java.util.Base64.getEncoder().encodeToString(json))
                    .getBytes(StandardCharsets.UTF_8) : path.equals("/missing") ? "Not Found".getBytes(StandardCharsets.UTF_8) : json;
            exchange.sendResponseHeaders(path.equals("/missing") ? 404 : 200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            SettingsActivity a = Robolectric.buildActivity(SettingsActivity.class).setup().get();
            // An array so the callback lambda can hand back the announcement and the error. It is
            // reset before each path.
            Object[] got = new Object[2];
            for (String path : new String[] {"/missing", "/anno", "/"}) {
                got[0] = got[1] = null;
                PosterAnnouncements.fetchAnnouncement(a, "http://127.0.0.1:" + server.getAddress().getPort() + path,
                        (announcement, error) -> {
                            got[0] = announcement;
                            got[1] = error;
                            PosterAnnouncements.showAnnouncement(a, announcement);
                        });
                // Stops as soon as either the announcement or the error has been set.
                for (int i = 0; i < 100 && got[0] == null && got[1] == null; i++) {
                    Thread.sleep(50);
                    ShadowLooper.idleMainLooper();
                }
                if (path.equals("/missing")) {
                    assertNull(got[0]);
                    // The error text joins the exception's simple name and its message.
                    assertEquals("IllegalStateException: HTTP 404", got[1]);
                } else {
                    assertEquals("测试公告", ((PosterAnnouncements.Announcement) got[0]).title);
                }
            }
            // The latest dialog comes from the last fetch ("/"), and both successful fetches carry
            // the same title.
            assertNotNull(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "测试公告"));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void aboutShowsTheVersionAndOpensTheChangelog() {
        AboutActivity a = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // Only the start of the label is matched, so the check holds with text after the version.
        assertNotNull(find(a.getWindow().getDecorView(), "版本 2.12"));
        click(a, "更新日志");
        assertEquals(ChangelogActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
