/*
 * The serial port device, one for each logical ID from 0 to 6.
 */
package com.meltatia.serialport;

import com.meltatia.Device;
import com.meltatia.DeviceException;
import com.meltatia.OperationListener;

public interface SerialPortDevice extends Device {

    void open() throws DeviceException;

    /**
     * The tests expect logical IDs 0 to 6, with 7 refused as -7.
     */
    void open(int logicalID) throws DeviceException;

    void close() throws DeviceException;

    /**
     * Ends a pending listenForRead, whose listener then gets result code 2, and with no read
     * pending it throws.
     */
    void cancelRequest() throws DeviceException;

    int getBaudRate() throws DeviceException;

    int getDataBits() throws DeviceException;

    int getStopBits() throws DeviceException;

    int getParity() throws DeviceException;

    void changeRTS(boolean value) throws DeviceException;

    boolean retrieveRTS() throws DeviceException;

    boolean retrieveCTS() throws DeviceException;

    void changeFlowControlMode(int mode) throws DeviceException;

    int getFlowControlMode() throws DeviceException;

    void changeSerialPortParams(int baudrate, int dataBits, int stopBits, int parity)
            throws DeviceException;

    void write(byte[] outputData, int off, int len) throws DeviceException;

    /**
     * The result reaches the listener on another thread, and until then any further read is
     * refused.
     */
    void listenForRead(int length, OperationListener listener, int timeout) throws DeviceException;

    /**
     * length must be above 0 and timeout -1 or more, and a timeout with no bytes gives result -4
     * with null data.
     */
    SerialPortOperationResult waitForRead(int length, int timeout) throws DeviceException;
}
