/*
 * Shows the poster over an in-call activity of the dialer. scheduleAttach posts the attach on the
 * activity's window, so it runs once the views exist; each attach replaces the activity's earlier
 * overlay, so repeated schedules never stack. The overlay is the poster image (the contact's
 * poster, else the global one, else with useContactPhoto the contact's photo) under a
 * ScrimDrawable, with PosterEffects, the contact photo, the name and, with showNumber, the number.
 * Every step is guarded and logged, so a failure leaves the dialer as it was.
 */
package io.github.lanvirex.iphoneposter;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.poster.CallMonitor;
import app.poster.ConfigLoader;
import app.poster.PosterConfig;
import app.poster.RoundImageView;
import app.poster.ScrimDrawable;
import app.poster.Theme;

import de.robv.android.xposed.XposedBridge;

import java.io.InputStream;
import java.util.WeakHashMap;

public class PosterOverlay {
    /**
     * Holds one overlay per activity; the weak keys let an activity's entry drop once nothing else
     * holds the activity, and removeOverlay takes an entry out before its view is removed.
     */
    private static final WeakHashMap<Activity, View> overlays = new WeakHashMap<>();

    public static void scheduleAttach(final Activity activity) {
        try {
            // Posting to the decor view defers attach to a later pass of the UI thread's queue,
            // after the activity's views exist; two posts in a row run attach twice, and the
            // second replaces the first's overlay.
            activity.getWindow().getDecorView().post(new Runnable() {
                @Override
                public void run() {
                    attach(activity);
                }
            });
        } catch (Throwable t) {
            XposedBridge.log("[iPhonePoster] 海报调度失败: " + t);
        }
    }

    public static void detach(Activity activity) {
        try {
            // Removal runs at once rather than being posted, so the overlay is gone before the
            // caller continues.
            removeOverlay(activity);
        } catch (Throwable t) {
            XposedBridge.log("[iPhonePoster] 海报移除失败: " + t);
        }
    }

    /**
     * The key of a number in the config's map (c_<key> in the settings): its digits, keeping a
     * leading '+'; null when there are none.
     */
    static String contactKey(String number) {
        if (number == null) return null;
        // Example: "+1 (555) 010-0" keeps the digits 15550100 and, because the trimmed text starts
        // with '+', gives "+15550100"; " 555-0100" gives "5550100"; text with no digits gives
        // null.
        String digits = number.replaceAll("[^0-9]", "");
        if (digits.isEmpty()) return null;
        return number.trim().startsWith("+") ? "+" + digits : digits;
    }

    private static void removeOverlay(Activity activity) {
        View old = overlays.remove(activity);
        // The view is removed from whatever ViewGroup holds it; an entry whose view has no such
        // parent is only dropped from the map.
        if (old != null && old.getParent() instanceof ViewGroup) ((ViewGroup) old.getParent()).removeView(old);
    }

    private static boolean isIncoming(String state) {
        // Substring matching counts any state name that contains one of the three words, for
        // example one ending in WAITING; a null state is never incoming.
        return state != null && (state.contains("RINGING") || state.contains("INCOMING") || state.contains("WAITING"));
    }

