/*
 * A peripheral handed out by POSTerminal.getDevice.
 */
package com.meltatia;

public interface Device {
}
