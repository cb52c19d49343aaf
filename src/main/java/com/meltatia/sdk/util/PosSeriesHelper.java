/*
 * The devices each terminal series has, as DeviceName keys, bare and with "com." in front.
 */
package com.meltatia.sdk.util;

import com.meltatia.sdk.impl.DeviceName;

public class PosSeriesHelper {

    private static final String COM_PREFIX = "com.";

    /**
     * The eight keys of the Q2 series, and the Q3 list starts with these same eight in the same
     * order.
     */
    private static final String[] Q2_SERIES_DEVICES = {
            DeviceName.MSR, DeviceName.HSM, DeviceName.RF_CARD_READER, DeviceName.SMARTCARD_READER,
            DeviceName.PRINTER, DeviceName.PINPAD, DeviceName.SERIALPORT, DeviceName.LED
    };

    /**
     * Ten keys: the Q2 eight followed by CASH_DRAWER and CUSTOMER_DISPLAY, the two devices a Q2
     * lacks.
     */
    private static final String[] Q3_SERIES_DEVICES = {
            DeviceName.MSR, DeviceName.HSM, DeviceName.RF_CARD_READER, DeviceName.SMARTCARD_READER,
            DeviceName.PRINTER, DeviceName.PINPAD, DeviceName.SERIALPORT, DeviceName.LED,
            DeviceName.CASH_DRAWER, DeviceName.CUSTOMER_DISPLAY
    };

    public static String[] q2SeriesDevicesName() {
        // A clone, so a caller that changes the returned array leaves the shared list untouched.
        return Q2_SERIES_DEVICES.clone();
    }

    public static String[] q2SeriesDevicesComName() {
        return withComPrefix(Q2_SERIES_DEVICES);
    }

    public static String[] q3SeriesDevicesName() {
        return Q3_SERIES_DEVICES.clone();
    }

    public static String[] q3SeriesDevicesComName() {
        return withComPrefix(Q3_SERIES_DEVICES);
    }

    /**
     * Builds a new array on each call in the same order, each entry being "com." followed by the
     * key, so the Q2 list's eight keys give eight prefixed names.
     */
    private static String[] withComPrefix(String[] deviceNames) {
        String[] comNames = new String[deviceNames.length];
        for (int i = 0; i < deviceNames.length; i++) {
            comNames[i] = COM_PREFIX + deviceNames[i];
        }
        return comNames;
    }
}
