/*
 * The entry of the SDK: getInstance keeps the Android context and hands back the one terminal,
 * through which the caller lists the peripherals, asks which exist and gets device objects.
 */
package com.meltatia;

import android.content.Context;

import com.meltatia.sdk.impl.POSTerminalImpl;

public abstract class POSTerminal {

    /**
     * The context given to getInstance; the terminal builds its TerminalSpec with it.
     */
    protected static Context androidContext;

    private static POSTerminal instance;

    public static synchronized POSTerminal getInstance(Context context) {
        androidContext = context;
        if (instance == null) {
            instance = new POSTerminalImpl();
        }
        return instance;
    }

    public abstract TerminalSpec getTerminalSpec();

    public abstract String[] listDevices();

    public abstract boolean isDeviceExist(String deviceName);

    public abstract Device getDevice(String deviceName);

    public abstract Device getDevice(String deviceName, int logicalID);

    public abstract DeviceSpec getDeviceSpec(String deviceName);

    public abstract LogHelper getLogHelper();
}
