/*
 * Reads Android system properties.
 */
package com.meltatia.sdk.util;

import android.os.SystemProperties;

public class SystemUtil {

    /**
     * Returns the property's value, or an empty string when it is not set.
     */
    public static String getProperty(String key) {
        return SystemProperties.get(key);
    }
}
