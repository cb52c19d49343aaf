/*
 * The result of a serial port read: the result code and the bytes read.
 */
package com.meltatia.serialport;

import com.meltatia.OperationResult;

public interface SerialPortOperationResult extends OperationResult {

    byte[] getData();
}
