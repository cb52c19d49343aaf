/*
 * Drives one serial port through the native multi-port interface, with each instance tied to one
 * logical ID from 0 to 6. open resolves that ID and the terminal type to a port name and keeps the
 * native handle in deviceFdId, which every later call passes on. Reads run either on the caller's
 * thread (waitForRead) or on a background thread (listenForRead). Both go through waitForReadBody,
 * which fills the shared operationResult. close releases the handle and tells
 * SerialPortDeviceManager to drop the ID, so the next open must again come from the manager or
 * hold a reference.
 */
package com.meltatia.sdk.serialport.impl;

import android.util.Log;

import com.meltatia.DeviceException;
import com.meltatia.OperationListener;
import com.meltatia.jniinterface.SerialPortMultiInterface;
import com.meltatia.sdk.helper.TerminalHelper;
import com.meltatia.sdk.impl.AbstractDevice;
import com.meltatia.sdk.util.ByteConvert2;
import com.meltatia.sdk.util.Debug;
import com.meltatia.serialport.SerialPortDevice;
import com.meltatia.serialport.SerialPortOperationResult;

public class SerialPortDeviceImpl extends AbstractDevice implements SerialPortDevice {

    private static final int USB_1 = 1;

    private static final int USB_2 = 2;

    private static final String PORT_NAME_DEFAULT = "DB9";
    private static final String PORT_NAME_SERIAL_EXT = "SERIAL_EXT";
    private static final String PORT_NAME_USB_CDC = "USB_CDC";
    private static final String PORT_NAME_USB_GPRINTER = "USB_GPRINTER";
    private static final String PORT_NAME_Q2_SLAVE = "USB_SLAVE_SERIAL";
    private static final String PORT_NAME_Q2_HOST = "USB_HOST_SERIAL";
    private static final String PORT_NAME_W1_USB_1 = "GS0_Q1";
    private static final String PORT_NAME_W1_USB_2 = "PRINTER_WARNING_2";

    private static final String PORT_NAME_Q1_DEFAULT = "WIZARHANDQ1";
    private static final String PORT_NAME_Q1_USB_1 = "Q1_USB_SERIAL";
    private static final String PORT_NAME_SERIAL_VENDOR = "SERIAL_VENDOR";

    private static final int BAUDRATE_NONE = 0x00;

    /**
     * The ID this instance is registered under in SerialPortDeviceManager; close passes it to
     * destroy, and open may overwrite it with the ID actually opened.
     */
    private int managerLogicalID = 0;

    protected SerialPortDeviceImpl(int managerLogicalID) {
        this.managerLogicalID = managerLogicalID;
    }

    private SerialPortDeviceImpl() {
    }

    /**
     * Native handle returned by open; it stays -1 until an open succeeds.
     */
    private int deviceFdId = -1;

    /**
     * Set only after setBaudrate succeeds and reset to BAUDRATE_NONE on every open, so getBaudRate
     * throws until the port parameters are set again.
     */
    private int baudrate = BAUDRATE_NONE;

    /**
     * Holds -1 until changeFlowControlMode succeeds; unlike the baud rate, open does not reset it.
     */
    private int flowControlMode = -1;

    /**
     * Set by cancelRequest and cleared in open and when a read starts; waitForReadBody reads it
     * after the native read returns.
     */
    private boolean isCancel = false;

    /**
     * Replaced with a new object at the start of each read, then handed to the listener or
     * returned from waitForRead.
     */
    SerialPortOperationResultImpl operationResult;

    /**
     * true: SerialPort is closeing
     */
    private boolean isClosed = false;

    /**
     * Returns the serial port device with logical ID 0.
     *
     * @return the SerialPortDevice
     */
    public static SerialPortDevice getInstance() {
        return SerialPortDeviceManager.getInstance().getSerialPortDevice(0);
    }

    /**
     * choose a logical ID to get a serial port device
     *
     * @param logicalID the logical ID of the device
     * @return serial port device instance
     */
    public static SerialPortDevice getInstance(int logicalID) {
        return SerialPortDeviceManager.getInstance().getSerialPortDevice(logicalID);
    }

