/*
 * Tracks the number and state of the current call inside the dialer's process and exposes them
 * through the static number and state fields. Two paths feed onCallChanged. hookCallList installs
 * after-hooks on CallList methods that take or return a call-like object. onActivityVisible pulls
 * the call on demand, first from a CallList singleton through findCallObject and then by scanning
 * the activity and its fragments for call-typed fields. onCallChanged reads the number and state
 * through callNoArgMethod and callStateName and keeps the last non-empty values. Reflection
 * failures are swallowed, so a missing class or method just moves on to the next candidate.
 */
package app.poster;

import android.app.Activity;

import de.robv.android.xposed.XC_MethodHook;
import de.robv.android.xposed.XposedBridge;
import de.robv.android.xposed.XposedHelpers;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;

public class CallMonitor {
    /**
     * Written only by onCallChanged and cleared by onActivityVisible; volatile because hook
     * callbacks and activity callbacks may run on different threads.
     */
    public volatile static String number;
    public volatile static String state;
    /**
     * Weak, so remembering the last visible activity does not keep it alive; it is used only to
     * tell whether the same activity became visible again.
     */
    private static WeakReference<Activity> activityRef;
    private static volatile Object call;
    /**
     * Set before any hooking is tried, so a failed attempt is never retried in the same process.
     */
    private static boolean hooked;
    /**
     * Candidate CallList class names, tried in this order by both the hooking path and the lookup
     * path.
     */
    private static final String[] callListClassNames = {
            "com.android.incallui.call.CallList",
            "com.samsung.android.incallui.call.CallList",
            "com.android.dialer.incallui.call.CallList",
            "com.android.dialer.call.CallList",
            "com.google.android.dialer.incallui.call.CallList",
            "com.oplus.incallui.call.CallList",
            "com.coloros.incallui.call.CallList",
            "com.vivo.incall.call.CallList",
            "com.huawei.incallui.call.CallList",
            "com.hihonor.incallui.call.CallList",
            "com.miui.incallui.call.CallList",
            "com.transsion.incallui.call.CallList"
    };
    /**
     * Last logged "number/state" pair, so the log is written only when the pair changes.
     */
    private static String lastCallInfo;

    // 通过反射取宿主 CallList 单例，依次尝试来电、首个、活动、拨出通话
    private static Object findCallObject(ClassLoader appCl) {
        // The first class that loads, yields a non-null singleton and returns a non-null call from
        // any of the four getters wins; later class names are not tried.
        for (String name : callListClassNames) {
            try {
                // Loads the class with initialization off, so probing a name does not run its
                // static initializer.
                Class<?> cl = Class.forName(name, false, appCl);
                Object inst = cl.getMethod("getInstance").invoke(null);
                if (inst == null) continue;
                // Priority order: a ringing incoming call is preferred over the first, active or
                // outgoing one.
                for (String m : new String[]{"getIncomingCall", "getFirstCall", "getActiveCall", "getOutgoingCall"}) {
                    try {
                        Object call = cl.getMethod(m).invoke(inst);
                        if (call != null) return call;
                    } catch (Throwable ignored) {
                    }
                }
            } catch (Throwable ignored) {
            }
        }
        return null;
    }

