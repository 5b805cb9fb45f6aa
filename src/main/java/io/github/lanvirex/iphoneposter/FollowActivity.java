/*
 * Shows a gate screen that must be passed before module settings open. It builds its whole view
 * tree in code and offers a link to an author profile page and a link to a group chat. Tapping the
 * profile card or the open button runs openCoolapk, which sets followTapped and restyles the enter
 * button through refreshFollowButton. Tapping the unlocked button writes the followed flag and
 * gate version to the "config" preferences, starts SettingsActivity and finishes. followTapped
 * lives only in memory for this activity instance and is not written to preferences.
 */
package io.github.lanvirex.iphoneposter;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import app.poster.Theme;

public class FollowActivity extends Activity {

    /**
     * Saved together with the followed flag when the gate is passed, so the preferences record
     * which gate version the user went through.
     */
    public static final int FOLLOW_GATE_VERSION = 2;
    private static final String COOLAPK_URL = "https://www.coolapk.com/u/0000000";
    private static final String GROUP_NUMBER = "123456789";
    private static final String QQ_GROUP_URL = "https://qun.qq.com/universal-share/share?ac=1&authKey=YOUR_AUTH_KEY&busi_data=YOUR_BUSI_DATA&data=YOUR_DATA&svctype=4&tempid=h5_group_info";
    /**
     * Stays null when the integrity check fails, because onCreate returns before assigning it.
     */
    private SharedPreferences prefs;
    /**
     * Set by openCoolapk; the enter button stays disabled and dimmed until it is true.
     */
    private boolean followTapped;
    /**
     * Set just before leaving for settings; once it is true, onResume skips restyling the button.
     */
    private boolean followed;
    /**
     * Kept as a field so refreshFollowButton can restyle it later; it is null until buildLayout
     * runs.
     */
    private TextView followBtn;

    @Override
    public void onBackPressed() {
        // Back closes this activity and every activity below it with the same affinity, instead of
        // returning to a previous screen.
        finishAffinity();
    }

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // 完整性校验
        if (!IntegrityCheck.isTrustedLenient(this)) {
            IntegrityCheck.showWarningDialog(this);
            return;
        }
        prefs = getSharedPreferences("config", MODE_PRIVATE);
        Theme.applyTheme(this);
        getWindow().setStatusBarColor(Theme.background);
        getWindow().setNavigationBarColor(Theme.cardBackground);
        // Day mode sets the system bar appearance flags, and night mode clears them to 0.
        getWindow().getDecorView().setSystemUiVisibility(Theme.isNightMode(this) ? 0 : View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
        buildLayout();
    }

    private void buildLayout() {
        FrameLayout root = new FrameLayout(this);
        // Vertical gradient from the page background colour to the card colour, drawn behind the
        // scrolling content.
        root.setBackground(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{Theme.background, Theme.cardBackground}));

        ScrollView scrollView = new ScrollView(this);
        // Stretches the page to at least the viewport height, so the column fills the screen even
        // when its content is shorter.
        scrollView.setFillViewport(true);

        LinearLayout page = new LinearLayout(this);
        page.setOrientation(LinearLayout.VERTICAL);
        page.setGravity(Gravity.CENTER_HORIZONTAL);
        int horizontalPadding = Theme.getHorizontalPadding(this);
        page.setPadding(horizontalPadding, Theme.dpToPx(this, 56), horizontalPadding, Theme.dpToPx(this, 28));
        // The page spans the full width and grows with its children.
        scrollView.addView(page, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(scrollView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(root);

        ImageView icon = new ImageView(this);
        icon.setImageResource(R.drawable.follow_icon);
        icon.setBackground(Theme.createRoundedDrawable(this, Theme.toolbarBackground, 24));
        icon.setPadding(Theme.dpToPx(this, 14), Theme.dpToPx(this, 14), Theme.dpToPx(this, 14), Theme.dpToPx(this, 14));
        page.addView(icon, new LinearLayout.LayoutParams(Theme.dpToPx(this, 88), Theme.dpToPx(this, 88)));

        TextView title = Theme.createLabel(this, "关注作者，解锁使用", 25, Theme.textPrimary);
        title.setTypeface(Typeface.create("sans-serif-medium", Typeface.BOLD));
        title.setGravity(Gravity.CENTER);
        title.setLetterSpacing(-0.02f);
        page.addView(title, Theme.createLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Theme.dpToPx(this, 26)));

        TextView subtitle = Theme.createLabel(this, "本模块完全免费。使用前请关注酷安 @示例开发者，\n你的关注是持续适配新系统的动力。", 13, Theme.textSecondary);
        subtitle.setGravity(Gravity.CENTER);
        subtitle.setLineSpacing(Theme.dpToPx(this, 3), 1.0f);
        page.addView(subtitle, Theme.createLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Theme.dpToPx(this, 10)));