    // Q1 and W1 terminals use their own port names, others fall back to the USB serial names
    private String getSerialPortName(int logicalID) {
        int terminalType = TerminalHelper.getTerminalType();
        switch (logicalID) {
            case 0:
                if (terminalType == TerminalHelper.TERMINAL_TYPE_Q1) return PORT_NAME_Q1_DEFAULT;
                else if (terminalType == TerminalHelper.TERMINAL_TYPE_W1) return PORT_NAME_DEFAULT;
                else return PORT_NAME_Q2_SLAVE;

            case 1:
                if (terminalType == TerminalHelper.TERMINAL_TYPE_Q1) return PORT_NAME_Q1_USB_1;
                else if (terminalType == TerminalHelper.TERMINAL_TYPE_W1) return PORT_NAME_W1_USB_1;
                else return PORT_NAME_Q2_HOST;

            case 2:
                return terminalType == TerminalHelper.TERMINAL_TYPE_W1 ? PORT_NAME_W1_USB_2 : PORT_NAME_SERIAL_EXT;

            case 3:
                return PORT_NAME_USB_CDC;

            case 4:
                return PORT_NAME_USB_GPRINTER;

            case 5:
                return PORT_NAME_Q2_SLAVE;
            case 6: {
                return PORT_NAME_SERIAL_VENDOR;
            }
            default: {
                return PORT_NAME_DEFAULT;
            }
        }
    }

    @Override
    public void open() throws DeviceException {
        open(managerLogicalID);
    }

    @Override
    synchronized public void close() throws DeviceException {
        Debug.debug("<<<<<serial close");
        checkNotOpened();

        // A pending read first has its cancel flag raised; the 200 ms pause gives the reading
        // thread time to finish before the handle is closed.
        if (this.isWaiting) {
            cancelRequest();
            sleep(200L);
        }
        this.isOpened = false;
        this.isRun = false;
        this.isWaiting = false;
        // Kept true only while the native close runs, so a read that starts in that window throws
        // instead of reading from a closing handle.
        this.isClosed = true;
        int result = SerialPortMultiInterface.close(deviceFdId);
        this.isClosed = false;
        // Runs before the result check, so the manager releases this ID even when the native close
        // fails.
        SerialPortDeviceManager.getInstance().destroy(this.managerLogicalID);
        if (result < 0) {
            this.throwsExceptionByErrorResult(result);
        }

        Debug.debug("serial close>>>>>");
    }

    @Override
    public void cancelRequest() throws DeviceException {
        Debug.debug("<<<<<serial cancelRequest");
        checkNotOpened();
        checkNotRun();
        checkNotWaiting();
        isCancel = true;

        Debug.debug("serial cancelRequest>>>>>");
    }

    @Override
    synchronized public void open(int currentID) throws DeviceException {
        Debug.debug("<<<<<serial open:" + currentID);
        checkOpened();
        // Only IDs 0 to 6 pass, matching the seven devices the manager creates.
        checkLogicalID(currentID);
        // Makes managerLogicalID follow the opened ID; for example, open(3) on the device fetched
        // for ID 0 makes a later close release ID 3.
        checkManagerLogicalID(currentID);

        deviceFdId = SerialPortMultiInterface.open(getSerialPortName(currentID));
        Debug.debug("serial open deviceFdId : " + deviceFdId);
        if (deviceFdId < 0) {
            throwsExceptionByErrorResult(deviceFdId);
        } else {
            isOpened = true;
            this.currentID = currentID;
            isCancel = false;
            baudrate = BAUDRATE_NONE;

        }

        Debug.debug("serial open>>>>>");
    }

    @Override
    public int getBaudRate() throws DeviceException {
        Debug.debug("<<<<<serial getBaudRate");
        checkNotOpened();
        checkPending();
        if (baudrate == BAUDRATE_NONE) {
            throw new DeviceException(-1);
        }
        Debug.debug("serial getBaudRate>>>>>");
        return baudrate;
    }

    @Override
    public int getDataBits() throws DeviceException {
        checkNotOpened();
        checkPending();
        // Always 3, the only data-bits value changeSerialPortParams accepts; stop bits and parity
        // likewise report the only accepted value, 0.
        return 3;
    }

    @Override
    public int getStopBits() throws DeviceException {
        checkNotOpened();
        checkPending();
        return 0;
    }

