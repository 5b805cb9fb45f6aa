/*
 * Content provider through which hooked dialer processes read the module's settings and poster
 * images. call("config") returns a JSON snapshot of the "config" preferences, and openFile serves
 * files from the posters folder under img/<name>. Both check the calling uid first. This app's own
 * uid passes, and another uid passes only if one of its packages has a dialer-like name and is
 * either a system app or the default dialer. insert, update and delete change nothing, and query
 * returns an empty cursor.
 */
package io.github.lanvirex.iphoneposter;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.telecom.TelecomManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class PosterProvider extends ContentProvider {
    public static final String AUTHORITY = "io.github.example.iphoneposter.poster";

    @Override public boolean onCreate() { return true; }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Empty cursor with a single _id column; data is exposed through call and openFile
        // instead.
        return new MatrixCursor(new String[]{"_id"}, 0);
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Bundle out = new Bundle();
        // Rejected callers get a config that reads as disabled rather than an error.
        if (!isCallerAllowed()) {
            out.putString("json", "{\"enabled\":false}");
            return out;
        }
        // Any other method name returns an empty Bundle.
        if ("config".equals(method)) {
            out.putString("json", buildConfigJson());
        }
        return out;
    }

    private String buildConfigJson() {
        // The defaults below apply when a key was never saved, for example nameSize 40, dim 30,
        // blur 0 and effect none.
        SharedPreferences sp = getContext().getSharedPreferences("config", Context.MODE_PRIVATE);
        JSONObject o = new JSONObject();
        try {
            o.put("enabled", sp.getBoolean("enabled", true));
            o.put("incomingOnly", sp.getBoolean("incomingOnly", true));
            o.put("useContactPhoto", sp.getBoolean("useContactPhoto", true));
            o.put("hideNative", sp.getBoolean("hideNative", true));
            o.put("topLayer", sp.getBoolean("topLayer", false));
            o.put("showNumber", sp.getBoolean("showNumber", false));
            o.put("debug", sp.getBoolean("debug", false));
            o.put("nameSize", sp.getInt("nameSize", 40));
            o.put("dim", sp.getInt("dim", 30));
            o.put("blur", sp.getInt("blur", 0));
            o.put("effect", sp.getString("effect", "none"));
            {
                String eg = sp.getString("effect_global", null);
                if (eg != null) o.put("effectGlobal", eg);
                JSONObject ec = new JSONObject();
                Map<String, ?> ea = sp.getAll();
                for (Map.Entry<String, ?> e : ea.entrySet()) {
                    String k = e.getKey();
                    Object v = e.getValue();
                    // Per-contact effects: the key effect_c_abc is stored in effectMap as abc, and
                    // non-string values are skipped.
                    if (k.startsWith("effect_c_") && v instanceof String)
                        ec.put(k.substring("effect_c_".length()), v);
                }
                o.put("effectMap", ec);
            }
            String global = sp.getString("global", null);
            if (global != null) o.put("global", global);
            JSONObject contact = new JSONObject();
            Map<String, ?> all = sp.getAll();
            for (Map.Entry<String, ?> e : all.entrySet()) {
                String k = e.getKey();
                Object v = e.getValue();
                // Per-contact entries: c_abc becomes map key abc. effect_c_ keys don't start with
                // c_, so they never enter this map.
                if (k.startsWith("c_") && v instanceof String)
                    contact.put(k.substring("c_".length()), v);
            }
            o.put("map", contact);
        } catch (Throwable ignored) {
            // On failure the partly filled object is still returned, with enabled forced to false.
            try { o.put("enabled", false); } catch (Throwable ig2) {}
        }
        return o.toString();
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        if (!isCallerAllowed()) throw new FileNotFoundException("denied");
        List<String> segs = uri.getPathSegments();
        if (segs == null || segs.size() != 2 || !"img".equals(segs.get(0)))
            throw new FileNotFoundException("bad uri");
        String name = segs.get(1);
        // The name may contain only letters, digits, dot, underscore and hyphen, so it cannot
        // contain a slash.
        if (name == null || !name.matches("[A-Za-z0-9._-]+"))
            throw new FileNotFoundException("bad name");
        File f = new File(new File(getContext().getFilesDir(), "posters"), name);
        if (!f.exists()) throw new FileNotFoundException(name);
        // Opened read-only; the caller receives a descriptor rather than the file path.
        return ParcelFileDescriptor.open(f, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    /**
     * Returns the same type for every uri, including ones openFile would reject.
     */
    @Override public String getType(Uri uri) { return "image/*"; }
    @Override public Uri insert(Uri uri, ContentValues v) { return null; }
    @Override public int delete(Uri uri, String s, String[] a) { return 0; }
    @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }

    private boolean isCallerAllowed() {
        int uid = Binder.getCallingUid();
        // Calls from this app's own uid pass without any package checks.
        if (uid == android.os.Process.myUid()) return true;
        Context ctx = getContext();
        if (ctx == null) return false;
        // Several packages can share one uid; a single qualifying package is enough.
        String[] pkgs = ctx.getPackageManager().getPackagesForUid(uid);
        if (pkgs != null) {
            for (String p : pkgs) {
                if (isDialerPackageName(p) && isInstalledDialer(ctx, p)) return true;
            }
        }
        return false;
    }

    private static boolean isInstalledDialer(Context ctx, String pkg) {
        try {
            ApplicationInfo ai = ctx.getPackageManager().getApplicationInfo(pkg, 0);
            // System apps and updated system apps pass on their flags alone, and a missing package
            // is rejected.
            if ((ai.flags & (ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)) != 0) return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        try {
            // The default-dialer check needs API 23; on older releases a non-system app is
            // rejected.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                TelecomManager tm = (TelecomManager) ctx.getSystemService(Context.TELECOM_SERVICE);
                return tm != null && pkg.equals(tm.getDefaultDialerPackage());
            }
        } catch (Throwable ignored) {}
        return false;
    }

    /**
     * Uses the same name rules as HookEntry.isDialerPackage, so a package the module hooks also
     * passes this name test.
     */
    private static boolean isDialerPackageName(String packageName) {
        if (packageName == null) return false;
        String pkg = packageName.toLowerCase(Locale.US);
        return pkg.contains("incall")
            || pkg.contains("dialer")
            || "com.huawei.contacts".equals(pkg)
            || "com.hihonor.contacts".equals(pkg)
            || "com.android.phone".equals(pkg);
    }
}
