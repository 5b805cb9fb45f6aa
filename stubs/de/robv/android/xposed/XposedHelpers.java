/*
 * Stand-in for the Xposed framework's API (not served by any registry), compiled for the build and
 * the tests only.
 */
package de.robv.android.xposed;

public final class XposedHelpers {
    private XposedHelpers() {
    }

    public static Class<?> findClassIfExists(String className, ClassLoader classLoader) {
        try {
            return Class.forName(className, false,
                    classLoader != null ? classLoader : XposedHelpers.class.getClassLoader());
        } catch (Throwable e) {
            return null;
        }
    }
}
