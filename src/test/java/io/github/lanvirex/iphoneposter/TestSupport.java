/*
 * Lets tests preset IntegrityCheck's two static result caches by reflection and set ConfigLoader's
 * cachedConfig field to null.
 */
package io.github.lanvirex.iphoneposter;

import java.lang.reflect.Field;

/** Test-only: sets IntegrityCheck's result caches (1 = passed, 2 = failed) and clears ConfigLoader's cache. */
final class TestSupport {
    static void integrity(int state) throws Exception {
        for (String name : new String[]{"signatureCache", "environmentCache"}) {
            Field f = IntegrityCheck.class.getDeclaredField(name);
            f.setAccessible(true);
            f.setInt(null, state);
        }
        Field c = app.poster.ConfigLoader.class.getDeclaredField("cachedConfig");
        c.setAccessible(true);
        c.set(null, null);
    }
}
