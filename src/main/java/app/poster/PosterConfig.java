/*
 * Holds the poster settings with their defaults and builds them from a JSON string. parse starts
 * from the defaults and overwrites only the keys present. A null string gives a disabled config,
 * and a parse error also disables it but keeps whatever fields were already read before the
 * failure. Blank effect, effectGlobal and global values keep their defaults, while effectMap and
 * map copy every key.
 */
package app.poster;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public class PosterConfig {
    public boolean enabled;
    public boolean incomingOnly;
    public boolean useContactPhoto;
    public int nameSize;
    /**
     * Default 30; ScrimDrawable clamps the value it receives to 0..70.
     */
    public int dim;
    public int blur;
    public String effect;
    public String effectGlobal;
    public HashMap<String, String> effectMap;
    public boolean hideNative;
    public boolean topLayer;
    public boolean showNumber;
    public boolean debug;
    /**
     * Stays null unless the JSON has a non-null, non-empty string for it.
     */
    public String global;
    public HashMap<String, String> map;

    public PosterConfig() {
        enabled = true;
        incomingOnly = true;
        useContactPhoto = true;
        nameSize = 40;
        dim = 30;
        blur = 0;
        effect = "none";
        effectGlobal = null;
        effectMap = new HashMap<>();
        hideNative = true;
        topLayer = false;
        showNumber = false;
        debug = false;
        global = null;
        map = new HashMap<>();
    }

    public static PosterConfig parse(String json) {
        PosterConfig cfg = new PosterConfig();
        if (json == null) {
            cfg.enabled = false;
            return cfg;
        }
        try {
            JSONObject o = new JSONObject(json);
            cfg.enabled = o.optBoolean("enabled", true);
            cfg.incomingOnly = o.optBoolean("incomingOnly", true);
            cfg.useContactPhoto = o.optBoolean("useContactPhoto", true);
            cfg.hideNative = o.optBoolean("hideNative", true);
            cfg.topLayer = o.optBoolean("topLayer", false);
            cfg.showNumber = o.optBoolean("showNumber", false);
            cfg.debug = o.optBoolean("debug", false);
            cfg.nameSize = o.optInt("nameSize", 40);
            cfg.dim = o.optInt("dim", 30);
            cfg.blur = o.optInt("blur", 0);
            String effect = o.optString("effect", "none");
            if (effect != null && effect.length() > 0) {
                cfg.effect = effect;
            }
            // A null fallback makes a missing key leave effectGlobal at null.
            String effectGlobalV = o.optString("effectGlobal", null);
            if (effectGlobalV != null && effectGlobalV.length() > 0) {
                cfg.effectGlobal = effectGlobalV;
            }
            JSONObject em = o.optJSONObject("effectMap");
            if (em != null) {
                for (Iterator<String> ks = em.keys(); ks.hasNext(); ) {
                    String k = ks.next();
                    // Each key is copied as is; a later parse builds a fresh map, so entries do
                    // not carry over between configs.
                    cfg.effectMap.put(k, em.optString(k, null));
                }
            }
            // isNull is true for a missing key and for a JSON null, so both keep global at null.
            if (!o.isNull("global")) {
                String g = o.optString("global", "");
                if (g != null && g.length() > 0) {
                    cfg.global = g;
                }
            }
            JSONObject m = o.optJSONObject("map");
            if (m != null) {
                for (Iterator<String> ks2 = m.keys(); ks2.hasNext(); ) {
                    String k2 = ks2.next();
                    cfg.map.put(k2, m.optString(k2, null));
                }
            }
        } catch (Throwable th) {
            // Fields set before the failing key keep their parsed values; only enabled is forced
            // off.
            cfg.enabled = false;
        }
        return cfg;
    }
}