    @Override
    public int getParity() throws DeviceException {
        checkNotOpened();
        checkPending();
        return 0;
    }

    @Override
    public void changeRTS(boolean value) throws DeviceException {
        throw new DeviceException(-2);
    }

    @Override
    public boolean retrieveRTS() throws DeviceException {
        throw new DeviceException(-2);
    }

    @Override
    public boolean retrieveCTS() throws DeviceException {
        throw new DeviceException(-2);
    }

    @Override
    public void changeFlowControlMode(int mode) throws DeviceException {
        Debug.debug("<<<<<serial changeFlowControlMode");
        checkNotOpened();
        checkPending();
        // Only modes 0 and 3 are accepted; mode 3 is passed to the native layer as 1, and
        // getFlowControlMode returns the mode as it was set here.
        if (mode != 0 && mode != 3) {
            throw new DeviceException(ERR_INVALID_ARGUMENT);
        } else if (mode == 3) {
            // the native layer takes 1 for RTS/CTS
            mode = 1;
        }

        int result = SerialPortMultiInterface.setFlowControl(deviceFdId, mode);
        if (result < 0) {
            throwsExceptionByErrorResult(result);
        } else {
            this.flowControlMode = mode == 1 ? 3 : mode;
        }

        Debug.debug("serial changeFlowControlMode>>>>>");
    }

    @Override
    public int getFlowControlMode() throws DeviceException {
        Debug.debug("<<<<<serial getFlowControlMode");
        checkNotOpened();
        checkPending();
        if (this.flowControlMode == -1) {
            throw new DeviceException(-1);
        }
        Debug.debug("serial getFlowControlMode>>>>>");
        return this.flowControlMode;
    }

    @Override
    public void changeSerialPortParams(int baudrate, int dataBits, int stopBits, int parity)
            throws DeviceException {
        Debug.debug("<<<<<serial changeSerialPortParams");
        checkNotOpened();
        checkPending();
        checkIntLess0(baudrate);

        // Each parameter is first range-checked (-7 when out of range) and then limited to the one
        // supported value (-2 otherwise), so only the baud rate reaches the native layer.
        if (dataBits != 0 && dataBits != 1
                && dataBits != 2 && dataBits != 3) {
            throw new DeviceException(ERR_INVALID_ARGUMENT);
        } else if (dataBits != 3) {
            // not support yet.
            throw new DeviceException(-2);
        }

        if (stopBits != 0 && stopBits != 2
                && stopBits != 1) {
            throw new DeviceException(ERR_INVALID_ARGUMENT);
        } else if (stopBits != 0) {
            // not support yet.
            throw new DeviceException(-2);
        }

        if (parity != 2 && parity != 1
                && parity != 0) {
            throw new DeviceException(ERR_INVALID_ARGUMENT);
        } else if (parity != 0) {
            // not support yet.
            throw new DeviceException(-2);
        }

        int result = SerialPortMultiInterface.setBaudrate(deviceFdId, baudrate);
        if (result < 0) {
            throwsExceptionByErrorResult(result);
        } else {
            this.baudrate = baudrate;
        }

        Debug.debug("serial changeSerialPortParams>>>>>");
    }

    @Override
    public void write(byte[] outputData, int off, int len) throws DeviceException {
        Debug.debug("<<<<<serial write");
        checkNotOpened();
        checkNull(outputData);
        checkIntLess0(off);
        checkIntLess0(len);
        if (len == 0 || len > outputData.length - off) {
            throw new DeviceException(ERR_INVALID_ARGUMENT);
        }

        int result = SerialPortMultiInterface.write(deviceFdId, outputData, off, len);
        if (result < 0) {
            throwsExceptionByErrorResult(result);
        }

        Debug.debug("serial write>>>>>");
    }

    /**
     * Runs a read off the caller's thread; the result goes to the listener through handleResult
     * instead of being returned.
     */
    private class ListenForReadThread extends Thread {
        private int length;
        private int timeout;
        private OperationListener listener;

        public ListenForReadThread(int length, OperationListener listener, int timeout) {
            this.length = length;
            this.timeout = timeout;
            this.listener = listener;
        }

        @Override
        public void run() {
            waitForReadBody(length, timeout);
            handleResult(listener, operationResult);
        }
    }

