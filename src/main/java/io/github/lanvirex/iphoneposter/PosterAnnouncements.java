package io.github.lanvirex.iphoneposter;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.poster.Theme;

import org.json.JSONArray;
import org.json.JSONObject;

public final class PosterAnnouncements {
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());
    private static final String EMPTY_TEXT = "";
    private static final String ANNOUNCEMENT_MARKER = "IPHONE_POSTER_ANNO:";

    private PosterAnnouncements() {
    }

    public static void fetchAnnouncement(Context context, String sourceUrl, final AnnouncementCallback callback) {
        new Thread(new Runnable() {
            public void run() {
                HttpURLConnection connection = null;
                String bodyValue = null;
                String errorValue = null;
                try {
                    connection = (HttpURLConnection) new URL(sourceUrl).openConnection();
                    connection.setConnectTimeout(12000);
                    connection.setReadTimeout(15000);
                    connection.setInstanceFollowRedirects(true);
                    connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 14; Pixel 8) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/124.0 Mobile Safari/537.36");
                    connection.setRequestProperty("Accept", "text/html,application/json,text/plain,*/*");
                    connection.setRequestProperty("Accept-Language", "");
                    int code = connection.getResponseCode();
                    InputStream input = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
                    if (input == null) {
                        throw new IllegalStateException("HTTP " + code);
                    }
                    ByteArrayOutputStream output = new ByteArrayOutputStream();
                    byte[] buffer = new byte[8192];
                    int total = 0;
                    int read;
                    while ((read = input.read(buffer)) > 0) {
                        total += read;
                        if (total > 1048576) {
                            break;
                        }
                        output.write(buffer, 0, read);
                    }
                    input.close();
                    if (code >= 400) {
                        throw new IllegalStateException("HTTP " + code);
                    }
                    bodyValue = new String(output.toByteArray(), "UTF-8");
                } catch (Throwable throwable) {
                    errorValue = throwable.getClass().getSimpleName() + (throwable.getMessage() == null ? EMPTY_TEXT : ": " + throwable.getMessage());
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
                final Announcement announcement = bodyValue == null ? null : parseAnnouncement(bodyValue);
                final String errorMessage = announcement == null ? (errorValue == null ? "\u516c\u544a\u683c\u5f0f\u65e0\u6cd5\u8bc6\u522b" : errorValue) : null;
                MAIN_HANDLER.post(new Runnable() {
                    public void run() {
                        callback.onResult(announcement, errorMessage);
                    }
                });
            }
        }, "poster-announcement").start();
    }

    public static String getAnnouncementText(Context context) {
        return StringDecoder.decode("");
    }

    public static void showAnnouncement(Activity activity, Announcement announcement) {
        if (activity == null || announcement == null || !announcement.enabled || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        Theme.applyTheme(activity);
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_DeviceDefault_Dialog_NoActionBar);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackground(Theme.createRoundedDrawable(activity, Theme.onPrimary, 24));
        root.setPadding(Theme.dpToPx(activity, 22), Theme.dpToPx(activity, 20), Theme.dpToPx(activity, 22), Theme.dpToPx(activity, 18));
        root.setClipToOutline(true);

        TextView kicker = Theme.createLabel(activity, "", 10, Theme.textSecondary);
        kicker.setLetterSpacing(0.18f);
        kicker.setTypeface(Typeface.create("sans-serif-medium", Typeface.BOLD));
        root.addView(kicker);

        TextView titleView = Theme.createLabel(activity, announcement.title, 21, Theme.textPrimary);
        titleView.setTypeface(Typeface.create("sans-serif-medium", Typeface.BOLD));
        titleView.setPadding(0, Theme.dpToPx(activity, 6), 0, Theme.dpToPx(activity, 8));
        root.addView(titleView);

        if (!TextUtils.isEmpty(announcement.message)) {
            TextView messageView = Theme.createLabel(activity, announcement.message, 13.5f, Theme.textPrimary);
            messageView.setLineSpacing(Theme.dpToPx(activity, 4), 1.0f);
            // 长公告不能把小窗拉满屏幕；超过限高后只让正文区域滚动。
            int maxMessageHeight = Theme.dpToPx(activity, 230);
            ScrollView messageScroll = new ScrollView(activity) {
                @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                    if (getMeasuredHeight() > maxMessageHeight) {
                        setMeasuredDimension(getMeasuredWidth(), maxMessageHeight);
                    }
                }
            };
            messageScroll.setFillViewport(false);
            messageScroll.addView(messageView, new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            LinearLayout.LayoutParams messageParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            messageParams.topMargin = Theme.dpToPx(activity, 2);
            root.addView(messageScroll, messageParams);
        }

        int shownButtons = 0;
        for (int i = 0; i < announcement.buttons.size() && shownButtons < 4; i++) {
            final Button button = announcement.buttons.get(i);
            if (!announcement.buttonsEnabled || !button.enabled) {
                continue;
            }
            boolean primary = shownButtons == 0;
            TextView actionView = Theme.createButton(activity, button.label,
                    primary ? Theme.accent : Theme.iconTint,
                    primary ? Color.WHITE : Theme.titleText,
                    1.0f, 46);
            actionView.setSingleLine(true);
            actionView.setEllipsize(TextUtils.TruncateAt.END);
            LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Theme.dpToPx(activity, 46));
            buttonParams.topMargin = Theme.dpToPx(activity, 10);
            root.addView(actionView, buttonParams);
            actionView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    handleButtonClick(activity, dialog, button);
                }
            });
            shownButtons++;
        }

        TextView close = Theme.createButton(activity, "", Color.TRANSPARENT, Theme.textSecondary, 1.0f, 40);
        close.setTextSize(12.5f);
        LinearLayout.LayoutParams closeParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Theme.dpToPx(activity, 40));
        closeParams.topMargin = Theme.dpToPx(activity, 8);
        root.addView(close, closeParams);
        close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) { dialog.dismiss(); }
        });

        dialog.setContentView(root);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout((int) (activity.getResources().getDisplayMetrics().widthPixels * 0.88f), WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    private static void handleButtonClick(Activity activity, Dialog dialog, Button button) {
        if (!TextUtils.isEmpty(button.copyText)) {
            copyToClipboard(activity, button.copyText);
            dialog.dismiss();
            return;
        }
        if (!TextUtils.isEmpty(button.action)) {
            String action = button.action;
            if ("settings".equals(action)) {
                activity.startActivity(new Intent(activity, SettingsActivity.class));
            } else if ("about".equals(action)) {
                activity.startActivity(new Intent(activity, AboutActivity.class));
            } else if ("follow".equals(action)) {
                openUrl(activity, "https://www.coolapk.com/u/1234567");
            } else if ("group".equals(action)) {
                copyToClipboard(activity, "");
            }
            dialog.dismiss();
            return;
        }
        if (!TextUtils.isEmpty(button.url)) {
            openUrl(activity, button.url);
            dialog.dismiss();
        }
    }

    static Announcement parseAnnouncement(String body) {
        if (body == null) {
            return null;
        }
        String trimmed = body.trim();
        Announcement direct = parseJsonAnnouncement(trimmed);
        if (direct != null) {
            return direct;
        }

        int marker = trimmed.indexOf(ANNOUNCEMENT_MARKER);
        if (marker >= 0) {
            Announcement encoded = parseEncodedPayload(trimmed.substring(marker + ANNOUNCEMENT_MARKER.length()));
            if (encoded != null) {
                return encoded;
            }
        }

        Matcher scriptMatcher = Pattern.compile("(?is)<script[^>]*iphone-poster-announcement[^>]*>(.*?)</script>").matcher(trimmed);
        if (scriptMatcher.find()) {
            String script = stripCdata(scriptMatcher.group(1)).trim();
            Announcement scriptJson = parseJsonAnnouncement(Html.fromHtml(script).toString());
            if (scriptJson != null) {
                return scriptJson;
            }
            Announcement scriptEncoded = parseEncodedPayload(script);
            if (scriptEncoded != null) {
                return scriptEncoded;
            }
        }

        Matcher attrMatcher = Pattern.compile("(?is)data-announcement\\s*=\\s*\"([^\"]+)\"").matcher(trimmed);
        if (attrMatcher.find()) {
            String attr = urlDecode(Html.fromHtml(attrMatcher.group(1)).toString().trim());
            Announcement attrJson = parseJsonAnnouncement(attr);
            if (attrJson != null) return attrJson;
            Announcement attrEncoded = parseEncodedPayload(attr);
            if (attrEncoded != null) return attrEncoded;
        }

        String articleBody = extractNoteBody(trimmed);
        if (articleBody != null) {
            String articleText = Html.fromHtml(articleBody, Html.FROM_HTML_MODE_LEGACY).toString();
            Announcement articleJson = parseJsonFromBraces(articleText);
            if (articleJson != null) {
                return articleJson;
            }
            Announcement articleEncoded = parseEncodedPayload(articleText);
            if (articleEncoded != null) {
                return articleEncoded;
            }
            Announcement plain = parseKeyValueLines(articleText);
            List<Button> htmlButtons = parseHtmlButtons(articleBody);
            if (plain != null) {
                if (plain.buttons.isEmpty()) {
                    plain.buttons.addAll(htmlButtons);
                }
                return plain;
            }
            Announcement pretty = parsePlainText(articleText, htmlButtons);
            if (pretty != null) {
                return pretty;
            }
        }

        String stripped = trimmed.replaceAll("(?is)<script.*?</script>", " ").replaceAll("(?is)<style.*?</style>", " ");
        String text = Html.fromHtml(stripped, Html.FROM_HTML_MODE_LEGACY).toString();
        Announcement textJson = parseJsonFromBraces(text);
        if (textJson != null) {
            return textJson;
        }
        Announcement textLines = parseKeyValueLines(text);
        if (textLines != null) {
            return textLines;
        }
        List<Button> textButtons = parseHtmlButtons(stripped);
        return parsePlainText(text, textButtons);
    }

    private static Announcement parseJsonAnnouncement(String body) {
        if (body == null) {
            return null;
        }
        String trimmed = body.trim();
        if (!trimmed.startsWith("{")) {
            return null;
        }
        try {
            JSONObject root = new JSONObject(trimmed);
            boolean globalEnabled = root.optBoolean("enabled", true);
            if (!globalEnabled) {
                return emptyAnnouncement();
            }
            boolean globalButtonsEnabled = root.optBoolean("buttonsEnabled", true);
            JSONArray announcements = root.optJSONArray("announcements");
            if (announcements != null) {
                String active = root.optString("active", EMPTY_TEXT).trim();
                Announcement chosen = null;
                Announcement firstEnabled = null;
                for (int i = 0; i < announcements.length(); i++) {
                    JSONObject item = announcements.optJSONObject(i);
                    if (item == null) {
                        continue;
                    }
                    Announcement parsed = parseAnnouncementObject(item);
                    if (parsed == null) {
                        continue;
                    }
                    if (!globalButtonsEnabled) {
                        parsed.buttonsEnabled = false;
                    }
                    if (!TextUtils.isEmpty(active) && active.equals(parsed.key)) {
                        chosen = parsed;
                        break;
                    }
                    if (firstEnabled == null && parsed.enabled) {
                        firstEnabled = parsed;
                    }
                }
                chosen = chosen == null ? firstEnabled : chosen;
                return chosen == null ? emptyAnnouncement() : (chosen.enabled ? chosen : emptyAnnouncement());
            }
            Announcement single = parseAnnouncementObject(root);
            if (single == null) {
                return null;
            }
            if (!globalButtonsEnabled) {
                single.buttonsEnabled = false;
            }
            return single.enabled ? single : emptyAnnouncement();
        } catch (Throwable ignored) {
            return null;
        }
    }

    private static Announcement parseAnnouncementObject(JSONObject item) {
        Announcement announcement = new Announcement();
        announcement.key = item.optString("", EMPTY_TEXT);
        announcement.title = item.optString("title", EMPTY_TEXT);
        announcement.message = item.optString("message", item.optString("content", EMPTY_TEXT));
        announcement.force = item.optBoolean("force", false);
        announcement.enabled = item.optBoolean("enabled", true);
        announcement.buttonsEnabled = item.optBoolean("buttonsEnabled", true);

        JSONArray buttons = item.optJSONArray("buttons");
        if (buttons != null) {
            for (int i = 0; i < buttons.length(); i++) {
                JSONObject buttonItem = buttons.optJSONObject(i);
                if (buttonItem == null) {
                    continue;
                }
                Button button = new Button();
                button.label = buttonItem.optString("text", buttonItem.optString("label", EMPTY_TEXT));
                button.url = buttonItem.optString("url", EMPTY_TEXT);
                button.copyText = buttonItem.optString("copy", EMPTY_TEXT);
                button.action = buttonItem.optString("action", EMPTY_TEXT);
                button.enabled = buttonItem.optBoolean("enabled", true);
                if (!TextUtils.isEmpty(button.label)) {
                    announcement.buttons.add(button);
                }
            }
        }
        if (TextUtils.isEmpty(announcement.title) && TextUtils.isEmpty(announcement.message) && announcement.buttons.isEmpty()) {
            return null;
        }
        return announcement;
    }

    private static Announcement emptyAnnouncement() {
        Announcement announcement = new Announcement();
        announcement.enabled = false;
        announcement.title = EMPTY_TEXT;
        return announcement;
    }

    private static Announcement parseJsonFromBraces(String text) {
        if (text == null) {
            return null;
        }
        int start = text.indexOf('{');
        int end = text.lastIndexOf('}');
        if (start < 0 || end <= start) {
            return null;
        }
        return parseJsonAnnouncement(text.substring(start, end + 1));
    }

    private static Announcement parseKeyValueLines(String text) {
        if (text == null) {
            return null;
        }
        text = normalizeText(text);

        String title = null;
        String message = null;
        boolean enabled = true;
        boolean buttonsEnabled = true;
        List<Button> buttons = new ArrayList<Button>();
        String[] lines = text.split("");
        for (String rawLine : lines) {
            String line = rawLine.trim();
            if (line.isEmpty()) {
                continue;
            }
            String normalized = line.replace('\uff1a', ':');
            String lower = normalized.toLowerCase();
            if (lower.startsWith("title:") || normalized.startsWith("") || normalized.startsWith("")) {
                title = valueAfterColon(line);
            } else if (lower.startsWith("message:") || normalized.startsWith("") || normalized.startsWith("")) {
                message = valueAfterColon(line).replace("", "\n");
            } else if (lower.startsWith("enabled:") || normalized.startsWith("") || normalized.startsWith("")) {
                enabled = parseBoolean(valueAfterColon(line), true);
            } else if (lower.startsWith("buttonsenabled:") || normalized.startsWith("") || normalized.startsWith("") || normalized.startsWith("")) {
                buttonsEnabled = parseBoolean(valueAfterColon(line), true);
            } else if (lower.startsWith("button:") || normalized.startsWith("")) {
                // 格式：文字|链接，末尾可再跟 |开关
                String value = valueAfterColon(line);
                int separator = value.indexOf('|');
                if (separator > 0) {
                    Button button = new Button();
                    button.label = value.substring(0, separator).trim();
                    String target = value.substring(separator + 1).trim();
                    int flagSeparator = target.lastIndexOf('|');
                    if (flagSeparator > 0) {
                        String flag = target.substring(flagSeparator + 1).trim();
                        if (isBooleanWord(flag)) {
                            button.enabled = parseBoolean(flag, true);
                            target = target.substring(0, flagSeparator).trim();
                        }
                    }
                    button.url = target;
                    if (!TextUtils.isEmpty(button.label)) {
                        buttons.add(button);
                    }
                }
            } else if (line.startsWith("[") && line.contains("](") && line.endsWith(")")) {
                int boundary = line.indexOf("](");
                Button button = new Button();
                button.label = line.substring(1, boundary);
                button.url = line.substring(boundary + 2, line.length() - 1);
                buttons.add(button);
            }
        }
        if (title == null && message == null) {
            if (!enabled) {
                Announcement disabled = new Announcement();
                disabled.enabled = false;
                disabled.title = EMPTY_TEXT;
                return disabled;
            }
            return null;
        }
        Announcement announcement = new Announcement();
        announcement.title = title == null ? EMPTY_TEXT : title;
        announcement.message = message == null ? EMPTY_TEXT : message;
        announcement.enabled = enabled;
        announcement.buttonsEnabled = buttonsEnabled;
        announcement.buttons.addAll(buttons);
        return announcement;
    }

    private static Announcement parseEncodedPayload(String value) {
        if (value == null) {
            return null;
        }
        String payload = Html.fromHtml(value.trim()).toString();
        while (true) {
            payload = payload.trim();
            if (payload.startsWith("\"") || payload.startsWith("'")) {
                payload = payload.substring(1);
            } else {
                break;
            }
        }
        if (payload.startsWith("{")) {
            int tail = payload.lastIndexOf('}');
            if (tail > 0) {
                Announcement direct = parseJsonAnnouncement(payload.substring(0, tail + 1));
                if (direct != null) {
                    return direct;
                }
            }
        }
        int i = 0;
        while (i < payload.length()) {
            char ch = payload.charAt(i);
            if ((ch >= 'A' && ch <= 'Z') || (ch >= 'a' && ch <= 'z') || (ch >= '0' && ch <= '9') || ch == '+' || ch == '/' || ch == '=' || ch == '-' || ch == '_' || ch == '%') {
                i++;
            } else {
                break;
            }
        }
        if (i == 0) {
            return null;
        }
        String encoded = payload.substring(0, i);
        if (encoded.indexOf('%') >= 0) {
            encoded = urlDecode(encoded);
        }
        try {
            byte[] bytes = Base64.decode(encoded.replace('+', '-').replace('/', '_'), Base64.URL_SAFE);
            Announcement json = parseJsonAnnouncement(new String(bytes, "UTF-8"));
            if (json != null) {
                return json;
            }
        } catch (Throwable ignored) {
        }
        return null;
    }

    private static List<Button> parseHtmlButtons(String html) {
        List<Button> buttons = new ArrayList<Button>();
        Matcher anchorMatcher = Pattern.compile("(?is)<a[^>]+href\\s*=\\s*[\"']([^\"']+)[\"'][^>]*>(.*?)</a>").matcher(html);
        while (anchorMatcher.find() && buttons.size() < 4) {
            String url = Html.fromHtml(anchorMatcher.group(1)).toString().trim();
            String label = Html.fromHtml(anchorMatcher.group(2)).toString().trim();
            if (url.startsWith("javascript:") || url.isEmpty() || label.isEmpty()) {
                continue;
            }
            if (label.matches("(?i)^https?://\\S+$")) {
                label = EMPTY_TEXT;
            }
            if (url.startsWith("/")) {
                url = "https://sharechain.qq.com" + url;
            }
            boolean duplicated = false;
            for (int i = 0; i < buttons.size(); i++) {
                if (buttons.get(i).url.equals(url)) {
                    duplicated = true;
                    break;
                }
            }
            if (duplicated) {
                continue;
            }
            Button button = new Button();
            button.label = label;
            button.url = url;
            buttons.add(button);
        }
        return buttons;
    }

    private static String extractNoteBody(String html) {
        Matcher matcher = Pattern.compile("(?is)<article[^>]*class\\s*=\\s*\"[^\"]*note-body[^\"]*\"[^>]*>(.*?)</article>").matcher(html);
        if (matcher.find()) {
            return matcher.group(1);
        }
        matcher = Pattern.compile("(?is)<div[^>]*class\\s*=\\s*\"[^\"]*note-body[^\"]*\"[^>]*>(.*?)</div>").matcher(html);
        return matcher.find() ? matcher.group(1) : null;
    }

    private static Announcement parsePlainText(String text, List<Button> htmlButtons) {
        if (text == null) {
            return null;
        }
        String trimmed = text.trim();
        if (trimmed.isEmpty() || trimmed.startsWith("{")) {
            return null;
        }
        String[] lines = trimmed.split("");
        String title = null;
        StringBuilder bodyBuilder = new StringBuilder();
        for (String rawLine : lines) {
            String line = rawLine.trim();
            if (line.isEmpty()) {
                continue;
            }
            if (line.matches("(?i)^https?://\\S+$")) {
                boolean duplicate = false;
                for (int i = 0; i < htmlButtons.size(); i++) {
                    if (line.equals(htmlButtons.get(i).url)) {
                        duplicate = true;
                        break;
                    }
                }
                if (!duplicate) {
                    Button button = new Button();
                    button.label = EMPTY_TEXT;
                    button.url = line;
                    htmlButtons.add(button);
                }
                continue;
            }
            if (title == null && line.length() <= 28) {
                title = line;
            } else {
                if (bodyBuilder.length() > 0) bodyBuilder.append('\n');
                bodyBuilder.append(line);
            }
        }
        Announcement announcement = new Announcement();
        announcement.title = title == null ? EMPTY_TEXT : title;
        announcement.message = bodyBuilder.toString().trim();
        announcement.buttons.addAll(htmlButtons);
        return announcement;
    }

    private static boolean isBooleanWord(String value) {
        String word = value.trim().toLowerCase();
        return word.equals("true") || word.equals("false") || word.equals("1") || word.equals("0")
                || word.equals("") || word.equals("off") || word.equals("yes")
                || word.equals("") || word.equals("") || word.equals("")
                || word.equals("") || word.equals("") || word.equals("") || word.equals("");
    }

    private static String normalizeText(String text) {
        if (text == null) {
            return EMPTY_TEXT;
        }
        String[] tokens = {"", "", "", "", "", ""};
        for (int i = 0; i < tokens.length; i++) {
            text = text.replace(tokens[i], "\n" + tokens[i]);
        }
        text = text.replaceAll("", "\n");
        return text.trim();
    }

    private static boolean parseBoolean(String value, boolean defaultValue) {
        String normalized = value.trim().toLowerCase();
        if (normalized.equals("false") || normalized.equals("0") || normalized.equals("off") || normalized.equals("")
                || normalized.equals("") || normalized.equals("") || normalized.equals("")) return false;
        if (normalized.equals("true") || normalized.equals("1") || normalized.equals("") || normalized.equals("yes")
                || normalized.equals("") || normalized.equals("") || normalized.equals("")) return true;
        return defaultValue;
    }

    private static String stripCdata(String text) {
        String result = text.trim();
        if (result.startsWith("<![CDATA[")) {
            result = result.substring(9);
        }
        if (result.endsWith("]]>")) {
            result = result.substring(0, result.length() - 3);
        }
        return result.trim();
    }

    private static String valueAfterColon(String line) {
        int ascii = line.indexOf(':');
        int full = line.indexOf('\uff1a');
        int index = ascii >= 0 && (full < 0 || ascii < full) ? ascii : full;
        return index < 0 ? EMPTY_TEXT : line.substring(index + 1).trim();
    }

    private static String urlDecode(String value) {
        try {
            return URLDecoder.decode(value, "UTF-8");
        } catch (Throwable ignored) {
            return value;
        }
    }

    private static void copyToClipboard(Activity activity, String text) {
        try {
            ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setPrimaryClip(ClipData.newPlainText(EMPTY_TEXT, text));
            Toast.makeText(activity, EMPTY_TEXT + text, Toast.LENGTH_SHORT).show();
        } catch (Throwable throwable) {
            Toast.makeText(activity, text, Toast.LENGTH_LONG).show();
        }
    }

    private static void openUrl(Activity activity, String url) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Throwable throwable) {
            Toast.makeText(activity, "\u65e0\u6cd5\u6253\u5f00\u94fe\u63a5\uff1a" + url, Toast.LENGTH_LONG).show();
        }
    }

    public interface AnnouncementCallback {
        void onResult(Announcement announcement, String error);
    }

    public static class Announcement {
        public String key = EMPTY_TEXT;
        public String title = EMPTY_TEXT;
        public String message = EMPTY_TEXT;
        public boolean force;
        public boolean enabled = true;
        public boolean buttonsEnabled = true;
        public final List<Button> buttons = new ArrayList<Button>();

        public String fingerprint() {
            StringBuilder builder = new StringBuilder();
            builder.append(title).append('|').append(message).append('|').append(force).append('|').append(enabled).append('|').append(buttonsEnabled);
            for (Button button : buttons) {
                builder.append('|').append(button.label).append(',').append(button.url).append(',').append(button.copyText).append(',').append(button.action).append(',').append(button.enabled);
            }
            return Integer.toHexString(builder.toString().hashCode());
        }
    }

    public static class Button {
        public String label = EMPTY_TEXT;
        public String url = EMPTY_TEXT;
        public String copyText = EMPTY_TEXT;
        public String action = EMPTY_TEXT;
        public boolean enabled = true;
    }
}