    private static void attach(Activity activity) {
        try {
            // The posted run can come after the activity has started finishing, and then it does
            // nothing.
            if (activity.isFinishing() || activity.isDestroyed()) return;
            try {
                // Refreshing CallMonitor first makes the number and state read below match the
                // visible call; if the refresh fails, the last recorded values are used.
                CallMonitor.onActivityVisible(activity);
            } catch (Throwable t) {
                XposedBridge.log("[iPhonePoster] 通话信息刷新失败: " + t);
            }
            PosterConfig cfg = ConfigLoader.load(activity);
            // The old overlay goes before any early return, so a disabled config, a state that is
            // not incoming or a missing image also clears a poster shown before.
            removeOverlay(activity);
            String number = CallMonitor.number;
            String state = CallMonitor.state;
            if (cfg.debug) {
                XposedBridge.log("[iPhonePoster] 附加海报: " + activity.getClass().getName()
                        + " number=" + number + " state=" + state + " enabled=" + cfg.enabled);
            }
            if (!cfg.enabled || (cfg.incomingOnly && !isIncoming(state))) return;

            String key = contactKey(number);
            // The poster is the number's own entry in cfg.map, else cfg.global; with neither, the
            // image stays null.
            String poster = key != null ? cfg.map.get(key) : null;
            if (poster == null) poster = cfg.global;
            // The stored file name is served by PosterProvider under /img/; readBitmap returns
            // null when the read fails.
            Bitmap image = poster == null ? null
                    : readBitmap(activity, Uri.parse("content://" + PosterProvider.AUTHORITY + "/img/" + poster));

            String contactName = null;
            Bitmap photo = null;
            if (number != null) {
                // PhoneLookup matches the raw number; only the first row counts, giving the
                // display name and, when present, a photo read from its URI.
                try (Cursor c = activity.getContentResolver().query(
                        Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number)),
                        new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup.PHOTO_URI},
                        null, null, null)) {
                    if (c != null && c.moveToFirst()) {
                        contactName = c.getString(0);
                        if (c.getString(1) != null) photo = readBitmap(activity, Uri.parse(c.getString(1)));
                    }
                } catch (Throwable t) {
                    // A failed lookup is logged only in debug mode and leaves the name and photo
                    // null.
                    if (cfg.debug) XposedBridge.log("[iPhonePoster] 联系人查询失败: " + t);
                }
            }
            // The contact photo becomes the backdrop only when no poster image was read, and it is
            // still used for the avatar below.
            if (image == null && cfg.useContactPhoto) image = photo;
            if (image == null) {
                if (cfg.debug) XposedBridge.log("[iPhonePoster] 无可用海报: " + poster);
                return;
            }

            FrameLayout overlay = new FrameLayout(activity);
            ImageView background = new ImageView(activity);
            background.setScaleType(ImageView.ScaleType.CENTER_CROP);
            background.setImageBitmap(image);
            // Effect precedence is the contact's entry in effectMap, then effectGlobal, then
            // cfg.effect; the contact key is looked up even when the image came from the global
            // poster.
            String effect = key != null ? cfg.effectMap.get(key) : null;
            if (effect == null) effect = cfg.effectGlobal;
            if (effect == null) effect = cfg.effect;
            PosterEffects.apply(background, effect, cfg.blur);
            overlay.addView(background, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            String mode = PosterEffects.normalizeMode(effect);
            // Only the particles and glow modes get an extra EffectView, placed above the image
            // and below the scrim.
            if (PosterEffects.PARTICLES.equals(mode) || PosterEffects.GLOW.equals(mode)) {
                overlay.addView(new PosterEffects.EffectView(activity, mode), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
            // Children are stacked in the order they are added, so the scrim covers the image and
            // the effect, and the info column added later stays above it.
            View scrim = new View(activity);
            scrim.setBackground(new ScrimDrawable(cfg.dim));
            overlay.addView(scrim, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            LinearLayout info = new LinearLayout(activity);
            info.setOrientation(LinearLayout.VERTICAL);
            info.setGravity(Gravity.CENTER_HORIZONTAL);
            info.setPadding(0, Theme.dpToPx(activity, 72), 0, 0);
            if (photo != null) {
                // The avatar is an 80dp square, and 40dp, half its side, is passed to
                // RoundImageView.
                RoundImageView avatar = new RoundImageView(activity, Theme.dpToPx(activity, 40));
                avatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
                avatar.setImageBitmap(photo);
                info.addView(avatar, new LinearLayout.LayoutParams(Theme.dpToPx(activity, 80), Theme.dpToPx(activity, 80)));
            }
            TextView name = new TextView(activity);
            name.setText(contactName != null ? contactName : "未知联系人");
            // The name uses the configured size, while the number below has a fixed size of 18.
            name.setTextSize(cfg.nameSize);
            name.setTextColor(Color.WHITE);
            name.setGravity(Gravity.CENTER);
            info.addView(name);
            if (cfg.showNumber && number != null) {
                TextView numberView = new TextView(activity);
                numberView.setText(number);
                numberView.setTextSize(18);
                numberView.setTextColor(Color.WHITE);
                numberView.setGravity(Gravity.CENTER);
                info.addView(numberView);
            }
            overlay.addView(info, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));

            ViewGroup content = activity.getWindow().getDecorView().findViewById(android.R.id.content);
            if (cfg.hideNative) {
                // The dialer's own backdrop goes, so only its controls stay over or under the poster.
                for (int i = 0; i < content.getChildCount(); i++) content.getChildAt(i).setBackground(null);
            }
            // With topLayer the overlay is appended as the last child and drawn above the dialer's
            // views; otherwise index 0 puts it beneath them.
            if (cfg.topLayer) {
                content.addView(overlay, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            } else {
                content.addView(overlay, 0, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
            // The overlay is recorded only after it is in the view tree, so removeOverlay finds
            // the overlay that is now shown.
            overlays.put(activity, overlay);
        } catch (Throwable t) {
            XposedBridge.log("[iPhonePoster] 海报附加失败: " + t);
        }
    }

    private static Bitmap readBitmap(Activity activity, Uri uri) {
        // Returns what BitmapFactory decodes, which is null for data it cannot decode; errors
        // while opening or reading are logged and also give null.
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in);
        } catch (Throwable t) {
            XposedBridge.log("[iPhonePoster] 读取图片失败: " + uri + " " + t);
            return null;
        }
    }
}
