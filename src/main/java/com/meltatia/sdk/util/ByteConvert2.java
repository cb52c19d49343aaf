/*
 * Byte array helpers.
 */
package com.meltatia.sdk.util;

import java.util.Arrays;

public class ByteConvert2 {

    /**
     * Returns the first length bytes of data.
     */
    public static byte[] subByteArray(byte[] data, int length) {
        return Arrays.copyOf(data, length);
    }
}