        LinearLayout accountCard = new LinearLayout(this);
        accountCard.setOrientation(LinearLayout.HORIZONTAL);
        accountCard.setGravity(Gravity.CENTER_VERTICAL);
        accountCard.setPadding(Theme.dpToPx(this, 14), Theme.dpToPx(this, 12), Theme.dpToPx(this, 14), Theme.dpToPx(this, 12));
        accountCard.setBackground(Theme.createStrokedBackground(this));
        accountCard.setClipToOutline(true);
        // The whole card opens the profile, the same as the button below it.
        accountCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCoolapk();
            }
        });

        TextView avatar = Theme.createLabel(this, "示", 18, 0xFF071018);
        avatar.setTypeface(Typeface.create("sans-serif-medium", Typeface.BOLD));
        avatar.setGravity(Gravity.CENTER);
        avatar.setBackground(Theme.createRoundedDrawable(this, 0xFFFFD54A, 23));
        accountCard.addView(avatar, new LinearLayout.LayoutParams(Theme.dpToPx(this, 46), Theme.dpToPx(this, 46)));

        LinearLayout accountText = new LinearLayout(this);
        accountText.setOrientation(LinearLayout.VERTICAL);
        // Zero width with weight 1 lets the name column take whatever width is left between the
        // avatar and the chevron.
        LinearLayout.LayoutParams textLp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        textLp.leftMargin = Theme.dpToPx(this, 12);
        TextView name = Theme.createLabel(this, "示例开发者", 16, Theme.textPrimary);
        name.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        accountText.addView(name);
        TextView desc = Theme.createLabel(this, "酷安创作者 · 点击打开主页", 11.5f, Theme.textSecondary);
        desc.setPadding(0, Theme.dpToPx(this, 2), 0, 0);
        accountText.addView(desc);
        accountCard.addView(accountText, textLp);

        accountCard.addView(Theme.createLabel(this, "›", 26, Theme.subtitleText));
        LinearLayout.LayoutParams cardLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        cardLp.topMargin = Theme.dpToPx(this, 18);
        page.addView(accountCard, cardLp);

        TextView openBtn = Theme.createButton(this, "打开酷安并关注", Theme.accent, Color.WHITE, 1, 50);
        openBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCoolapk();
            }
        });
        page.addView(openBtn, Theme.createLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Theme.dpToPx(this, 50), Theme.dpToPx(this, 18)));

        // Starts greyed out and disabled, with its locked caption; refreshFollowButton later
        // replaces its text, colours and background.
        followBtn = Theme.createButton(this, "请先打开酷安关注", Theme.iconTint, Theme.titleText, 1, 50);
        followBtn.setAlpha(0.35f);
        followBtn.setEnabled(false);
        followBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Second check for clicks while followTapped is false; the button is already
                // disabled in that state.
                if (!followTapped) {
                    Toast.makeText(FollowActivity.this, "请先打开酷安并关注作者", Toast.LENGTH_SHORT).show();
                    return;
                }
                followed = true;
                // Both keys go into one edit, so the flag and the gate version are saved together;
                // apply writes them asynchronously.
                prefs.edit().putBoolean("followed", true).putInt("follow_gate_version", FOLLOW_GATE_VERSION).apply();
                startActivity(new Intent(FollowActivity.this, SettingsActivity.class));
                // Removes the gate from the back stack once settings have been started.
                finish();
            }
        });
        page.addView(followBtn, Theme.createLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Theme.dpToPx(this, 50), Theme.dpToPx(this, 10)));

        TextView hint = Theme.createLabel(this, "关注后回到这里，上面的按钮会亮起", 11, Theme.textSecondary);
        hint.setGravity(Gravity.CENTER);
        page.addView(hint, Theme.createLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Theme.dpToPx(this, 8)));

        // QQ 群入口
        TextView qqGroup = Theme.createLabel(this, "官方 QQ 群  " + GROUP_NUMBER + "  ·  点击加入群聊", 12, Theme.accent);
        qqGroup.setGravity(Gravity.CENTER);
        qqGroup.setPadding(0, Theme.dpToPx(this, 22), 0, Theme.dpToPx(this, 6));
        qqGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                joinQqGroup();
            }
        });
        page.addView(qqGroup, Theme.createLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0));

        TextView copyGroup = Theme.createLabel(this, "复制群号", 10.5f, Theme.subtitleText);
        copyGroup.setGravity(Gravity.CENTER);
        copyGroup.setPadding(0, 0, 0, Theme.dpToPx(this, 10));
        copyGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                copyGroupNumber();
            }
        });
        page.addView(copyGroup, Theme.createLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0));

        TextView gate = Theme.createLabel(this, "未关注将无法进入模块设置", 10.5f, Theme.subtitleText);
        gate.setGravity(Gravity.CENTER);
        page.addView(gate, Theme.createLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Theme.dpToPx(this, 6)));
    }

    private void copyGroupNumber() {
        try {
            // Any failure here, such as a null service, drops to the catch, which still shows the
            // number so it can be typed by hand.
            ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            cm.setPrimaryClip(ClipData.newPlainText("QQ群", GROUP_NUMBER));
            Toast.makeText(this, "群号已复制：" + GROUP_NUMBER, Toast.LENGTH_SHORT).show();
        } catch (Throwable t) {
            Toast.makeText(this, "复制失败，群号：" + GROUP_NUMBER, Toast.LENGTH_LONG).show();
        }
    }

    private void openCoolapk() {
        // Set before launching, so the button unlocks even when no app can handle the link.
        followTapped = true;
        refreshFollowButton();
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(COOLAPK_URL));
            // FLAG_ACTIVITY_NEW_TASK opens the profile in its own task; when the user comes back,
            // onResume restyles the button.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Throwable t) {
            Toast.makeText(this, "没有找到浏览器，请手动访问酷安主页", Toast.LENGTH_LONG).show();
        }
    }

    private void joinQqGroup() {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(QQ_GROUP_URL));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Throwable t) {
            // Fallback: copy the number, which shows its own toast, then queue a second long toast
            // saying the link could not be opened.
            copyGroupNumber();
            Toast.makeText(this, "无法打开 QQ 群，群号已复制", Toast.LENGTH_LONG).show();
        }
    }

    private void refreshFollowButton() {
        // Guards calls made before buildLayout, for example when onCreate stopped at the integrity
        // check.
        if (followBtn == null) return;
        // Example: with followTapped true the button is enabled, at full alpha, with the enter
        // caption, white text and an accent ripple background. With it false, the 0.35 alpha
        // locked look with the icon-tint background returns.
        followBtn.setEnabled(followTapped);
        followBtn.setAlpha(followTapped ? 1.0f : 0.35f);
        followBtn.setText(followTapped ? "我已关注，进入" : "请先打开酷安关注");
        followBtn.setTextColor(followTapped ? Color.WHITE : Theme.titleText);
        followBtn.setBackground(Theme.createRippleBackground(this, followTapped ? Theme.accent : Theme.iconTint, 12));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reapplies the unlocked style on return from the profile page; it is skipped before the
        // first tap and after the gate has been passed.
        if (followTapped && !followed) refreshFollowButton();
    }
}
