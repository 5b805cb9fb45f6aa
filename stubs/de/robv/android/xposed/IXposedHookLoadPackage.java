/*
 * Stand-in for the Xposed framework's API (not served by any registry), compiled for the build and
 * the tests only. The framework calls handleLoadPackage for each app package it loads.
 */
package de.robv.android.xposed;

import de.robv.android.xposed.callbacks.XC_LoadPackage;

public interface IXposedHookLoadPackage {
    void handleLoadPackage(XC_LoadPackage.LoadPackageParam lpparam) throws Throwable;
}
