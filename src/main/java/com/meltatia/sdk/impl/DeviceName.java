/*
 * Defines the string keys that name each POS peripheral and produces the full list of them.
 * getAllDeviceNames reads the static String fields of this class by reflection. When reflection
 * yields nothing it falls back to the hand-written array from getAllNamesArray, so both sources
 * should name the same set of keys.
 */
package com.meltatia.sdk.impl;

import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public class DeviceName {
  /**
   * Any static String field added to this class is picked up by getAllDeviceNames automatically.
   * getAllNamesArray must be extended by hand to keep the fallback list complete.
   */
  public static final String MSR = "meltatia.device.msr";
  
  public static final String HSM = "meltatia.device.hsm";
  
  public static final String RF_CARD_READER = "meltatia.device.rfcardreader";
  
  public static final String ID_CARD_READER = "meltatia.device.idcardreader";
  
  public static final String PRINTER = "meltatia.device.printer";
  
  public static final String PINPAD = "meltatia.device.pinpad";
  
  public static final String SMARTCARD_READER = "meltatia.device.smartcardreader";
  
  public static final String SERIALPORT = "meltatia.device.serialport";

  public static final String USBEXT = "meltatia.device.usbext";

  public static final String SERIALPORTEXT = "meltatia.device.serialportext";
  
  public static final String LED = "meltatia.device.led";
  
  public static final String CASH_DRAWER = "meltatia.device.cashdrawer";
  
  public static final String SECONDARY_DISPLAY = "meltatia.device.secondarydisplay";
  
  public static final String CUSTOMER_DISPLAY = "meltatia.device.customerdisplay";
  
  public static final String FINGERPRINT = "meltatia.device.fingerprint";
  
  public static final String EMV = "meltatia.device.emv";
  
  public static final String SIGNATURE = "meltatia.device.signature";
  
  public static final String DEVICE_ADVANCE_PINPAD = "meltatia.device.advancepinpad";

 
  /**
   * Returns a new array on every call holding all 18 keys; it is the fallback used by
   * getAllDeviceNames.
   */
  public static String[] getAllNamesArray() {
    return new String[] {
        MSR, HSM, RF_CARD_READER, ID_CARD_READER, PRINTER, PINPAD, SMARTCARD_READER, SERIALPORT, SERIALPORTEXT,
        LED, CASH_DRAWER, SECONDARY_DISPLAY, FINGERPRINT, EMV, SIGNATURE, DEVICE_ADVANCE_PINPAD,
        USBEXT, CUSTOMER_DISPLAY
    };
  }
  
 
  /**
   * Returns the values of all static String fields in the order getDeclaredFields yields them,
   * which reflection does not promise to match declaration order.
   */
  public static String[] getAllDeviceNames() {
    List<String> allDeviceList = new ArrayList<>();
    try {
      Field[] fields = DeviceName.class.getDeclaredFields();
      for (Field field : fields) {
        boolean isStaticField = Modifier.isStatic(field.getModifiers());
        // every static String field of this class is a device name
        if (isStaticField && (field.getType() == String.class)) {
          // The null receiver is valid because only static fields reach this line.
          allDeviceList.add((String) field.get(null));
        }
      }
    } catch (IllegalAccessException e) {
      Log.d("DeviceName", "getAllDeviceNames: " + e.getMessage());
    }
    Log.d("DeviceName", "list size: " + allDeviceList.size());
    // The hand-written array is used only when no name was collected at all, for example when the
    // very first field read throws.
    return allDeviceList.isEmpty() ? getAllNamesArray() : allDeviceList.toArray(new String[0]);
  }
}
