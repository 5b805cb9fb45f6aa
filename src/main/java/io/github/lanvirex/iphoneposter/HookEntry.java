/*
 * Xposed entry point that attaches PosterOverlay to call screens inside phone and dialer apps. For
 * each loaded package that looks like a dialer, it runs a strict integrity check and hooks the
 * call list through CallMonitor. It then hooks lifecycle methods of the base Activity class and
 * onCreate of known vendor in-call activity classes. Every attach path ends in
 * PosterOverlay.scheduleAttach, so one activity may be scheduled several times, and onDestroy
 * calls PosterOverlay.detach. Each setup step has its own try/catch, so a failure is logged and
 * the remaining steps still run.
 */
package io.github.lanvirex.iphoneposter;

import android.app.Activity;
import android.app.AndroidAppHelper;
import android.app.Application;

import app.poster.CallMonitor;

import de.robv.android.xposed.IXposedHookLoadPackage;
import de.robv.android.xposed.XC_MethodHook;
import de.robv.android.xposed.XposedBridge;
import de.robv.android.xposed.XposedHelpers;
import de.robv.android.xposed.callbacks.XC_LoadPackage;

import java.util.Locale;

public class HookEntry implements IXposedHookLoadPackage {

    /**
     * Known in-call activity class names across vendors; names absent from a given app are skipped
     * after a single lookup.
     */
    private static final String[] CALL_ACTIVITY_CLASSES = {
        "com.android.incallui.InCallActivity",
        "com.android.dialer.incall.activity.ui.InCallActivity",
        "com.google.android.dialer.incall.activity.ui.InCallActivity",
        "com.samsung.android.incallui.InCallActivity",
        "com.oplus.incallui.InCallActivity",
        "com.coloros.incallui.InCallActivity",
        "com.vivo.incall.InCallActivity",
        "com.huawei.incallui.InCallActivity",
        "com.huawei.contacts.InCallActivity",
        "com.hihonor.incallui.InCallActivity",
        "com.hihonor.contacts.InCallActivity",
        "com.miui.incallui.InCallActivity",
        "com.transsion.incallui.InCallActivity",
    };

    @Override
    public void handleLoadPackage(XC_LoadPackage.LoadPackageParam lpparam) throws Throwable {
        // Runs for every package loaded; any package that does not match isDialerPackage is left
        // untouched.
        if (!isDialerPackage(lpparam.packageName)) return;
        // 环境校验
        try {
            Application app = AndroidAppHelper.currentApplication();
            // A null application skips the check and loading continues; an exception thrown inside
            // the check is swallowed with the same effect.
            if (app != null && !IntegrityCheck.isTrusted(app)) {
                XposedBridge.log("[iPhonePoster] 环境校验失败，已停用: " + lpparam.packageName);
                return;
            }
        } catch (Throwable ignore) {}

        XposedBridge.log("[iPhonePoster] 已加载: " + lpparam.packageName
                + " process=" + lpparam.processName);

        // 初始化通话跟踪
        try { CallMonitor.hookCallList(lpparam.classLoader); }
        catch (Throwable t) { XposedBridge.log("[iPhonePoster] CallTracker 初始化失败: " + t); }

        try { hookActivityLifecycle(); }
        catch (Throwable t) { XposedBridge.log("[iPhonePoster] 生命周期挂钩失败: " + t); }

        for (String cls : CALL_ACTIVITY_CLASSES) {
            try {
                Class<?> c = XposedHelpers.findClassIfExists(cls, lpparam.classLoader);
                if (c == null) continue;
                // hookAllMethods covers every onCreate overload declared on the class; the overlay
                // is scheduled after the original onCreate has returned.
                XposedBridge.hookAllMethods(c, "onCreate", new XC_MethodHook() {
                    @Override
                    protected void afterHookedMethod(MethodHookParam param) {
                        Object thisObj = param.thisObject;
                        if (thisObj instanceof Activity) {
                            PosterOverlay.scheduleAttach((Activity) thisObj);
                        }
                    }
                });
                XposedBridge.log("[iPhonePoster] 已挂钩 " + cls);
            } catch (Throwable t) {
                XposedBridge.log("[iPhonePoster] 挂钩 " + cls + " 失败: " + t);
            }
        }
    }

    private static void hookActivityLifecycle() {
        // Hooked on the base Activity class, so these callbacks fire for every activity in the
        // process, and the class-name filter picks out the call screens.
        XposedBridge.hookAllMethods(Activity.class, "onCreate", new XC_MethodHook() {
            @Override
            protected void afterHookedMethod(MethodHookParam param) {
                Activity a = (Activity) param.thisObject;
                if (isInCallActivity(a)) PosterOverlay.scheduleAttach(a);
            }
        });
        XposedBridge.hookAllMethods(Activity.class, "onResume", new XC_MethodHook() {
            @Override
            protected void afterHookedMethod(MethodHookParam param) {
                Activity a = (Activity) param.thisObject;
                if (isInCallActivity(a)) PosterOverlay.scheduleAttach(a);
            }
        });
        XposedBridge.hookAllMethods(Activity.class, "onWindowFocusChanged", new XC_MethodHook() {
            @Override
            protected void afterHookedMethod(MethodHookParam param) {
                Activity a = (Activity) param.thisObject;
                Object[] args = param.args;
                // Only a gain of focus, when the first argument is true, schedules an attach;
                // losing focus does nothing.
                if (args != null && args.length > 0 && Boolean.TRUE.equals(args[0])
                        && isInCallActivity(a)) {
                    PosterOverlay.scheduleAttach(a);
                }
            }
        });
        XposedBridge.hookAllMethods(Activity.class, "onDestroy", new XC_MethodHook() {
            @Override
            protected void afterHookedMethod(MethodHookParam param) {
                // Detach runs for every destroyed activity, not only for matched call screens.
                PosterOverlay.detach((Activity) param.thisObject);
            }
        });
    }

    private static boolean isInCallActivity(Activity a) {
        if (a == null) return false;
        // Locale.US keeps lowercasing stable regardless of device language. Example:
        // com.android.incallui.InCallActivity becomes com.android.incallui.incallactivity and
        // matches "incall".
        String cls = a.getClass().getName().toLowerCase(Locale.US);
        return cls.contains("incall")
            || cls.contains("callactivity")
            || cls.contains("callui")
            || cls.contains("callscreen")
            || cls.contains("incallservice");
    }

    private static boolean isDialerPackage(String packageName) {
        if (packageName == null) return false;
        String pkg = packageName.toLowerCase(Locale.US);
        // Example: com.google.android.dialer matches through "dialer", while com.android.phone and
        // the two contacts packages must match exactly.
        if (pkg.contains("incall")) return true;
        if (pkg.contains("dialer")) return true;
        if ("com.huawei.contacts".equals(pkg) || "com.hihonor.contacts".equals(pkg)) return true;
        return "com.android.phone".equals(pkg);
    }
}
