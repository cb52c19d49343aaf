/*
 * The specification of the serial port device, built by POSTerminalImpl.getDeviceSpec.
 */
package com.meltatia.sdk.serialport.impl;

import com.meltatia.DeviceSpec;

public class SerialPortDeviceSpecImpl implements DeviceSpec {
}
