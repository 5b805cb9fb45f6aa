/*
 * Fetches the poster config from a content provider through a provider call, parses the returned
 * JSON and caches the result for 400 ms. When the call throws, the last cached config is reused if
 * there is one, otherwise a disabled default is returned.
 */
package app.poster;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;

import de.robv.android.xposed.XposedBridge;

public class ConfigLoader {
    public static final String providerAuthority = io.github.lanvirex.iphoneposter.PosterProvider.AUTHORITY;
    private static volatile PosterConfig cachedConfig;
    private static volatile long cachedAt;

    public static PosterConfig load(Context ctx) {
        long now = SystemClock.elapsedRealtime();
        PosterConfig c = cachedConfig;
        // 400ms 内直接复用缓存的配置
        if (c != null && now - cachedAt < 400) return c;
        try {
            Bundle b = ctx.getContentResolver().call(Uri.parse("content://" + providerAuthority), "config", null, null);
            c = PosterConfig.parse(b != null ? b.getString("json") : null);
        } catch (Throwable t) {
            XposedBridge.log("[iPhonePoster] 读取配置失败: " + t);
            // On failure c still holds the previous cache, which is then re-stamped below and
            // reused for another 400 ms.
            if (c == null) {
                c = new PosterConfig();
                c.enabled = false;
            }
        }
        cachedConfig = c;
        cachedAt = now;
        return c;
    }
}
