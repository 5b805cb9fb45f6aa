/*
 * Stand-in for the Xposed framework's API (not served by any registry), compiled for the build and
 * the tests only: what the host hands to handleLoadPackage.
 */
package de.robv.android.xposed.callbacks;

public abstract class XC_LoadPackage {
    public static class LoadPackageParam {
        public String packageName;
        public String processName;
        public ClassLoader classLoader;
    }
}
