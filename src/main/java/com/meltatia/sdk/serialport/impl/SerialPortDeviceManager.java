/*
 * Owns one SerialPortDeviceImpl for each logical ID from 0 to 6 and hands out the same instance on
 * every request for an ID. openedDeviceList records which IDs have been requested. The native
 * layer is created when the first ID is added and destroyed when close removes the last one, so
 * create and destroy calls stay paired across all ports.
 */
package com.meltatia.sdk.serialport.impl;

import android.util.Log;

import com.meltatia.jniinterface.SerialPortMultiInterface;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class SerialPortDeviceManager {
    
    private final static String TAG = "SerialPortDeviceManager";

    /**
     * volatile makes the double-checked locking in getInstance publish a fully built manager to
     * other threads.
     */
    private static volatile SerialPortDeviceManager instance = null;

    private final ConcurrentHashMap<Integer, SerialPortDeviceImpl> deviceHashMap = new ConcurrentHashMap<Integer, SerialPortDeviceImpl>();

    private final CopyOnWriteArrayList<Integer> openedDeviceList = new CopyOnWriteArrayList<Integer>();

    private SerialPortDeviceManager() {
        initHashMap();
    }

    public static SerialPortDeviceManager getInstance() {
        if (instance == null) {
            synchronized (SerialPortDeviceManager.class) {
                if (instance == null) {
                    instance = new SerialPortDeviceManager();
                }
            }
        }
        return instance;
    }

    /**
     * IDs outside 0 to 6 throw IllegalArgumentException. Asking again for an ID already in the
     * list neither adds it twice nor creates the native layer again.
     */
    public SerialPortDeviceImpl getSerialPortDevice(int logicalID) throws IllegalArgumentException {
        if (!deviceHashMap.containsKey(logicalID)) {
            throw new IllegalArgumentException("the SerialPortDevice logicalID is illegal , the logicalID must contains \n SerialPortDevice.ID_USB_SLAVE_SERIAL or SerialPortDevice.ID_USB_HOST_SERIAL or \n SerialPortDevice.ID_SERIAL_EXT  or SerialPortDevice.ID_USB_CDC \n or SerialPortDevice.ID_USB_GPRINTER  or SerialPortDevice.ID_USB_SLAVE_SERIAL_ACM \n or SerialPortDevice.ID_SERIAL_VENDOR");
        } else {
            synchronized (this) {
                // the native layer is created when the first device is requested
                if (openedDeviceList.isEmpty()) {
                    Log.d(TAG, "SerialPortMuInterface.create()");
                    SerialPortMultiInterface.create();
                }
                if (!openedDeviceList.contains(logicalID)) {
                    Log.d(TAG, "SerialPortMuInterface openedDeviceList add : " + logicalID);
                    openedDeviceList.add(logicalID);
                }
            }
        }

        return deviceHashMap.get(logicalID);
    }

    /**
     * Removing an ID that is not in the list changes nothing; the native layer is destroyed only
     * when the removed ID was the last one.
     */
    public synchronized void destroy(int logicalID) {

            Log.d(TAG, "SerialPortMuInterface.destroy() remove : " + logicalID);
            // the native layer is destroyed when the last device is released
            if (openedDeviceList.remove(Integer.valueOf(logicalID)) && openedDeviceList.isEmpty()) {
                Log.d(TAG, "SerialPortMuInterface.destroy()");
                SerialPortMultiInterface.destroy();
            }

    }

    private void initHashMap() {
        deviceHashMap.putIfAbsent(0, new SerialPortDeviceImpl(0));
        deviceHashMap.putIfAbsent(1, new SerialPortDeviceImpl(1));
        deviceHashMap.putIfAbsent(2, new SerialPortDeviceImpl(2));
        deviceHashMap.putIfAbsent(3, new SerialPortDeviceImpl(3));
        deviceHashMap.putIfAbsent(4, new SerialPortDeviceImpl(4));
        deviceHashMap.putIfAbsent(5, new SerialPortDeviceImpl(5));
        deviceHashMap.putIfAbsent(6, new SerialPortDeviceImpl(6));
    }
}
