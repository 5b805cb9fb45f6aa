/*
 * Robolectric tests drive PosterOverlay through the test InCallActivity and CallList. setUp writes
 * an 8x8 PNG as posters/p.img, maps c_5550100 to it in cleared config prefs, adds a call with that
 * number and clears CallMonitor, so each attach has to refresh CallMonitor from the call list. The
 * tests count the children of the activity's content frame, which is one for the activity's own
 * frame and two with the overlay, and they inspect the overlay's texts and scrim, the hooks
 * installed by the module's Xposed entry and CallMonitor's state names.
 */
package io.github.lanvirex.iphoneposter;

import static org.junit.Assert.*;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.poster.CallMonitor;
import app.poster.ScrimDrawable;

import com.android.incallui.InCallActivity;
import com.android.incallui.call.CallList;

import de.robv.android.xposed.XposedBridge;
import de.robv.android.xposed.callbacks.XC_LoadPackage;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PosterOverlayTest {
    private Context ctx;

    @Before
    public void setUp() throws Exception {
        TestSupport.integrity(1);
        ctx = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(PosterProvider.class, PosterProvider.AUTHORITY);
        File dir = new File(ctx.getFilesDir(), "posters");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "p.img"))) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // clear() drops prefs left by other tests, and commit writes them synchronously before the
        // provider reads them.
        ctx.getSharedPreferences("config", 0).edit().clear().putString("c_5550100", "p.img").commit();
        CallList.getInstance().onCallAdded(new CallList.Call("5550100", 2));
        CallMonitor.number = null;
        CallMonitor.state = null;
    }

    /**
     * Collects the text of every TextView in the tree, depth first.
     */
    private static List<String> texts(View v, List<String> out) {
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
        }
        return out;
    }

    private static ViewGroup content(InCallActivity a) {
        return a.findViewById(android.R.id.content);
    }

    private InCallActivity attached(boolean showNumber) throws Exception {
        ctx.getSharedPreferences("config", 0).edit().putBoolean("showNumber", showNumber).commit();
        TestSupport.integrity(1);
        InCallActivity a = Robolectric.buildActivity(InCallActivity.class).setup().get();
        // Two schedules before idling run attach twice; the test still sees one overlay, because
        // each attach removes the one before it.
        PosterOverlay.scheduleAttach(a);
        PosterOverlay.scheduleAttach(a);
        ShadowLooper.idleMainLooper();
        return a;
    }

    @Test
    public void attachShowsOnePosterWithTheNumberOnlyWhenAskedAndDetachRemovesIt() throws Exception {
        InCallActivity a = attached(false);
        // The two children are the activity's FrameLayout and the overlay, which sits at index 0
        // because the non-topLayer branch inserts it there.
        assertEquals(2, content(a).getChildCount());
        // The number shows that attach refreshed CallMonitor from the call list.
        assertEquals("5550100", CallMonitor.number);
        assertFalse(texts(content(a).getChildAt(0), new ArrayList<>()).contains("5550100"));
        ViewGroup overlay = (ViewGroup) content(a).getChildAt(0);
        List<Integer> alphas = new ArrayList<>();
        // This canvas only records the alpha byte, the top 8 bits, of each drawRect paint colour.
        Canvas canvas = new Canvas() {
            @Override
            public void drawRect(float left, float top, float right, float bottom, Paint paint) {
                alphas.add(paint.getColor() >>> 24);
            }
        };
        for (int i = 0; i < overlay.getChildCount(); i++) {
            if (!(overlay.getChildAt(i).getBackground() instanceof ScrimDrawable)) continue;
            // Each scrim drawable gets 100x200 bounds and is drawn twice; the assertions expect
            // three rectangles per draw and check the alphas of the second draw.
            overlay.getChildAt(i).getBackground().setBounds(0, 0, 100, 200);
            overlay.getChildAt(i).getBackground().draw(canvas);
            overlay.getChildAt(i).getBackground().draw(canvas);
        }
        assertEquals(6, alphas.size());
        assertEquals(List.of(255, 255, 76), alphas.subList(3, 6));
        // Detaching leaves only the activity's own frame.
        PosterOverlay.detach(a);
        assertEquals(1, content(a).getChildCount());

        // A fresh activity with showNumber set shows the number among the overlay's texts.
        assertTrue(texts(content(attached(true)).getChildAt(0), new ArrayList<>()).contains("5550100"));
    }

    @Test
    public void disabledConfigShowsNothing() throws Exception {
        ctx.getSharedPreferences("config", 0).edit().putBoolean("enabled", false).commit();
        // With enabled off, attach returns before adding anything.
        assertEquals(1, content(attached(true)).getChildCount());
    }

    @Test
    public void dialerHookAttachesThroughTheRecordedHooks() throws Throwable {
        XC_LoadPackage.LoadPackageParam lp = new XC_LoadPackage.LoadPackageParam();
        // A dialer load is simulated, and the entry class is the one named in the xposed_init
        // asset, so the test follows whatever class that file declares.
        lp.packageName = "com.android.dialer";
        lp.processName = "com.android.dialer";
        lp.classLoader = getClass().getClassLoader();
        String entry;
        try (java.io.InputStream in = ctx.getAssets().open("xposed_init")) {
            entry = new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8).trim();
        }
        ((de.robv.android.xposed.IXposedHookLoadPackage) Class.forName(entry).getDeclaredConstructor().newInstance())
                .handleLoadPackage(lp);
        ActivityController<InCallActivity> c = Robolectric.buildActivity(InCallActivity.class).setup();
        // onCreate is expected to run at least two recorded hooks, and idling the looper lets the
        // posted attach add the overlay.
        assertTrue(XposedBridge.runHooks(c.get(), "onCreate", null, (Object) null) >= 2);
        ShadowLooper.idleMainLooper();
        assertEquals(2, content(c.get()).getChildCount());
        // The onDestroy hook removes the overlay again.
        XposedBridge.runHooks(c.get(), "onDestroy", null);
        assertEquals(1, content(c.get()).getChildCount());
    }

    @Test
    public void callMonitorTracksTheHookedCallListAndClearsDisconnectedCalls() throws Throwable {
        // Once the hook is installed, each onCallAdded run with the same Call object, its state
        // changed in between, updates CallMonitor: 4 gives ACTIVE, 9 CONNECTING, 10 DISCONNECTING
        // and 7 DISCONNECTED.
        CallMonitor.hookCallList(getClass().getClassLoader());
        CallList.Call call = new CallList.Call("5550199", 4);
        XposedBridge.runHooks(CallList.getInstance(), "onCallAdded", null, call);
        assertEquals("5550199", CallMonitor.number);
        assertEquals("ACTIVE", CallMonitor.state);
        call.state = 9;
        XposedBridge.runHooks(CallList.getInstance(), "onCallAdded", null, call);
        assertEquals("CONNECTING", CallMonitor.state);
        call.state = 10;
        XposedBridge.runHooks(CallList.getInstance(), "onCallAdded", null, call);
        assertEquals("DISCONNECTING", CallMonitor.state);
        call.state = 7;
        XposedBridge.runHooks(CallList.getInstance(), "onCallAdded", null, call);
        assertEquals("DISCONNECTED", CallMonitor.state);
        // With no incoming call left, a visible in-call activity makes CallMonitor clear both the
        // number and the state.
        CallList.getInstance().incoming = null;
        CallMonitor.onActivityVisible(Robolectric.buildActivity(InCallActivity.class).setup().get());
        assertNull(CallMonitor.number);
        assertNull(CallMonitor.state);
    }
}
