/*
 * Keeps the app's palette as mutable static color fields and builds styled views and drawables
 * from it. The static initializer loads the dark palette, and applyTheme switches palettes based
 * on a night_mode preference that defaults to true. The factory methods read the fields at call
 * time, so applyTheme must run before views are built, and views built earlier keep their old
 * colors.
 */
package app.poster;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class Theme {
    public static int background;
    public static int cardBackground;
    public static int primary;
    public static int stroke;
    public static int textPrimary;
    public static int textSecondary;
    public static int accent;
    public static int buttonBackground;
    public static int divider;
    public static int tileBackground;
    public static int hintText;
    public static int chipBackground;
    public static int chipStroke;
    public static int separator;
    public static int iconTint;
    public static int titleText;
    public static int subtitleText;
    public static int toolbarBackground;
    public static int dialogBackground;
    public static int white;
    public static int overlay;
    public static int onPrimary;
    public static int rippleTint;
    public static int rippleTintStrong;

    static {
        // Dark colors are loaded on first use of the class, before any Context is available.
        applyDarkColors();
    }

    private Theme() {
    }

    private static void applyLightColors() {
        background = -591620;
        cardBackground = -1446154;
        primary = -1;
        stroke = -1906446;
        textPrimary = -15722456;
        textSecondary = -10063739;
        accent = -16087809;
        buttonBackground = -1750963;
        divider = -1643533;
        tileBackground = -854534;
        hintText = -1774861;
        chipBackground = -3548692;
        chipStroke = -920070;
        separator = -1510913;
        iconTint = -1182983;
        titleText = -13352876;
        subtitleText = -6774093;
        toolbarBackground = -15787216;
        dialogBackground = -2498068;
        white = -1;
        overlay = -3024669;
        onPrimary = -1;
        rippleTint = 436207616;
        rippleTintStrong = 251658240;
    }

    private static void applyDarkColors() {
        background = -16051680;
        cardBackground = -16447474;
        primary = -15459289;
        stroke = -14668998;
        textPrimary = -657414;
        textSecondary = -7695194;
        accent = -16087809;
        buttonBackground = -47814;
        divider = -14668998;
        tileBackground = -15787994;
        hintText = -14536633;
        chipBackground = -13943208;
        chipStroke = -16051168;
        separator = -15325123;
        iconTint = -14471616;
        titleText = -2629912;
        subtitleText = -10787466;
        toolbarBackground = -15854046;
        dialogBackground = -14011066;
        white = -1;
        overlay = -13682359;
        onPrimary = -15722718;
        rippleTint = 872415231;
        rippleTintStrong = 452984831;
    }

    public static void applyTheme(Context context) {
        // With no saved preference, night mode is read as true, so the dark palette is used.
        if (isNightMode(context)) {
            applyDarkColors();
        } else {
            applyLightColors();
        }
    }

    public static boolean isNightMode(Context context) {
        return context.getSharedPreferences("config", Context.MODE_PRIVATE).getBoolean("night_mode", true);
    }

    public static void setNightMode(Context context, boolean night) {
        // apply writes asynchronously; the palette fields change only on the next applyTheme.
        context.getSharedPreferences("config", Context.MODE_PRIVATE).edit().putBoolean("night_mode", night).apply();
    }

    public static int dpToPx(Context context, float dp) {
        // Adds 0.5 before truncation to round; for example 14 dp at density 2.75 gives 38.5 + 0.5
        // = 39 px.
        return (int) ((context.getResources().getDisplayMetrics().density * dp) + 0.5f);
    }

    public static int getHorizontalPadding(Context context) {
        int swDp = context.getResources().getConfiguration().screenWidthDp;
        // Below 360 dp the padding is 14 dp and from 360 up to 599 dp it is 20 dp. From 600 dp it
        // is the larger of 20 dp in pixels and (swDp - 560) / 2, for example 120 when swDp is 800.
        return swDp >= 600 ? Math.max(dpToPx(context, 20.0f), (swDp - 560) / 2) : dpToPx(context, swDp < 360 ? 14.0f : 20.0f);
    }

    public static GradientDrawable createRoundedDrawable(Context context, int color, float cornerDp) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(dpToPx(context, cornerDp));
        return drawable;
    }

    public static GradientDrawable createStrokedBackground(Context context) {
        // Uses the current primary and stroke colors, with a fixed 20 dp corner and a 1 dp border.
        GradientDrawable drawable = createRoundedDrawable(context, primary, 20.0f);
        drawable.setStroke(dpToPx(context, 1.0f), stroke);
        return drawable;
    }

    public static RippleDrawable createRippleBackground(Context context, int color, float cornerDp) {
        GradientDrawable content = createRoundedDrawable(context, color, cornerDp);
        // The mask has the same corner radius, so the ripple stays inside the rounded shape.
        GradientDrawable mask = createRoundedDrawable(context, Color.WHITE, cornerDp);
        return new RippleDrawable(ColorStateList.valueOf(rippleTint), content, mask);
    }

    public static RippleDrawable createPressRipple(Context context) {
        GradientDrawable mask = createRoundedDrawable(context, Color.WHITE, 12.0f);
        // With no content layer, only the press ripple is drawn and the view's own background is
        // left alone.
        return new RippleDrawable(ColorStateList.valueOf(rippleTintStrong), null, mask);
    }

    public static TextView createButton(Context context, String text, int bgColor, int textColor, float weight, int heightDp) {
        TextView button = new TextView(context);
        button.setText(text);
        button.setTextSize(13.5f);
        button.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        button.setTextColor(textColor);
        button.setGravity(Gravity.CENTER);
        button.setPadding(dpToPx(context, 14.0f), 0, dpToPx(context, 14.0f), 0);
        button.setBackground(createRippleBackground(context, bgColor, 12.0f));
        button.setClickable(true);
        button.setFocusable(true);
        // A positive weight sets the width to 0 and lets the LinearLayout share space by weight;
        // otherwise the width comes from the non-weighted constructor. The height is always
        // heightDp converted to pixels.
        LinearLayout.LayoutParams params = weight > 0.0f ? new LinearLayout.LayoutParams(0, dpToPx(context, heightDp), weight) : new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, dpToPx(context, heightDp));
        button.setLayoutParams(params);
        return button;
    }

    public static TextView createLabel(Context context, String text, float sizeSp, int color) {
        TextView label = new TextView(context);
        label.setText(text);
        label.setTextSize(sizeSp);
        label.setTextColor(color);
        return label;
    }

    public static LinearLayout.LayoutParams createLayoutParams(int width, int height, int topMargin) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
        // Only the top margin is set; the other margins stay at zero.
        params.topMargin = topMargin;
        return params;
    }
}