    // 宿主 CallList 关键方法挂钩（按参数或返回值类型名以 Call 结尾动态发现）
    public static void hookCallList(ClassLoader appCl) {
        // Not synchronized; the flag only keeps repeated calls on one thread from hooking twice.
        if (hooked) return;
        hooked = true;
        int count = 0;
        for (String name : callListClassNames) {
            try {
                Class<?> cl = XposedHelpers.findClassIfExists(name, appCl);
                if (cl == null) continue;
                for (Method m : cl.getDeclaredMethods()) {
                    Class<?>[] pt = m.getParameterTypes();
                    // A method qualifies if it has exactly one parameter whose type name ends in
                    // "Call", or no parameters and a return type whose name ends in "Call"; for
                    // example, a method taking a single Call or a no-argument getter returning
                    // one.
                    boolean takesCall = pt.length == 1 && pt[0].getName().endsWith("Call");
                    boolean returnsCall = pt.length == 0 && m.getReturnType().getName().endsWith("Call");
                    if (!takesCall && !returnsCall) continue;
                    try {
                        XposedBridge.hookMethod(m, new XC_MethodHook() {
                            @Override
                            protected void afterHookedMethod(MethodHookParam p) {
                                try {
                                    // A one-argument method passes its argument; a no-argument
                                    // getter falls through to its return value, which is also the
                                    // fallback when the single argument is null.
                                    Object arg = p.args != null && p.args.length == 1 ? p.args[0] : null;
                                    if (arg != null) {
                                        onCallChanged(arg);
                                    } else if (p.getResult() != null) {
                                        onCallChanged(p.getResult());
                                    }
                                } catch (Throwable ignored) {
                                }
                            }
                        });
                        // Counts hooked methods across every candidate class, not classes, so zero
                        // means no qualifying method was hooked anywhere.
                        count++;
                    } catch (Throwable ignored) {
                    }
                }
                // Logged once the class loads, even if none of its methods qualified.
                XposedBridge.log("[iPhonePoster] 已挂钩 CallList: " + name);
            } catch (Throwable t) {
                XposedBridge.log("[iPhonePoster] 挂钩 " + name + " 失败: " + t);
            }
        }
        XposedBridge.log(count == 0 ? "[iPhonePoster] 未找到 CallList 类，将使用字段扫描" : "[iPhonePoster] CallList 挂钩方法数: " + count);
    }

    // 宿主方法回调：从 Call 对象提取号码与状态并缓存
    private static void onCallChanged(Object callObj) {
        if (callObj == null) return;
        try {
            // The number getter is tried under three names in turn; the first non-null result is
            // used.
            Object num = callNoArgMethod(callObj, "getNumber");
            if (num == null) num = callNoArgMethod(callObj, "getAddress");
            if (num == null) num = callNoArgMethod(callObj, "getPhoneNumber");
            String numberStr = num == null ? null : String.valueOf(num);
            // Strips a URI scheme, so "tel:123" becomes "123".
            if (numberStr != null && numberStr.startsWith("tel:")) numberStr = numberStr.substring(4);
            Object st = callNoArgMethod(callObj, "getState");
            String stateStr = callStateName(st);

            // The raw call object is kept even when neither number nor state could be read.
            call = callObj;
            // Null or empty values never overwrite the cached ones, so a call object without a
            // readable number keeps the previous number.
            if (numberStr != null && numberStr.length() > 0) CallMonitor.number = numberStr;
            if (stateStr != null && stateStr.length() > 0) CallMonitor.state = stateStr;

            // Null parts are rendered as the text "null", so for example "123/ACTIVE" and
            // "null/RINGING" count as different pairs.
            String info = numberStr + "/" + stateStr;
            if (!info.equals(lastCallInfo)) {
                lastCallInfo = info;
                XposedBridge.log("[iPhonePoster] 当前通话: number=" + numberStr + " state=" + stateStr);
            }
        } catch (Throwable ignored) {
        }
    }

    // 反射调用无参方法（沿继承链向上查找，兼容不同 Call 实现类）
    private static Object callNoArgMethod(Object obj, String name) {
        // Walks from the runtime class up to, but not including, Object, so a getter declared
        // privately on a superclass is still found.
        for (Class<?> c = obj.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            try {
                Method m = c.getDeclaredMethod(name);
                m.setAccessible(true);
                // The first class that declares the method ends the search; if invoking it throws,
                // null is returned without trying superclasses.
                return m.invoke(obj);
            } catch (NoSuchMethodException ignored) {
            } catch (Throwable ignored) {
                return null;
            }
        }
        return null;
    }