    @Override
    synchronized public void listenForRead(int length, OperationListener listener, int timeout)
            throws DeviceException {
        Debug.debug("<<<<<serial listenForRead, timeout = " + timeout);
        checkNotOpened();
        checkPending();
        checkIntLessFrom0(length);
        checkNull(listener);

        int checkedTimeout = checkAndTransferTimeout(timeout);

        // The flags are set before the thread starts, so a second read request made while this one
        // runs goes through the pending check.
        isCancel = false;
        isRun = true;
        isWaiting = true;
        ListenForReadThread thread = new ListenForReadThread(length, listener, checkedTimeout);
        thread.start();

        Debug.debug("serial listenForRead>>>>>");
    }

    @Override
    public SerialPortOperationResult waitForRead(int length, int timeout) throws DeviceException {
        Debug.debug("<<<<<serial waitForRead, timeout = " + timeout);
        int checkedTimeout;
        // The lock covers only the checks and flag changes; the blocking read runs outside it, so
        // the synchronized close can still run while a read waits.
        synchronized (this) {
            checkNotOpened();
            checkPending();
            checkIntLessFrom0(length);
            checkedTimeout = checkAndTransferTimeout(timeout);
            isCancel = false;
            isRun = true;
            isWaiting = true;
        }

        waitForReadBody(length, checkedTimeout);

        isWaiting = false;
        isRun = false;
        Debug.debug("serial waitForRead>>>>>");
        return operationResult;
    }

    /**
     * Success sets result code 1 with the data. A DeviceException is turned into a result code
     * instead of being thrown. A raised cancel flag overrides either outcome with code 2.
     */
    private void waitForReadBody(int length, int timeout) {
        operationResult = new SerialPortOperationResultImpl();
        byte[] data = null;
        try {
            checkTimeoutBefore(timeout);

            checkNotWaiting();

            data = read(length, timeout);

            operationResult.setResultCode(1);
            operationResult.setData(data);
        } catch (DeviceException e) {
            Debug.level4(e.getMessage());
            dealWithDeviceException(e, data);
        }

        if (isCancel) {
            operationResult.setResultCode(2);
        }
    }

    /**
     * Allocates length bytes and trims them to the count the native read reports. For example,
     * length 64 with 10 bytes read gives a 10-byte array. A count of 0 or less goes to the error
     * handler.
     */
    private byte[] read(int length, int timeout) throws DeviceException {
        if (isClosed) {
            Debug.debug("device isClosed return");
            throw new DeviceException("device isClosed");
        }
        byte[] data = new byte[length];
        int result = SerialPortMultiInterface.read(deviceFdId, data, length, timeout);
        if (result <= 0) {
            throwsExceptionByErrorResult(result);
        } else {
            data = ByteConvert2.subByteArray(data, result);
        }

        return data;
    }

    // maps device error codes to operation result codes
    private void dealWithDeviceException(DeviceException e, byte[] data) {
        switch (e.getCode()) {
            case -9:
                operationResult.setResultCode(2);
                break;
            case -46:
                operationResult.setResultCode(-5);
                break;
            case -11:
                // data is whatever waitForReadBody held when the exception was thrown, and is
                // still null if read itself threw.
                operationResult.setData(data);
                operationResult.setResultCode(-4);
                break;
            case -5:
                operationResult.setResultCode(-2);
                break;
            default:
                operationResult.setResultCode(-3);
                break;
        }
    }

    private void checkLogicalID(int logicalID) throws DeviceException {

        if (logicalID != 0
                && logicalID != 1
                && logicalID != 2
                && logicalID != 3
                && logicalID != 4
                && logicalID != 5
                && logicalID != 6){
            throw new DeviceException(ERR_INVALID_ARGUMENT);
        }
    }

    private void checkManagerLogicalID(int logicalID) {
        Log.d("SerialPortDeviceManager","checkManagerLogicalID--> logicalID: "+logicalID+" managerLogicalID: "+this.managerLogicalID);
        if (logicalID != this.managerLogicalID) {
            this.managerLogicalID = logicalID;
            Log.d("SerialPortDeviceManager","open method logicalID is not equals getSerialPortDevice logicalID");
        }
    }
}
