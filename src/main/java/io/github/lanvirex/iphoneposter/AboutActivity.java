/*
 * About screen, built in code with Theme: the module's name, its version as the package manager
 * reports it, and an entry to ChangelogActivity.
 */
package io.github.lanvirex.iphoneposter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.poster.Theme;

public class AboutActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Theme.applyTheme runs before any of Theme's colour fields are read for the window bars
        // and the views below.
        Theme.applyTheme(this);
        getWindow().setStatusBarColor(Theme.background);
        getWindow().setNavigationBarColor(Theme.background);

        LinearLayout page = new LinearLayout(this);
        page.setOrientation(LinearLayout.VERTICAL);
        page.setGravity(Gravity.CENTER_HORIZONTAL);
        page.setBackgroundColor(Theme.background);
        int side = Theme.getHorizontalPadding(this);
        page.setPadding(side, Theme.dpToPx(this, 56), side, Theme.dpToPx(this, 28));

        String version;
        // Any failure of the package lookup, of whatever kind, shows the version as "?" and does
        // not end the screen.
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (Throwable t) {
            version = "?";
        }
        // The title is the app's label as the package manager loads it, turned into a plain
        // string.
        TextView name = Theme.createLabel(this, String.valueOf(getApplicationInfo().loadLabel(getPackageManager())), 25, Theme.textPrimary);
        name.setGravity(Gravity.CENTER);
        page.addView(name, Theme.createLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0));
        TextView versionText = Theme.createLabel(this, "版本 " + version, 13, Theme.textSecondary);
        versionText.setGravity(Gravity.CENTER);
        // The version line sits 8dp below the name and the button 24dp below it; the spacing is
        // the last argument of Theme.createLayoutParams.
        page.addView(versionText, Theme.createLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Theme.dpToPx(this, 8)));

        TextView changelog = Theme.createButton(this, "更新日志", Theme.accent, Color.WHITE, 0, 50);
        changelog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The changelog opens on top of this screen, which stays in the back stack because
                // it is not finished.
                startActivity(new Intent(AboutActivity.this, ChangelogActivity.class));
            }
        });
        page.addView(changelog, Theme.createLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Theme.dpToPx(this, 50), Theme.dpToPx(this, 24)));
        // The page itself is the content view, with no ScrollView, so the three items have to fit
        // on the screen.
        setContentView(page);
    }
}