    // Activity 切换或信息缺失时重新查找通话；通话已断开则先清空缓存
    public static void onActivityVisible(Activity activity) {
        Activity cached = activityRef == null ? null : activityRef.get();
        boolean sameActivity = cached == activity;
        // Only a different activity replaces the reference; the comparison is by identity.
        if (!sameActivity) activityRef = new WeakReference<>(activity);
        // Covers both DISCONNECTED and DISCONNECTING; clearing first also forces the lookup below,
        // since the cache is then incomplete.
        if (state != null && state.contains("DISCONNECT")) {
            number = null;
            state = null;
        }
        // Skips reflection when the same activity returns and both values are already known.
        if (sameActivity && number != null && state != null) return;
        Object call = findCallObject(activity.getClassLoader());
        if (call == null) call = findCallFromActivity(activity);
        if (call != null) onCallChanged(call);
    }

    // Activity 字段扫描（兜底）
    private static Object findCallFromActivity(Activity activity) {
        // Search order is the activity's own fields, then framework fragments, then
        // support-library fragments; the first call found is returned.
        Object call = findCallField(activity, 0);
        if (call != null) return call;

        try {
            android.app.FragmentManager fm = activity.getFragmentManager();
            if (fm != null) {
                java.util.List<android.app.Fragment> fragments = fm.getFragments();
                if (fragments != null) {
                    for (android.app.Fragment f : fragments) {
                        if (f == null) continue;
                        call = findCallField(f, 0);
                        if (call != null) return call;
                    }
                }
            }
        } catch (Throwable ignored) {
        }

        try {
            // Reached through reflection because the host activity may or may not expose a support
            // fragment manager; getMethod only sees public methods.
            Method getSupport = activity.getClass().getMethod("getSupportFragmentManager");
            Object fm = getSupport.invoke(activity);
            if (fm != null) {
                Method getFragments = fm.getClass().getMethod("getFragments");
                Object list = getFragments.invoke(fm);
                if (list instanceof java.util.List) {
                    for (Object f : (java.util.List<?>) list) {
                        if (f == null) continue;
                        call = findCallField(f, 0);
                        if (call != null) return call;
                    }
                }
            }
        } catch (Throwable ignored) {
        }
        return null;
    }

    private static Object findCallField(Object owner, int depth) {
        // No call in the shown code passes a depth above zero, so the limit is reached only if a
        // caller passes a larger value.
        if (owner == null || depth > 3) return null;
        for (Class<?> c = owner.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            java.lang.reflect.Field[] fields;
            try {
                // A failure here ends the whole search with null instead of moving on to the
                // superclass.
                fields = c.getDeclaredFields();
            } catch (Throwable e) {
                return null;
            }
            for (java.lang.reflect.Field field : fields) {
                String typeName = field.getType().getName();
                // The declared type name must end in "Call" and must not be android.telecom.Call
                // itself, so only the host's own call classes are considered.
                if (!typeName.endsWith("Call") || "android.telecom.Call".equals(typeName)) continue;
                try {
                    field.setAccessible(true);
                    Object value = field.get(owner);
                    // The runtime class name is checked too, so a field declared as a call type
                    // but holding another object is skipped.
                    if (value != null && value.getClass().getName().endsWith("Call")) return value;
                } catch (Throwable ignored) {
                }
            }
        }
        return null;
    }

    /**
     * Turns a state value into a name: an enum gives its constant name and an Integer is mapped
     * through the table below. Any other value becomes its string form, for example 4 gives
     * "ACTIVE" while 5 gives "5".
     */
    private static String callStateName(Object state) {
        if (state == null) return null;
        if (state instanceof Enum) return ((Enum<?>) state).name();
        if (state instanceof Integer) {
            switch ((Integer) state) {
                case 0:
                    return "NEW";
                case 1:
                    return "DIALING";
                case 2:
                    return "RINGING";
                case 3:
                    return "HOLDING";
                case 4:
                    return "ACTIVE";
                case 7:
                    return "DISCONNECTED";
                case 8:
                    return "ABORTED";
                case 9:
                    return "CONNECTING";
                case 10:
                    return "DISCONNECTING";
                default:
                    return String.valueOf(state);
            }
        }
        return String.valueOf(state);
    }
}
