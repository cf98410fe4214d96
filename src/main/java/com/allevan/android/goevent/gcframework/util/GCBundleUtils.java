/*
 * Compares two Bundles by content: equal when both are null, or when they hold the same number of
 * keys and every key maps to an equal value, with nested Bundles compared recursively. Other
 * values use equals, so arrays match only by identity.
 */
package com.allevan.android.goevent.gcframework.util;

import android.os.Bundle;

import java.util.Set;

public class GCBundleUtils {

    public static boolean areBundlesEqual(Bundle bundle1, Bundle bundle2) {
        if (bundle1 == null) {
            return bundle2 == null;
        } else if (bundle2 == null) {
            return bundle1 == null;
        }

        if (bundle1.size() != bundle2.size()) {
            return false;
        }

        Set<String> bundle1KeySet = bundle1.keySet();
        for (String key : bundle1KeySet) {
            Object bundle2Object = bundle2.get(key);
            Object bundle1Object = bundle1.get(key);

            // nested bundles are compared by content, not by identity
            if (bundle1Object instanceof Bundle && bundle2Object instanceof Bundle) {
                if (!areBundlesEqual((Bundle) bundle1Object, (Bundle) bundle2Object)) {
                    return false;
                }
            } else if (bundle1Object == null ? (bundle2Object != null || !bundle2.containsKey(key)) : !bundle1Object.equals(bundle2Object)) {
                return false;
            }
        }

        return true;
    }
}
