/*
 * Stand-in for the Xposed framework's API (not served by any registry), compiled for the build and
 * the tests only. XposedBridge.runHooks calls afterHookedMethod once the hooked method has run.
 */
package de.robv.android.xposed;

public abstract class XC_MethodHook {
    protected void afterHookedMethod(MethodHookParam param) throws Throwable {
    }

    public static class MethodHookParam {
        public Object thisObject;
        public Object[] args;
        Object result;

        public Object getResult() {
            return result;
        }
    }
}
