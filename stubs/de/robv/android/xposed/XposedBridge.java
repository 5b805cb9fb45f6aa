/*
 * Stand-in for the Xposed framework's API (not served by any registry), compiled for the build and
 * the tests only. It does not patch Android: each hook is recorded, and the host's part calls
 * runHooks after it has run a hooked method itself.
 */
package de.robv.android.xposed;

import java.lang.reflect.Executable;
import java.lang.reflect.Member;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.AbstractMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class XposedBridge {
    private static final List<Map.Entry<Member, XC_MethodHook>> hooks = new CopyOnWriteArrayList<>();

    private XposedBridge() {
    }

    public static void log(String text) {
        System.out.println(text);
    }

    public static void hookMethod(Member method, XC_MethodHook callback) {
        hooks.add(new AbstractMap.SimpleImmutableEntry<>(method, callback));
    }

    public static void hookAllMethods(Class<?> hookClass, String methodName, XC_MethodHook callback) {
        for (Method m : hookClass.getDeclaredMethods()) {
            if (m.getName().equals(methodName)) hookMethod(m, callback);
        }
    }

    /**
     * The host's part: runs the after-hooks recorded for methods of this name and argument count
     * that thisObject's class has (a static method when thisObject is null). Returns how many ran.
     */
    public static int runHooks(Object thisObject, String methodName, Object result, Object... args) throws Throwable {
        int ran = 0;
        for (Map.Entry<Member, XC_MethodHook> hook : hooks) {
            Member m = hook.getKey();
            if (!m.getName().equals(methodName) || ((Executable) m).getParameterCount() != args.length) continue;
            if (thisObject == null ? !Modifier.isStatic(m.getModifiers())
                    : !m.getDeclaringClass().isInstance(thisObject)) continue;
            XC_MethodHook.MethodHookParam param = new XC_MethodHook.MethodHookParam();
            param.thisObject = thisObject;
            param.args = args;
            param.result = result;
            hook.getValue().afterHookedMethod(param);
            ran++;
        }
        return ran;
    }
}
