/*
 * Implements the POS terminal entry point by mapping device name keys to implementation class
 * names and creating devices and device specs from them by reflection. Two static tables are
 * filled once at class load, and each key is accepted both bare and with a "com." prefix.
 * getDevice calls a static getInstance on the looked-up class, and getDeviceSpec calls its
 * no-argument constructor. Both return null rather than throwing when the name is unknown or
 * reflection fails. isDeviceExist decides presence per terminal series, with the MSR always
 * settled by a system property.
 */
package com.meltatia.sdk.impl;

import android.content.Context;
import android.util.Log;

import com.meltatia.Device;
import com.meltatia.DeviceSpec;
import com.meltatia.LogHelper;
import com.meltatia.POSTerminal;
import com.meltatia.TerminalSpec;
import com.meltatia.sdk.helper.TerminalHelper;
import com.meltatia.sdk.util.Debug;
import com.meltatia.sdk.util.PosSeriesHelper;
import com.meltatia.sdk.util.SystemUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class POSTerminalImpl extends POSTerminal {

	/**
	 * This is only the starting capacity; HashMap resizes as the static blocks add their 32 and 28
	 * entries.
	 */
	private final static int DEVICES_MAP_DEFALUT_SIZE = 12;

	/**
	 * Maps a device name key to the class whose static getInstance getDevice invokes. It is
	 * written only by the static initializer, and later code only reads it.
	 */
	private static final Map<String,String>  devicesMap = new HashMap<String,String>(DEVICES_MAP_DEFALUT_SIZE);
	/**
	 * Maps a device name key to the class getDeviceSpec instantiates. Keys absent here, such as
	 * SIGNATURE, DEVICE_ADVANCE_PINPAD, ID_CARD_READER and EMV, make getDeviceSpec return null.
	 */
	private static final Map<String,String> deviceSpecsMap = new HashMap<String,String>(DEVICES_MAP_DEFALUT_SIZE);
	private static final String TAG = "POSTerminal";

	
	static {
		// ID_CARD_READER and EMV get no entry, so getDevice returns null for them even though
		// listDevices reports them.
		devicesMap.put(DeviceName.CASH_DRAWER, "com.meltatia.sdk.cashdrawer.impl.CashDrawerDeviceImpl");
		devicesMap.put(DeviceName.HSM, "com.meltatia.sdk.hsm.impl.HSMDeviceImpl");
		devicesMap.put(DeviceName.LED, "com.meltatia.sdk.led.impl.LEDDeviceImpl");
		devicesMap.put(DeviceName.MSR, "com.meltatia.sdk.msr.impl.MSRDeviceImpl");
		devicesMap.put(DeviceName.PINPAD, "com.meltatia.sdk.pinpad.impl.PINPadDeviceImpl");
		devicesMap.put(DeviceName.PRINTER, "com.meltatia.sdk.printer.impl.PrinterDeviceImpl");
		devicesMap.put(DeviceName.RF_CARD_READER, "com.meltatia.sdk.rfcardreader.impl.RFCardReaderDeviceImpl");
		devicesMap.put(DeviceName.SECONDARY_DISPLAY, "com.meltatia.sdk.secondarydisplay.impl.SecondaryDisplayDeviceImpl");
		devicesMap.put(DeviceName.SERIALPORT, "com.meltatia.sdk.serialport.impl.SerialPortDeviceImpl");
		devicesMap.put(DeviceName.SERIALPORTEXT, "com.meltatia.sdk.serialportext.impl.SerialPortExtDeviceImpl");
		devicesMap.put(DeviceName.SMARTCARD_READER, "com.meltatia.sdk.smartcardreader.impl.SmartCardReaderDeviceImpl");
		devicesMap.put(DeviceName.FINGERPRINT, "com.meltatia.sdk.fingerprint.impl.FingerprintDeviceImpl");
		devicesMap.put(DeviceName.SIGNATURE, "com.meltatia.sdk.signature.impl.SignatureDeviceImpl");
		devicesMap.put(DeviceName.DEVICE_ADVANCE_PINPAD, "com.meltatia.sdk.advancepinpad.impl.AdvancePINPadDeviceImpl");
        devicesMap.put(DeviceName.USBEXT, "com.meltatia.sdk.usb.impl.USBExtSwitchDeviceImpl");
        devicesMap.put(DeviceName.CUSTOMER_DISPLAY, "com.meltatia.sdk.customerdisplay.impl.CustomerDisplayDeviceImpl");
		 
		// Registers every key a second time with "com." in front, so "meltatia.device.msr" and
		// "com.meltatia.device.msr" both resolve to the same class. Both sets of puts must be kept
		// in step when a device is added.
		String prexfix = "com.";
		devicesMap.put(prexfix + DeviceName.CASH_DRAWER, "com.meltatia.sdk.cashdrawer.impl.CashDrawerDeviceImpl");
		devicesMap.put(prexfix + DeviceName.HSM, "com.meltatia.sdk.hsm.impl.HSMDeviceImpl");
		devicesMap.put(prexfix + DeviceName.LED, "com.meltatia.sdk.led.impl.LEDDeviceImpl");
		devicesMap.put(prexfix + DeviceName.MSR, "com.meltatia.sdk.msr.impl.MSRDeviceImpl");
		devicesMap.put(prexfix + DeviceName.PINPAD, "com.meltatia.sdk.pinpad.impl.PINPadDeviceImpl");
		devicesMap.put(prexfix + DeviceName.PRINTER, "com.meltatia.sdk.printer.impl.PrinterDeviceImpl");
		devicesMap.put(prexfix + DeviceName.RF_CARD_READER, "com.meltatia.sdk.rfcardreader.impl.RFCardReaderDeviceImpl");
		devicesMap.put(prexfix + DeviceName.SECONDARY_DISPLAY, "com.meltatia.sdk.secondarydisplay.impl.SecondaryDisplayDeviceImpl");
		devicesMap.put(prexfix + DeviceName.SERIALPORT, "com.meltatia.sdk.serialport.impl.SerialPortDeviceImpl");
		devicesMap.put(prexfix + DeviceName.SERIALPORTEXT, "com.meltatia.sdk.serialportext.impl.SerialPortExtDeviceImpl");
		devicesMap.put(prexfix + DeviceName.SMARTCARD_READER, "com.meltatia.sdk.smartcardreader.impl.SmartCardReaderDeviceImpl");
		devicesMap.put(prexfix + DeviceName.FINGERPRINT, "com.meltatia.sdk.fingerprint.impl.FingerprintDeviceImpl");
		devicesMap.put(prexfix + DeviceName.SIGNATURE, "com.meltatia.sdk.signature.impl.SignatureDeviceImpl");
		devicesMap.put(prexfix + DeviceName.DEVICE_ADVANCE_PINPAD, "com.meltatia.sdk.advancepinpad.impl.AdvancePINPadDeviceImpl");
        devicesMap.put(prexfix + DeviceName.USBEXT, "com.meltatia.sdk.usb.impl.USBExtSwitchDeviceImpl");
        devicesMap.put(prexfix + DeviceName.CUSTOMER_DISPLAY, "com.meltatia.sdk.customerdisplay.impl.CustomerDisplayDeviceImpl");
	}



	static {
		
		// Uses the same bare-plus-prefixed layout as devicesMap, with the entries read by
		// getDeviceSpec instead.
		deviceSpecsMap.put(DeviceName.CASH_DRAWER, "com.meltatia.sdk.cashdrawer.impl.CashDrawerDeviceSpecImpl");
		deviceSpecsMap.put(DeviceName.HSM, "com.meltatia.sdk.hsm.impl.HSMDeviceSpecImpl");
		deviceSpecsMap.put(DeviceName.LED, "com.meltatia.sdk.led.impl.LEDDeviceSpecImpl");
		deviceSpecsMap.put(DeviceName.MSR, "com.meltatia.sdk.msr.impl.MSRDeviceSpecImpl");
        deviceSpecsMap.put(DeviceName.USBEXT, "com.meltatia.sdk.usb.impl.USBExtSwitchDeviceSpecImpl");

		deviceSpecsMap.put(DeviceName.PINPAD, "com.meltatia.sdk.pinpad.impl.PINPadDeviceSpecImpl");
		deviceSpecsMap.put(DeviceName.PRINTER, "com.meltatia.sdk.printer.impl.PrinterDeviceSpecImpl");
		deviceSpecsMap.put(DeviceName.RF_CARD_READER, "com.meltatia.sdk.rfcardreader.impl.RFCardReaderDeviceSpecImpl");
		deviceSpecsMap.put(DeviceName.SECONDARY_DISPLAY, "com.meltatia.sdk.secondarydisplay.impl.SecondaryDisplayDeviceSpecImpl");
		deviceSpecsMap.put(DeviceName.SERIALPORT, "com.meltatia.sdk.serialport.impl.SerialPortDeviceSpecImpl");
		deviceSpecsMap.put(DeviceName.SERIALPORTEXT, "com.meltatia.sdk.serialportext.impl.SerialPortExtDeviceSpecImpl");
		deviceSpecsMap.put(DeviceName.SMARTCARD_READER, "com.meltatia.sdk.smartcardreader.impl.SmartCardReaderDeviceSpecImpl");
		deviceSpecsMap.put(DeviceName.FINGERPRINT, "com.meltatia.sdk.fingerprint.impl.FingerprintDeviceSpecImpl");
		deviceSpecsMap.put(DeviceName.CUSTOMER_DISPLAY, "com.meltatia.sdk.customerdisplay.impl.CustomerDisplayDeviceSpecImpl");

		 
		String prexfix = "com.";
		deviceSpecsMap.put(prexfix + DeviceName.CASH_DRAWER, "com.meltatia.sdk.cashdrawer.impl.CashDrawerDeviceSpecImpl");
		deviceSpecsMap.put(prexfix + DeviceName.HSM, "com.meltatia.sdk.hsm.impl.HSMDeviceSpecImpl");
		deviceSpecsMap.put(prexfix + DeviceName.LED, "com.meltatia.sdk.led.impl.LEDDeviceSpecImpl");
		deviceSpecsMap.put(prexfix + DeviceName.MSR, "com.meltatia.sdk.msr.impl.MSRDeviceSpecImpl");
		deviceSpecsMap.put(prexfix + DeviceName.PINPAD, "com.meltatia.sdk.pinpad.impl.PINPadDeviceSpecImpl");
		deviceSpecsMap.put(prexfix + DeviceName.PRINTER, "com.meltatia.sdk.printer.impl.PrinterDeviceSpecImpl");
		deviceSpecsMap.put(prexfix + DeviceName.RF_CARD_READER, "com.meltatia.sdk.rfcardreader.impl.RFCardReaderDeviceSpecImpl");
		deviceSpecsMap.put(prexfix + DeviceName.SECONDARY_DISPLAY, "com.meltatia.sdk.secondarydisplay.impl.SecondaryDisplayDeviceSpecImpl");
		deviceSpecsMap.put(prexfix + DeviceName.SERIALPORT, "com.meltatia.sdk.serialport.impl.SerialPortDeviceSpecImpl");
		deviceSpecsMap.put(prexfix + DeviceName.SERIALPORTEXT, "com.meltatia.sdk.serialportext.impl.SerialPortExtDeviceSpecImpl");
		deviceSpecsMap.put(prexfix + DeviceName.SMARTCARD_READER, "com.meltatia.sdk.smartcardreader.impl.SmartCardReaderDeviceSpecImpl");
		deviceSpecsMap.put(prexfix + DeviceName.FINGERPRINT, "com.meltatia.sdk.fingerprint.impl.FingerprintDeviceSpecImpl");
		deviceSpecsMap.put(prexfix + DeviceName.USBEXT, "com.meltatia.sdk.usb.impl.USBExtSwitchDeviceSpecImpl");
		deviceSpecsMap.put(prexfix + DeviceName.CUSTOMER_DISPLAY, "com.meltatia.sdk.customerdisplay.impl.CustomerDisplayDeviceSpecImpl");

	}
	
	@Override
	public TerminalSpec getTerminalSpec() {
		Debug.debug("<<<<< POSTerminalImpl getTerminalSpec");
		// Passes the static androidContext inherited from POSTerminal; a new spec object is
		// created on every call.
		TerminalSpec terminalSpec = new TerminalSpecImpl(androidContext);

		Debug.debug(" POSTerminalImpl getTerminalSpec>>>>>");

		return terminalSpec;
	}

	@Override
	public String[] listDevices() {
		Debug.debug("<<<<< POSTerminalImpl listDevices");
		// Only the bare keys are returned; the "com."-prefixed forms accepted by getDevice and
		// isDeviceExist are not listed.
		return DeviceName.getAllDeviceNames();
	}

	/**
	 * Does an exact, case-sensitive match of deviceName against the list, then applies the MSR
	 * override. A null or empty list, or a null name, returns false before checkMSR runs, so the
	 * property is not consulted in that case.
	 */
	private boolean isExist(String[] deviceList, String deviceName) {
		if (deviceList == null || deviceList.length == 0 || deviceName == null) {
			return false;
		}
		boolean hasExist = false;
		for (String name : deviceList) {
			if (deviceName.equals(name)) {
				Debug.debug("<<<<< POSTerminalImpl isExist " + deviceName);
				hasExist = true;
				break;
			}
		}
		return checkMSR(deviceName, hasExist);
	}

	// For the MSR the system property decides, whatever the device lists say
	private boolean checkMSR(String deviceName, boolean hasExist) {
		// Both spellings of the MSR key are handled. If the property is absent or holds any value
		// other than "none", the MSR counts as present. Only the exact value "none" marks it
		// absent, overriding a list match. Any other device name returns hasExist unchanged.
		if (deviceName.equals(DeviceName.MSR) || deviceName.equals("com.meltatia.device.msr")) {
			String msrState = SystemUtil.getProperty("persist.wp.hw.msr");
			if (msrState == null || !msrState.equals("none")) {
				hasExist = true;
			} else {
				hasExist = false;
			}
			Debug.debug("<<<<< POSTerminalImpl checkMSR" + hasExist);
		}
		return hasExist;
	}

	@Override
	public boolean isDeviceExist(String deviceName) {
		Debug.debug("<<<<< POSTerminalImpl isDeviceExist");
		// Q3 and Q2 terminals use their own device lists. The bare-name list is tried first, and
		// the "com."-prefixed list only when that returns false. Because isExist applies the MSR
		// check on each call, an MSR whose property is "none" yields false from both.
		if (TerminalHelper.isQ3Series()) {
			boolean hasExist = isExist(PosSeriesHelper.q3SeriesDevicesName(), deviceName);
			if (hasExist) {
				return hasExist;
			}
			return isExist(PosSeriesHelper.q3SeriesDevicesComName(), deviceName);
		}

		if (TerminalHelper.isQ2Series()) {
			boolean hasExist = isExist(PosSeriesHelper.q2SeriesDevicesName(), deviceName);
			if (hasExist) {
				return hasExist;
			}
			return isExist(PosSeriesHelper.q2SeriesDevicesComName(), deviceName);
		}

		// On other terminals the name is accepted if it is one of the bare keys from listDevices
		// or one of the prefixed names below. deviceName must not be null here, because
		// deviceName.equals would throw NullPointerException.
		String[] deviceList = this.listDevices();
		boolean hasExist = false;

		for (String name : deviceList) {
			if (deviceName.equals(name)) {
				hasExist = true;
				break;
			}
		}

		// Holds the "com."-prefixed form of every DeviceName key, including idcardreader and emv,
		// so those names report present even though getDevice has no class for them.
		String[] comDeviceList = { "com.meltatia.device.cashdrawer", "com.meltatia.device.hsm", "com.meltatia.device.idcardreader",
				"com.meltatia.device.led", "com.meltatia.device.msr", "com.meltatia.device.pinpad", "com.meltatia.device.printer",
				"com.meltatia.device.rfcardreader", "com.meltatia.device.secondarydisplay", "com.meltatia.device.serialport",
				"com.meltatia.device.serialportext", "com.meltatia.device.smartcardreader", "com.meltatia.device.fingerprint",
				"com.meltatia.device.usbext","com.meltatia.device.emv","com.meltatia.device.signature","com.meltatia.device.advancepinpad",
                "com.meltatia.device.customerdisplay"

		};
		for (String comName : comDeviceList) {
			if (deviceName.equals(comName)) {
				hasExist = true;
				break;
			}
		}
		// The MSR check runs last so the system property has the final say. For example,
		// "com.meltatia.device.msr" matched above still returns false when the property is "none".
		hasExist = checkMSR(deviceName, hasExist);
		Debug.debug(" POSTerminalImpl isDeviceExist deviceName = " + deviceName + ", hasExist = " + hasExist + ">>>>>");
		return hasExist;
	}

	@Override
	public Device getDevice(String deviceName) {

		Debug.debug("MeltaTia SDK release version is cloudpossdkV1.7.5.1");
		Debug.debug("<<<<< POSTerminalImpl getDevice" + deviceName);
		
		// Unknown keys, including valid names with no mapping, leave className null, and the
		// method returns null without using reflection.
		String className = devicesMap.get(deviceName);
		Device device = null;
		
		if (className != null) {
			try {
				Class<?> clz = Class.forName(className);
				// The implementation class must offer a public static no-argument getInstance
				// returning a Device. A missing method, a failing call or a wrong return type is
				// caught below and yields null.
				Method method = clz.getMethod("getInstance");
				device = (Device) method.invoke(null);
			} catch (Exception e) {
				Debug.debug(e.getMessage());
			}
		}
		Debug.debug(" POSTerminalImpl getDevice>>>>>");
		return device;
	}

	@Override
	public Device getDevice(String deviceName, int logicalID) {

		Debug.debug("MeltaTia SDK release version is cloudpossdkV1.7.5.1");
		Debug.debug("<<<<< POSTerminalImpl getDevice = " + deviceName + ",  logicalID = " + logicalID);
		
		String className = devicesMap.get(deviceName);
		Device device = null;
		
		if (className != null) {
			try {
				Class<?> clz = Class.forName(className);
				// Looks up the getInstance(int) overload and passes logicalID boxed through
				// reflection. Classes without that overload end in NoSuchMethodException and a
				// null result.
				Method method = clz.getMethod("getInstance", int.class);
				device = (Device) method.invoke(null, logicalID);
			} catch (Exception e) {
				Debug.debug(e.getMessage());
				// An exception thrown inside getInstance arrives wrapped in
				// InvocationTargetException. Its cause's message is logged at error level so it
				// shows up outside the debug log.
				if (e instanceof InvocationTargetException) {
					InvocationTargetException ite =  (InvocationTargetException) e;
					if (ite.getTargetException() != null) {
						if (null != ite.getTargetException().getMessage()) {
							Log.e("POSTerminalImpl", "error: " + ite.getTargetException().getMessage());
						}
					}
				}
			}
		}
		Debug.debug("POSTerminalImpl getDevice >>>>>");
		return device;
	}

	@Override
	public DeviceSpec getDeviceSpec(String deviceName) {
		Debug.debug("<<<<<POSTerminalImpl getDeviceSpec");

		DeviceSpec deviceSpec = null;
		// Lookups accept the same key forms as devicesMap, bare or "com."-prefixed.
		String deviceSpecClass = deviceSpecsMap.get(deviceName);
		if (deviceSpecClass != null) {
			try {
				Class<?> clz = Class.forName(deviceSpecClass);
				// newInstance needs an accessible no-argument constructor. A missing constructor,
				// or a class that is not a DeviceSpec, is caught and results in null.
				deviceSpec = (DeviceSpec) clz.newInstance();
			} catch (Exception e) {
				Debug.debug(e.getMessage());
			}
		}
		Debug.debug(" POSTerminalImpl getDeviceSpec>>>>>");
		return deviceSpec;
	}

	@Override
	public LogHelper getLogHelper() {
		// Returns a fresh LogHelperImpl on each call; no instance is cached.
		return new LogHelperImpl();
	}
	
	/**
	 * Static accessor for the androidContext field inherited from POSTerminal, letting code
	 * without a terminal instance reach the same context.
	 */
	public static Context getAndoridContext() {
		return androidContext;
	}
}
