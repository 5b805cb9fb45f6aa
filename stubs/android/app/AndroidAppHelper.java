/*
 * Stand-in for the Xposed framework's android.app.AndroidAppHelper (not served by any registry),
 * compiled for the build and the tests only: the process's real current Application.
 */
package android.app;

public final class AndroidAppHelper {
    private AndroidAppHelper() {
    }

    public static Application currentApplication() {
        return ActivityThread.currentApplication();
    }
}
