/*
 * The specification of a peripheral, handed out by POSTerminal.getDeviceSpec.
 */
package com.meltatia;

public interface DeviceSpec {
}
