/*
 * The module's launcher screen, built in code with Theme. It opens only once the follow gate has
 * been passed, otherwise it hands over to FollowActivity. Every control writes one key of the
 * "config" preferences that PosterProvider.call("config") reads; posters are picked with
 * ACTION_GET_CONTENT and copied by PosterFiles into the posters folder, and only their file names
 * are stored.
 */
package io.github.lanvirex.iphoneposter;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.poster.PosterFiles;
import app.poster.Theme;

public class SettingsActivity extends Activity {
    /**
     * The only request code; onActivityResult matches it to tell image picks apart from other
     * results.
     */
    private static final int REQUEST_PICK = 1;
    /**
     * This order is the cycle that addEffect steps through, wrapping from the last entry to the
     * first; its search relies on PosterEffects.normalizeMode returning one of these five.
     */
    private static final String[] MODES = {PosterEffects.NONE, PosterEffects.FROSTED, PosterEffects.MATTE,
            PosterEffects.PARTICLES, PosterEffects.GLOW};
    private SharedPreferences prefs;
    private LinearLayout page;
    /**
     * The preference key ("global" or c_<key>) that the running image pick will fill.
     */
    private String pendingKey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The "config" preferences file holds the gate flags, every control's value and the poster
        // file names.
        prefs = getSharedPreferences("config", MODE_PRIVATE);
        // The gate passes only when the followed flag is set and the stored gate version is at
        // least FOLLOW_GATE_VERSION; for example, a stored 1 against a constant of 2 sends the
        // user to FollowActivity again, and finish keeps this screen off the back stack.
        if (!prefs.getBoolean("followed", false)
                || prefs.getInt("follow_gate_version", 0) < FollowActivity.FOLLOW_GATE_VERSION) {
            startActivity(new Intent(this, FollowActivity.class));
            finish();
            return;
        }
        // The pending key survives recreation, for instance after the night switch, so a pick that
        // returns later still lands on the right key.
        if (savedInstanceState != null) pendingKey = savedInstanceState.getString("pendingKey");
        Theme.applyTheme(this);
        getWindow().setStatusBarColor(Theme.background);
        getWindow().setNavigationBarColor(Theme.background);
        buildContent();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("pendingKey", pendingKey);
    }

    /**
     * Rebuilds the whole page from the current prefs and replaces the content view; the page field
     * is reassigned first, so every add helper appends to the new page. Removal and a finished
     * pick call it again to refresh the rows.
     */
    private void buildContent() {
        ScrollView scrollView = new ScrollView(this);
        scrollView.setBackgroundColor(Theme.background);
        page = new LinearLayout(this);
        page.setOrientation(LinearLayout.VERTICAL);
        int side = Theme.getHorizontalPadding(this);
        page.setPadding(side, Theme.dpToPx(this, 24), side, Theme.dpToPx(this, 28));
        scrollView.addView(page);

        page.addView(Theme.createLabel(this, "海报设置", 28, Theme.textPrimary));
        addSwitch("启用来电海报", "enabled", true);
        addSwitch("仅来电时显示", "incomingOnly", true);
        addSwitch("无海报时使用联系人头像", "useContactPhoto", true);
        addSwitch("隐藏原生来电界面", "hideNative", true);
        addSwitch("海报显示在最上层", "topLayer", false);
        addSwitch("显示号码", "showNumber", false);
        addSwitch("调试日志", "debug", false);
        // Seek bars start at 0; the defaults and maxima are name size 40 of 80, dim 30 of 70 and
        // blur 0 of 25.
        addSeekBar("名字字号", "nameSize", 40, 80);
        addSeekBar("暗化程度", "dim", 30, 70);
        addSeekBar("模糊半径", "blur", 0, 25);
        addEffect("默认效果", "effect");
        addEffect("全局海报效果", "effect_global");

        page.addView(Theme.createLabel(this, "全局海报", 17, Theme.textPrimary), Theme.createLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Theme.dpToPx(this, 20)));
        addPosterRow("global");
        page.addView(Theme.createLabel(this, "联系人海报", 17, Theme.textPrimary), Theme.createLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Theme.dpToPx(this, 20)));
        // Contact rows come from every pref key that starts with c_, sorted as strings, so
        // "c_+1..." comes before "c_1..." because '+' sorts before the digits.
        List<String> contactKeys = new ArrayList<>();
        for (String k : prefs.getAll().keySet()) {
            if (k.startsWith("c_")) contactKeys.add(k);
        }
        Collections.sort(contactKeys);
        for (String k : contactKeys) {
            addPosterRow(k);
            // Each contact's effect is kept under effect_ plus its full pref key, for example
            // effect_c_123.
            addEffect("效果", "effect_" + k);
        }
        final EditText numberInput = new EditText(this);
        numberInput.setHint("联系人号码");
        numberInput.setTextColor(Theme.textPrimary);
        numberInput.setHintTextColor(Theme.textSecondary);
        page.addView(numberInput);
        addButton("添加联系人海报", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The typed number goes through the same contactKey that PosterOverlay uses for
                // its lookup, so a stored c_<key> matches what the dialer's number normalises to.
                String key = PosterOverlay.contactKey(numberInput.getText().toString());
                if (key == null) {
                    Toast.makeText(SettingsActivity.this, "请输入号码", Toast.LENGTH_SHORT).show();
                } else {
                    pickImage("c_" + key);
                }
            }
        });

        final Switch night = new Switch(this);
        night.setText("夜间模式");
        night.setTextColor(Theme.textPrimary);
        night.setChecked(Theme.isNightMode(this));
        night.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Theme.setNightMode(SettingsActivity.this, isChecked);
                // Recreating runs onCreate again, and with it Theme.applyTheme, under the new
                // setting; pendingKey is carried over by onSaveInstanceState.
                recreate();
            }
        });
        page.addView(night, Theme.createLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Theme.dpToPx(this, 20)));

        addButton("关于", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SettingsActivity.this, AboutActivity.class));
            }
        });
        addButton("更新日志", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SettingsActivity.this, ChangelogActivity.class));
            }
        });
        addButton("查看远程公告", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stored announcement text is passed along with a callback that shows the
                // announcement when one arrives, or else a toast with the error text.
                PosterAnnouncements.fetchAnnouncement(SettingsActivity.this,
                        PosterAnnouncements.getAnnouncementText(SettingsActivity.this),
                        new PosterAnnouncements.AnnouncementCallback() {
                            @Override
                            public void onResult(PosterAnnouncements.Announcement announcement, String error) {
                                if (announcement != null) {
                                    PosterAnnouncements.showAnnouncement(SettingsActivity.this, announcement);
                                } else {
                                    Toast.makeText(SettingsActivity.this, "获取公告失败：" + error, Toast.LENGTH_LONG).show();
                                }
                            }
                        });
            }
        });
        setContentView(scrollView);
    }

    private void addSwitch(String label, final String key, boolean defaultValue) {
        Switch control = new Switch(this);
        control.setText(label);
        control.setTextColor(Theme.textPrimary);
        // The initial state is set before the listener is attached, so building the page writes
        // nothing.
        control.setChecked(prefs.getBoolean(key, defaultValue));
        control.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // apply saves in the background, but the prefs object holds the new value at once.
                prefs.edit().putBoolean(key, isChecked).apply();
            }
        });
        page.addView(control, Theme.createLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Theme.dpToPx(this, 44), 0));
    }

    private void addSeekBar(final String label, final String key, int defaultValue, int max) {
        final TextView title = Theme.createLabel(this, label + "：" + prefs.getInt(key, defaultValue), 14, Theme.textPrimary);
        page.addView(title, Theme.createLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Theme.dpToPx(this, 8)));
        SeekBar bar = new SeekBar(this);
        bar.setMax(max);
        // As with the switches, progress is set before the listener is attached, so building
        // writes nothing; every later change is written, including each step of a drag.
        bar.setProgress(prefs.getInt(key, defaultValue));
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                prefs.edit().putInt(key, progress).apply();
                title.setText(label + "：" + progress);
            }

            @Override public void onStartTrackingTouch(SeekBar seekBar) {}
            @Override public void onStopTrackingTouch(SeekBar seekBar) {}
        });
        page.addView(bar);
    }

    /**
     * One tap moves the key to the next of PosterEffects' modes.
     */
    private void addEffect(final String label, final String key) {
        addButton(label + "：" + prefs.getString(key, PosterEffects.NONE), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: a stored value that normalises to GLOW, the last mode, gives index 4
                // and wraps to NONE; an unset key starts from NONE and moves to FROSTED.
                String current = PosterEffects.normalizeMode(prefs.getString(key, PosterEffects.NONE));
                int i = 0;
                while (!MODES[i].equals(current)) i++;
                String next = MODES[(i + 1) % MODES.length];
                prefs.edit().putString(key, next).apply();
                ((TextView) v).setText(label + "：" + next);
            }
        });
    }

    private void addPosterRow(final String key) {
        String name = prefs.getString(key, null);
        // Contact rows show the key without its c_ prefix, so c_5550100 shows as 5550100.
        String title = "global".equals(key) ? "全局" : key.substring(2);
        page.addView(Theme.createLabel(this, title + "：" + (name == null ? "未设置" : name), 13, Theme.textSecondary),
                Theme.createLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Theme.dpToPx(this, 8)));
        addButton("选择图片", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickImage(key);
            }
        });
        if (name != null) {
            addButton("移除", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removal deletes the poster file, the key and its effect_ key, then rebuilds
                    // the page so the row and its effect button disappear.
                    PosterFiles.deleteImage(SettingsActivity.this, prefs.getString(key, null));
                    prefs.edit().remove(key).remove("effect_" + key).apply();
                    buildContent();
                }
            });
        }
    }

    private void addButton(String text, View.OnClickListener listener) {
        // Buttons are text views styled by Theme, 44dp tall, with 8dp above each one.
        TextView button = Theme.createButton(this, text, Theme.buttonBackground, Theme.textPrimary, 0, 44);
        button.setOnClickListener(listener);
        page.addView(button, Theme.createLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Theme.dpToPx(this, 44), Theme.dpToPx(this, 8)));
    }

    private void pickImage(String key) {
        // The key is recorded before the picker launches, since the result arrives later in
        // onActivityResult; it stays set if no picker exists.
        pendingKey = key;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        try {
            startActivityForResult(intent, REQUEST_PICK);
        } catch (Throwable t) {
            Toast.makeText(this, "没有可用的图片选择器", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results of other requests, cancelled picks, picks without a URI and results with no
        // pending key change nothing.
        if (requestCode != REQUEST_PICK || resultCode != RESULT_OK || data == null || data.getData() == null
                || pendingKey == null) return;
        // The pending key goes to PosterFiles.copyImage with every '+' removed, so c_+15550100
        // becomes c_15550100; a null name means the copy failed, and the old poster is kept.
        String name = PosterFiles.copyImage(this, data.getData(), pendingKey.replace("+", ""));
        if (name == null) {
            Toast.makeText(this, "图片读取失败", Toast.LENGTH_LONG).show();
            return;
        }
        // The previous file is deleted only after a successful copy, and then the new name is
        // stored.
        PosterFiles.deleteImage(this, prefs.getString(pendingKey, null));
        prefs.edit().putString(pendingKey, name).apply();
        // Clearing the key keeps a later stray result from reusing it; rebuilding shows the new
        // name.
        pendingKey = null;
        buildContent();
    }
}
