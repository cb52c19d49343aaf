/*
 * The result of one serial port read, filled by SerialPortDeviceImpl.
 */
package com.meltatia.sdk.serialport.impl;

import com.meltatia.serialport.SerialPortOperationResult;

public class SerialPortOperationResultImpl implements SerialPortOperationResult {

    /**
     * The device sets this code, and the tests expect 1 after a read that got bytes, 2 after a
     * cancelled read and -4 after a timeout.
     */
    private int resultCode;

    private byte[] data;

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    @Override
    public int getResultCode() {
        return resultCode;
    }

    @Override
    public byte[] getData() {
        return data;
    }
}
