/*
 * Builds a themed release-notes screen entirely in code, with no layout resource: a toolbar with a
 * back label and a title sits above a scrolling column that holds a large heading, a subtitle, one
 * card per version and a footer. onCreate first gates everything on
 * IntegrityCheck.isTrustedLenient, then applies Theme and colours the system bars, and only then
 * calls buildContent. buildContent creates the view tree, attaches it with setContentView, and
 * fills the list by calling addVersionSection once per release. addVersionSection only appends a
 * card to the container it is given, so the order of those calls alone decides the order of the
 * cards on screen.
 */
package io.github.lanvirex.iphoneposter;

import android.app.Activity;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.poster.Theme;

/**
 * Holds no fields, so the view tree built in onCreate is the only state, and a recreated activity
 * (for example after a configuration change) rebuilds every card from the literals below.
 */
public class ChangelogActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When isTrustedLenient returns false, the warning dialog is shown and onCreate returns at
        // once, so no theme, bar colours or content view are set on this activity.
        if (!IntegrityCheck.isTrustedLenient(this)) {
            IntegrityCheck.showWarningDialog(this);
            return;
        }
        // Called before the window colours and buildContent read Theme.background, cardBackground,
        // accent and the text colours, so all of those reads come after whatever applyTheme sets
        // up for this context.
        Theme.applyTheme(this);
        // The status bar takes the top colour of the root gradient and the navigation bar takes
        // its bottom colour (see the root background in buildContent), so both bars blend into the
        // screen edges they touch.
        getWindow().setStatusBarColor(Theme.background);
        getWindow().setNavigationBarColor(Theme.cardBackground);
        // In night mode the flags are cleared to 0, which keeps light system-bar icons on the dark
        // colours. Otherwise both LIGHT flags ask for dark icons so they stay visible on light
        // bars. The navigation-bar flag only takes effect from API 26.
        getWindow().getDecorView().setSystemUiVisibility(Theme.isNightMode(this) ? 0 : View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
        buildContent();
    }

    /**
     * Nests root FrameLayout, then a vertical content column, then the toolbar and a weighted
     * ScrollView, then list. It appends the headings, the version cards and the footer to list.
     * Each call makes a fresh tree and replaces the content view, so it is meant to run once per
     * onCreate.
     */
    private void buildContent() {
        FrameLayout root = new FrameLayout(this);
        // Fades top to bottom from background to cardBackground, matching the status and
        // navigation bar colours set in onCreate.
        root.setBackground(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{Theme.background, Theme.cardBackground}));

        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);

        LinearLayout toolbar = new LinearLayout(this);
        toolbar.setOrientation(LinearLayout.HORIZONTAL);
        toolbar.setGravity(Gravity.CENTER_VERTICAL);
        // The same side padding is used for the toolbar and the list, so the back label, the title
        // and the cards share one left edge.
        int sidePadding = Theme.getHorizontalPadding(this);
        toolbar.setPadding(sidePadding, Theme.dpToPx(this, 8), sidePadding, Theme.dpToPx(this, 4));
        TextView back = Theme.createLabel(this, "\u2039", 30, Theme.textPrimary);
        back.setGravity(Gravity.CENTER);
        // The 12dp right padding spaces the title away from the glyph, and the 2dp bottom padding
        // lifts the glyph slightly inside its centred box.
        back.setPadding(0, 0, Theme.dpToPx(this, 12), Theme.dpToPx(this, 2));
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish closes only this screen and returns to whichever activity started it; no
                // result is set.
                finish();
            }
        });
        // A fixed 36 by 40 dp box gives the single-glyph label a touch target larger than its
        // text.
        toolbar.addView(back, new LinearLayout.LayoutParams(Theme.dpToPx(this, 36), Theme.dpToPx(this, 40)));
        // Uses the same string literal as the large heading added to the list below, so a change
        // to one should be made to both.
        TextView title = Theme.createLabel(this, "\u66f4\u65b0\u65e5\u5fd7", 17, Theme.textPrimary);
        title.setTypeface(Typeface.create("sans-serif-medium", Typeface.BOLD));
        toolbar.addView(title);
        content.addView(toolbar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        ScrollView scrollView = new ScrollView(this);
        // With fillViewport the list is stretched to at least the viewport height when there are
        // too few cards to scroll.
        scrollView.setFillViewport(true);
        LinearLayout list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setPadding(sidePadding, Theme.dpToPx(this, 6), sidePadding, Theme.dpToPx(this, 30));
        // The ScrollView lays out its single child with FrameLayout parameters: full width, and a
        // height that follows the content so it can grow past the screen.
        scrollView.addView(list, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // A height of 0 with weight 1 gives the ScrollView exactly the height left below the
        // toolbar, which keeps the toolbar fixed while only the list scrolls.
        content.addView(scrollView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        root.addView(content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The content view is set before list is filled. Views added afterwards still appear,
        // because list is already part of the attached tree and they are laid out on the next
        // pass.
        setContentView(root);

        TextView largeTitle = Theme.createLabel(this, "\u66f4\u65b0\u65e5\u5fd7", 28, Theme.textPrimary);
        largeTitle.setTypeface(Typeface.create("sans-serif-medium", Typeface.BOLD));
        // A negative spacing of -0.03 em tightens the glyphs of the 28sp heading.
        largeTitle.setLetterSpacing(-0.03f);
        largeTitle.setPadding(0, Theme.dpToPx(this, 10), 0, Theme.dpToPx(this, 4));
        list.addView(largeTitle);
        TextView subtitle = Theme.createLabel(this, "\u6bcf\u4e00\u6b21\u9002\u914d\u548c\u4fee\u590d\uff0c\u90fd\u8bb0\u5728\u8fd9\u91cc", 12, Theme.textSecondary);
        // The 6dp bottom padding combines with each card's 14dp top margin to set the gap above
        // the first card.
        subtitle.setPadding(0, 0, 0, Theme.dpToPx(this, 6));
        list.addView(subtitle);

        // Each call appends one card under the previous one, so the releases appear in call order,
        // newest first. A new release goes above this call, and the footer literal below needs the
        // same version label.
        addVersionSection(list, "v2.12", "2026.12.13 \u00b7 \u5f53\u524d\u7248\u672c", new String[]{
                "\u4fee\u590d\u5355\u8054\u7cfb\u4eba\u6d77\u62a5\u88ab\u5168\u5c40\u6d77\u62a5\u8986\u76d6\u7684\u95ee\u9898\uff1a\u6765\u7535\u754c\u9762\u91cd\u5efa\u540e\u4f18\u5148\u4fdd\u7559\u5f53\u524d\u53f7\u7801\uff0c\u8054\u7cfb\u4eba\u67e5\u8be2\u5931\u8d25\u65f6\u6cbf\u7528\u4e0a\u4e00\u6b21\u7ed3\u679c\u3002",
                "\u8054\u7cfb\u4eba\u9009\u56fe\u72b6\u6001\u4f1a\u6301\u4e45\u5316\uff0c\u6765\u7535\u6253\u65ad\u8bbe\u7f6e\u9875\u540e\u4e0d\u4f1a\u4e22\u5931\u5f85\u8bbe\u7f6e\u7684\u8054\u7cfb\u4eba\u3002",
                "\u9876\u90e8\u9884\u89c8\u4f18\u5148\u663e\u793a\u6b63\u5728\u7f16\u8f91\u7684\u8054\u7cfb\u4eba\uff0c\u4e0d\u518d\u56e0\u4e3a\u8bbe\u7f6e\u4e86\u5168\u5c40\u6d77\u62a5\u800c\u770b\u8d77\u6765\u53d8\u6210\u5168\u5c40\u56fe\u3002",
                "\u901a\u8bdd\u4e2d\u4fee\u6539\u7279\u6548\u6216\u8865\u8bbe\u5355\u5f20\u6d77\u62a5\u540e\uff0c\u6765\u7535\u6d77\u62a5\u4f1a\u6309\u65b0\u914d\u7f6e\u91cd\u5efa\u3002",
                "\u8bbe\u7f6e\u9875\u3001\u5173\u4e8e\u9875\u7248\u672c\u540c\u6b65\u5230 v2.12\u3002"
        });
        addVersionSection(list, "v2.11", "2026.12.13 \u00b7 \u7b7e\u540d\u5f39\u7a97\u5165\u53e3", new String[]{
                "\u7b7e\u540d\u6821\u9a8c\u5931\u8d25\u5f39\u7a97\u5185\u589e\u52a0\u5b98\u65b9 QQ \u7fa4\u548c\u9177\u5b89\u4e3b\u9875\u5165\u53e3\u3002",
                "\u68c0\u6d4b\u5230\u6539\u5305\u540e\uff0c\u53ef\u4ee5\u76f4\u63a5\u4ece\u5f39\u7a97\u6253\u5f00\u7fa4\u9080\u8bf7\u6216\u9177\u5b89\u4e3b\u9875\uff0c\u65b9\u4fbf\u627e\u56de\u5b98\u65b9\u7248\u672c\u3002",
                "\u8bbe\u7f6e\u9875\u3001\u5173\u4e8e\u9875\u3001\u5173\u6ce8\u9875\u539f\u6709\u7684\u5b98\u65b9\u7fa4\u804a\u548c\u9177\u5b89\u5165\u53e3\u4fdd\u7559\u3002",
                "\u8bbe\u7f6e\u9875\u3001\u5173\u4e8e\u9875\u7248\u672c\u540c\u6b65\u5230 v2.11\u3002"
        });
        addVersionSection(list, "v2.10", "2026.12.13 \u00b7 \u5b98\u65b9\u5165\u53e3", new String[]{
                "\u8bbe\u7f6e\u9875\u548c\u5173\u4e8e\u9875\u65b0\u589e\u300c\u5b98\u65b9 QQ \u7fa4\u300d\u5165\u53e3\uff0c\u70b9\u51fb\u76f4\u63a5\u6253\u5f00\u7fa4\u9080\u8bf7\u3002",
                "\u5173\u6ce8\u9875\u7684 QQ \u7fa4\u53f7\u6539\u4e3a\u53ef\u70b9\u51fb\u52a0\u5165\uff0c\u540c\u65f6\u4fdd\u7559\u590d\u5236\u7fa4\u53f7\u3002",
                "\u8bbe\u7f6e\u9875\u65b0\u589e\u300c\u9177\u5b89\u4e3b\u9875\u300d\u5165\u53e3\uff0c\u5173\u4e8e\u9875\u539f\u6709\u5165\u53e3\u4fdd\u7559\u3002",
                "\u8bbe\u7f6e\u9875\u3001\u5173\u4e8e\u9875\u7248\u672c\u540c\u6b65\u5230 v2.10\u3002"
        });
        addVersionSection(list, "v2.9", "2026.12.13 \u00b7 \u7b7e\u540d\u6821\u9a8c\u5f39\u7a97", new String[]{
                "\u7b7e\u540d\u6821\u9a8c\u5931\u8d25\u65f6\u6539\u4e3a\u4e0d\u53ef\u53d6\u6d88\u7684\u5f39\u7a97\uff0c\u660e\u786e\u63d0\u793a\u5b89\u88c5\u5305\u88ab\u4fee\u6539\u6216\u91cd\u65b0\u7b7e\u540d\u3002",
                "\u5f39\u7a97\u53ea\u63d0\u4f9b\u300c\u9000\u51fa\u300d\uff0c\u5173\u95ed\u540e\u76f4\u63a5\u7ed3\u675f\u5e94\u7528\uff0c\u907f\u514d\u7ee7\u7eed\u8fd0\u884c\u88ab\u7be1\u6539\u7684\u4ee3\u7801\u3002",
                "\u8bbe\u7f6e\u9875\u3001\u5173\u4e8e\u9875\u7248\u672c\u540c\u6b65\u5230 v2.9\u3002"
        });
        addVersionSection(list, "v2.8", "2026.12.13 \u00b7 \u516c\u544a\u9884\u53d6", new String[]{
                "\u6bcf\u6b21\u8fdb\u5165\u8bbe\u7f6e\u9875\u3001\u4ee5\u53ca\u4ece\u540e\u53f0\u6216\u5176\u4ed6\u9875\u9762\u8fd4\u56de\u65f6\uff0c\u90fd\u4f1a\u540e\u53f0\u91cd\u65b0\u62c9\u53d6\u8fdc\u7a0b\u516c\u544a\u3002",
                "\u540e\u53f0\u62c9\u53d6\u4e0d\u81ea\u52a8\u5f39\u7a97\uff0c\u907f\u514d\u6bcf\u6b21\u542f\u52a8\u6253\u6270\uff1b\u70b9\u300c\u67e5\u770b\u8fdc\u7a0b\u516c\u544a\u300d\u65f6\u624d\u5c55\u793a\u6700\u65b0\u5185\u5bb9\u3002",
                "1.5 \u79d2\u5185\u53bb\u91cd\uff0c\u521a\u521b\u5efa\u9875\u9762\u65f6\u4e0d\u4f1a\u91cd\u590d\u8bf7\u6c42\u3002",
                "\u8bbe\u7f6e\u9875\u3001\u5173\u4e8e\u9875\u7248\u672c\u540c\u6b65\u5230 v2.8\u3002"
        });
        addVersionSection(list, "v2.7", "2026.12.13 \u00b7 \u5b89\u88c5\u5305\u52a0\u56fa", new String[]{
                "\u542f\u52a8\u65f6\u4e0d\u518d\u81ea\u52a8\u62c9\u53d6\u3001\u81ea\u52a8\u5f39\u51fa\u8fdc\u7a0b\u516c\u544a\uff1b\u53ea\u5728\u8bbe\u7f6e\u9875\u6216\u5173\u4e8e\u9875\u624b\u52a8\u67e5\u770b\u3002",
                "APK \u589e\u52a0 R8 \u6df7\u6dc6\u3001\u654f\u611f\u5b57\u7b26\u4e32\u4fdd\u62a4\u3001\u8c03\u8bd5\u4fe1\u606f\u5265\u79bb\u3002",
                "\u589e\u52a0\u7b7e\u540d\u6821\u9a8c\u3001\u53cd\u8c03\u8bd5\u4e0e\u5e38\u89c1 Frida \u6ce8\u5165\u68c0\u6d4b\uff0c\u5f02\u5e38\u73af\u5883\u505c\u6b62\u52a0\u8f7d\u3002",
                "\u8bbe\u7f6e\u9875\u3001\u5173\u4e8e\u9875\u7248\u672c\u540c\u6b65\u5230 v2.7\u3002"
        });
        addVersionSection(list, "v2.6", "2026.12.13 \u00b7 \u73b0\u4ee3\u84dd\u8272\u56fe\u6807", new String[]{
                "\u56fe\u6807\u6539\u6210\u73b0\u4ee3\u84dd\u8272\u6e10\u53d8\uff1a\u9752\u84dd\u5230\u975b\u84dd\u7684\u67d4\u548c\u6e10\u53d8\u80cc\u666f\uff0c\u767d\u8272\u5706\u6da6\u542c\u7b52\u52a0\u67d4\u548c\u6295\u5f71\u3002",
                "\u66ff\u6362\u6389\u590d\u53e4\u7684\u76f4\u89d2\u7535\u8bdd\u526a\u5f71\uff0c\u4fdd\u7559\u84dd\u5e95\u767d\u7535\u8bdd\u7684\u7b80\u6d01\u7ed3\u6784\u3002",
                "\u8bbe\u7f6e\u9875\u3001\u5173\u4e8e\u9875\u7248\u672c\u540c\u6b65\u5230 v2.6\u3002"
        });
        addVersionSection(list, "v2.5", "2026.12.13 \u00b7 \u84dd\u8272\u7535\u8bdd", new String[]{
                "\u56fe\u6807\u6539\u6210\u84dd\u8272\u7cfb\u7b80\u7ea6\u7535\u8bdd\uff1a\u84dd\u8272\u6e10\u53d8\u80cc\u666f + \u767d\u8272\u7535\u8bdd\u542c\u7b52\uff0c\u53bb\u6389\u5361\u7247\u548c\u5176\u4ed6\u88c5\u9970\u3002",
                "\u81ea\u9002\u5e94\u56fe\u6807\u3001\u5706\u5f62\u88c1\u5207\u548c Android 13 \u4e3b\u9898\u56fe\u6807\u540c\u6b65\u66f4\u65b0\u3002",
                "\u8bbe\u7f6e\u9875\u3001\u5173\u4e8e\u9875\u7248\u672c\u540c\u6b65\u5230 v2.5\u3002"
        });
        addVersionSection(list, "v2.4", "2026.12.13 \u00b7 \u6781\u7b80\u65e5\u843d", new String[]{
                "\u56fe\u6807\u6539\u6210\u66f4\u7b80\u7ea6\u7684\u65e5\u843d\u6d77\u62a5\uff1a\u5976\u6cb9\u8272\u5361\u7247\u3001\u592a\u9633\u3001\u4e00\u9053\u5c71\u4e18\u548c\u7eff\u8272\u901a\u8bdd\u5fbd\u6807\u3002",
                "\u53bb\u6389\u4eba\u7269\u548c\u590d\u6742\u7ec6\u8282\uff0c\u4fdd\u7559\u6765\u7535\u6d77\u62a5\u7684\u8bc6\u522b\u5ea6\uff0c\u5c0f\u5c3a\u5bf8\u4e0b\u4e5f\u66f4\u6e05\u695a\u3002",
                "\u8bbe\u7f6e\u9875\u3001\u5173\u4e8e\u9875\u7248\u672c\u540c\u6b65\u5230 v2.4\u3002"
        });
        addVersionSection(list, "v2.3", "2026.12.13 \u00b7 \u56fe\u6807\u91cd\u7ed8", new String[]{
                "\u91cd\u7ed8\u5e94\u7528\u56fe\u6807\uff1a\u4f7f\u7528\u66f4\u7cbe\u81f4\u7684\u6d77\u62a5\u5361\u7247\u4e0e\u6696\u8272\u4eba\u50cf\uff0c\u642d\u914d\u7eff\u8272\u901a\u8bdd\u5fbd\u6807\u3002",
                "\u56fe\u6807\u6539\u4e3a\u9ad8\u6e05\u524d\u666f\u56fe\u5c42\uff0c\u652f\u6301\u81ea\u9002\u5e94\u56fe\u6807\u548c\u5706\u5f62 / \u5706\u89d2\u88c1\u5207\u3002",
                "\u8bbe\u7f6e\u9875\u3001\u5173\u4e8e\u9875\u7248\u672c\u540c\u6b65\u5230 v2.3\u3002"
        });
        addVersionSection(list, "v2.2", "2026.12.13 \u00b7 \u56fe\u6807\u4e0e\u517c\u5bb9", new String[]{
                "\u91cd\u505a\u542f\u52a8\u56fe\u6807\uff1a\u6e10\u53d8\u6c1b\u56f4\u5e95\u8272\u3001\u8054\u7cfb\u4eba\u526a\u5f71\u548c\u901a\u8bdd\u5fbd\u6807\uff0c\u652f\u6301 Android \u81ea\u9002\u5e94\u56fe\u6807\u3002",
                "\u8bbe\u7f6e\u9875\u526f\u6807\u9898\u53bb\u6389 ColorOS 16\uff0c\u6539\u4e3a Android 8.0+ \u5168\u673a\u578b\u3002",
                "\u6269\u5c55 OPPO / ColorOS\u3001vivo\u3001\u534e\u4e3a / \u8363\u8000\u3001\u5c0f\u7c73 / Redmi\u3001\u4e09\u661f\u3001Pixel / AOSP\u3001\u4f20\u97f3\u7b49\u901a\u8bdd\u754c\u9762\u5305\u540d\u548c\u7c7b\u540d\u3002",
                "Provider \u8bfb\u53d6\u6743\u9650\u540c\u6b65\u653e\u5bbd\u5230\u5e38\u89c1 dialer / incall \u8fdb\u7a0b\uff0c\u51cf\u5c11\u90e8\u5206\u673a\u578b\u8bfb\u4e0d\u5230\u6d77\u62a5\u7684\u95ee\u9898\u3002",
                "\u66f4\u65b0\u65e5\u5fd7\u3001\u5173\u4e8e\u9875\u7248\u672c\u540c\u6b65\u5230 v2.2\u3002"
        });
        // From here on the second argument has no leading date part. It still fills the same
        // right-aligned header slot, because addVersionSection shows any string there without
        // parsing it.
        addVersionSection(list, "v2.1", "\u5355\u5f20\u7279\u6548", new String[]{
                "\u80cc\u666f\u7279\u6548\u652f\u6301\u5355\u72ec\u8bbe\u7f6e\uff1a\u5168\u5c40\u6d77\u62a5\u3001\u6bcf\u4e2a\u8054\u7cfb\u4eba\u6d77\u62a5\u90fd\u80fd\u5404\u9009\u4e00\u79cd\u3002",
                "\u6bcf\u5f20\u56fe\u53ef\u9009\u300c\u8ddf\u968f\u7edf\u4e00\u300d\uff1b\u4e0d\u5355\u72ec\u8bbe\u7f6e\u65f6\uff0c\u81ea\u52a8\u4f7f\u7528\u7edf\u4e00\u80cc\u666f\u7279\u6548\u3002",
                "\u300c\u7edf\u4e00\u80cc\u666f\u7279\u6548\u300d\u4ecd\u7136\u4fdd\u7559\uff0c\u9002\u5408\u7ed9\u6240\u6709\u6d77\u62a5\u5feb\u901f\u5957\u540c\u4e00\u79cd\u6548\u679c\u3002",
                "\u65b0\u589e\u300c\u5168\u90e8\u4f7f\u7528\u7edf\u4e00\u6548\u679c\u300d\u6309\u94ae\uff0c\u53ef\u4e00\u952e\u6e05\u9664\u5355\u5f20\u8bbe\u7f6e\u5e76\u7edf\u4e00\u3002",
                "\u8bbe\u7f6e\u9875\u4f1a\u663e\u793a\u6bcf\u5f20\u56fe\u5f53\u524d\u7684\u7279\u6548\u72b6\u6001\uff0c\u70b9\u6d77\u62a5\u884c\u5373\u53ef\u4fee\u6539\u3002"
        });
        addVersionSection(list, "v2.0", "\u7279\u6548\u4e0e\u66f4\u65b0\u65e5\u5fd7", new String[]{
                "\u65b0\u589e\u80cc\u666f\u7279\u6548\uff1a\u6bdb\u73bb\u7483\u3001\u78e8\u7802\u3001\u7c92\u5b50\u60ac\u6d6e\u3001\u67d4\u5149\uff0c\u53ef\u5728\u8bbe\u7f6e\u9875\u968f\u65f6\u5207\u6362\u3002",
                "\u5173\u6ce8\u9875\u6539\u4e3a\u9996\u6b21\u5b89\u88c5\u3001\u5927\u7248\u672c\u66f4\u65b0\u5404\u786e\u8ba4\u4e00\u6b21\uff0c\u907f\u514d\u5347\u7ea7\u540e\u4e0d\u518d\u51fa\u73b0\u3002",
                "\u65b0\u589e\u66f4\u65b0\u65e5\u5fd7\u9875\u9762\uff0c\u4ece\u201c\u5173\u4e8e\u201d\u6216\u8bbe\u7f6e\u9875\u8fdb\u5165\u3002",
                "\u4fee\u590d\u90e8\u5206\u4e09\u661f / Pixel / \u539f\u751f\u62e8\u53f7\u5668\u8bfb\u53d6\u4e0d\u5230\u914d\u7f6e\u548c\u6d77\u62a5\u7684\u95ee\u9898\u3002",
                "\u7ee7\u7eed\u517c\u5bb9 Android 8.0+ \u4e0e\u5e38\u89c1 incallui / dialer \u5305\u540d\u3002"
        });
        // The item arrays hold between two and five entries, and the card height follows the count
        // because every item is a wrap-content row.
        addVersionSection(list, "v1.9", "\u5168\u673a\u578b\u517c\u5bb9\u7248", new String[]{
                "\u5220\u9664\u8fdc\u7a0b\u516c\u544a\u7684\u81ea\u5b9a\u4e49\u914d\u7f6e\u5165\u53e3\uff0c\u516c\u544a\u56fa\u5b9a\u8bfb\u53d6\u4f5c\u8005\u5185\u7f6e\u94fe\u63a5\u3002",
                "\u517c\u5bb9\u8303\u56f4\u6269\u5c55\u5230 Android 8.0+\uff0cHook \u652f\u6301\u5e38\u89c1 incallui / dialer\u3002",
                "\u8bbe\u7f6e\u9875\u3001\u5173\u4e8e\u9875\u3001\u5173\u6ce8\u9875\u9002\u914d\u5c0f\u5c4f\u4e0e\u5e73\u677f\u8fb9\u8ddd\u3002"
        });
        addVersionSection(list, "v1.8", "\u65e5\u95f4 / \u591c\u95f4\u6a21\u5f0f", new String[]{
                "\u8bbe\u7f6e\u9875\u53f3\u4e0a\u89d2\u65b0\u589e\u65e5 / \u591c\u5207\u6362\u6309\u94ae\uff0c\u592a\u9633\u4e0e\u6708\u4eae\u56fe\u6807\u81ea\u52a8\u53d8\u5316\u3002",
                "\u5207\u6362\u65f6\u4ee5\u6309\u94ae\u4e3a\u5706\u5fc3\u505a\u5706\u5f62\u6269\u6563\u52a8\u753b\u3002",
                "\u65e5 / \u591c\u914d\u8272\u8986\u76d6\u8bbe\u7f6e\u9875\u3001\u5173\u4e8e\u9875\u3001\u5173\u6ce8\u9875\u548c\u516c\u544a\u5f39\u7a97\u3002"
        });
        addVersionSection(list, "v1.7", "\u516c\u544a\u6309\u94ae\u4fee\u590d", new String[]{
                "\u4fee\u590d QQ \u81ea\u52a8\u628a\u6b63\u6587\u94fe\u63a5\u8f6c\u6210\u6309\u94ae\u540e\uff0c\u516c\u544a\u91cc\u51fa\u73b0\u91cd\u590d URL \u6309\u94ae\u7684\u95ee\u9898\u3002",
                "\u516c\u544a\u6d88\u606f\u533a\u6539\u4e3a\u5185\u5bb9\u81ea\u9002\u5e94\uff0c\u6700\u9ad8 230dp\u3002"
        });
        addVersionSection(list, "v1.6", "\u8fdc\u7a0b\u516c\u544a\u4e0a\u7ebf", new String[]{
                "\u63a5\u5165\u4f5c\u8005 QQ \u6536\u85cf\u516c\u544a\u6e90\uff0c\u652f\u6301\u8fdc\u7a0b\u66f4\u65b0\u516c\u544a\u3002",
                "\u4fee\u590d\u201c\u6309\u94ae\uff1a\u6587\u5b57 | URL\u201d\u4e2d\u7684\u5192\u53f7\u89e3\u6790\u95ee\u9898\u3002"
        });
        addVersionSection(list, "v1.5", "\u516c\u544a\u5199\u6cd5\u7b80\u5316", new String[]{
                "\u516c\u544a\u6539\u6210\u624b\u673a\u5907\u5fd8\u5f55\u5f0f\uff1a\u6807\u9898\u3001\u5185\u5bb9\u3001\u6309\u94ae\uff0c\u4e00\u884c\u4e00\u4e2a\u5b57\u6bb5\u3002",
                "\u652f\u6301\u72b6\u6001\u5173\u95ed\u3001\u6309\u94ae\u5f00\u5173\u5173\u95ed\u3001\u5355\u4e2a\u6309\u94ae\u5173\u95ed\u3002"
        });
        addVersionSection(list, "v1.4", "\u8fdc\u7a0b\u5f00\u5173", new String[]{
                "\u65b0\u589e\u516c\u544a\u603b\u5f00\u5173\u3001\u5355\u6761\u516c\u544a\u5f00\u5173\u3001\u5f53\u524d\u516c\u544a\u9009\u62e9\u3002",
                "\u652f\u6301\u6309\u94ae\u7ea7\u5f00\u5173\uff0c\u8fdc\u7a0b\u63a7\u5236\u516c\u544a\u91cc\u7684\u8df3\u8f6c\u6309\u94ae\u3002"
        });
        addVersionSection(list, "v1.3", "\u5173\u6ce8\u4e0e\u516c\u544a", new String[]{
                "\u65b0\u589e\u5173\u4e8e\u9875\u3001\u5173\u6ce8\u9875\u548c\u8fdc\u7a0b\u516c\u544a\u3002",
                "\u5173\u6ce8\u4f5c\u8005\u540e\u624d\u80fd\u8fdb\u5165\u6a21\u5757\u8bbe\u7f6e\u3002"
        });
        addVersionSection(list, "v1.2", "\u6df1\u8272 UI", new String[]{
                "\u6574\u4f53\u91cd\u505a\u6df1\u8272\u754c\u9762\uff1a\u6e10\u53d8\u80cc\u666f\u3001\u5706\u89d2\u5361\u7247\u3001iOS \u80f6\u56ca\u5f00\u5173\u3002",
                "\u65b0\u589e\u6765\u7535\u9884\u89c8\u5361\u548c iPhone \u5168\u5c4f\u9884\u89c8\u5f39\u7a97\u3002"
        });
        addVersionSection(list, "v1.1", "\u8054\u7cfb\u4eba\u6d77\u62a5", new String[]{
                "\u4fee\u590d\u9884\u89c8\u53ea\u663e\u793a\u201c\u5f20\u4e09\u201d\u7684\u95ee\u9898\u3002",
                "\u8054\u7cfb\u4eba\u5217\u8868\u589e\u52a0\u7f29\u7565\u56fe\u548c\u9884\u89c8\u6309\u94ae\u3002"
        });
        addVersionSection(list, "v1.0", "\u9996\u4e2a\u7248\u672c", new String[]{
                "\u5b8c\u6210 LSPosed \u6765\u7535\u6d77\u62a5\u57fa\u7840\u6a21\u5757\u3002",
                "\u652f\u6301\u5168\u5c40\u6d77\u62a5\u3001\u8054\u7cfb\u4eba\u6d77\u62a5\u548c\u5168\u5c4f\u6765\u7535\u6837\u5f0f\u3002"
        });
        // The footer repeats the topmost version label as a fixed literal. Nothing derives it from
        // the sections above, so both must be edited together.
        TextView footer = Theme.createLabel(this, "\u5f53\u524d\u7248\u672c v2.12 \u00b7 versionCode 23", 11, Theme.subtitleText);
        footer.setGravity(Gravity.CENTER);
        // The 22dp top padding separates the footer from the last card, which has no bottom margin
        // of its own.
        footer.setPadding(0, Theme.dpToPx(this, 22), 0, 0);
        list.addView(footer);
    }

    /**
     * Appends one card to container. The card holds a header row with version on the left and date
     * on the right, then one bullet row per entry of items, then a 12dp spacer. It returns nothing
     * and keeps no reference to the views it creates.
     */
    private void addVersionSection(LinearLayout container, String version, String date, String[] items) {
        LinearLayout card = new LinearLayout(this);
        card.setOrientation(LinearLayout.VERTICAL);
        // Takes its background from Theme. setClipToOutline then clips the children's drawing to
        // the outline that background provides, so rows cannot paint past the card's shape.
        card.setBackground(Theme.createStrokedBackground(this));
        card.setClipToOutline(true);
        LinearLayout.LayoutParams cardParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The 14dp top margin spaces each card from whatever was added before it, whether that is
        // the subtitle or the previous card.
        cardParams.topMargin = Theme.dpToPx(this, 14);
        container.addView(card, cardParams);

        LinearLayout header = new LinearLayout(this);
        header.setOrientation(LinearLayout.HORIZONTAL);
        header.setGravity(Gravity.CENTER_VERTICAL);
        // The 16dp sides match the item rows below, so the version label and the bullets start at
        // the same inset. The 4dp bottom padding keeps the first bullet close to the header.
        header.setPadding(Theme.dpToPx(this, 16), Theme.dpToPx(this, 14), Theme.dpToPx(this, 16), Theme.dpToPx(this, 4));
        TextView versionText = Theme.createLabel(this, version, 18, Theme.accent);
        versionText.setTypeface(Typeface.create("sans-serif-medium", Typeface.BOLD));
        // A width of 0 with weight 1 lets the version label take all the spare width, which pushes
        // the date label to the right edge of the row.
        header.addView(versionText, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        header.addView(Theme.createLabel(this, date, 11, Theme.textSecondary));
        card.addView(header);

        // n caches the array length. An empty array yields a card holding only the header and the
        // spacer, while a null array throws NullPointerException here.
        for (int i = 0, n = items.length; i < n; i++) {
            // Each entry is shown as a bullet followed by two spaces and the entry text, at a
            // fractional 12.5 size in the secondary text colour.
            TextView item = Theme.createLabel(this, "\u2022  " + items[i], 12.5f, Theme.textSecondary);
            // Adds 3dp, converted to pixels, between wrapped lines with a multiplier of 1, so long
            // entries that run over several lines read as one block.
            item.setLineSpacing(Theme.dpToPx(this, 3), 1f);
            // The 3dp top and bottom padding gives 6dp between consecutive bullets, and the 16dp
            // sides line the text up with the header.
            item.setPadding(Theme.dpToPx(this, 16), Theme.dpToPx(this, 3), Theme.dpToPx(this, 16), Theme.dpToPx(this, 3));
            card.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        View bottom = new View(this);
        // A fixed 12dp empty view pads the bottom of the card, since the last item row only
        // carries 3dp of bottom padding.
        bottom.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Theme.dpToPx(this, 12)));
        card.addView(bottom);
    }
}
