/*
 * Stand-in for the native multi-port serial driver of the terminal's hardware, which is a device
 * and not part of this code. It keeps each opened port in memory as a loopback line: what write
 * puts in comes back out of read on the same handle. create and destroy bracket the driver;
 * destroy closes every port. Negative results are the driver's error codes:
 * -4 a read's wait was interrupted,
 * -9 a closed or unknown handle (SerialPortDeviceImpl reports a read that ends so as cancelled),
 * -11 a read whose timeout ran out with no bytes (SerialPortDeviceImpl reports it as result -4),
 * -16 a port name that is already open, -19 the driver is not created, -22 a bad argument.
 */
package com.meltatia.jniinterface;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

public class SerialPortMultiInterface {

    private static final int ERR_INTERRUPTED = -4;
    private static final int ERR_BAD_HANDLE = -9;
    private static final int ERR_TIMEOUT = -11;
    private static final int ERR_BUSY = -16;
    private static final int ERR_NOT_CREATED = -19;
    private static final int ERR_INVALID = -22;

    /** The read timeout that waits with no limit. */
    private static final int TIMEOUT_INFINITE = -1;

    private static final class Port {
        final String name;
        final ByteArrayOutputStream line = new ByteArrayOutputStream();

        Port(String name) {
            this.name = name;
        }
    }

    private static final Map<Integer, Port> ports = new HashMap<>();

    private static boolean created = false;

    private static int nextHandle = 0;

    public static synchronized int create() {
        created = true;
        return 0;
    }

    public static synchronized int destroy() {
        created = false;
        ports.clear();
        SerialPortMultiInterface.class.notifyAll();
        return 0;
    }

    public static synchronized int open(String portName) {
        if (!created) {
            return ERR_NOT_CREATED;
        }
        for (Port port : ports.values()) {
            if (port.name.equals(portName)) {
                return ERR_BUSY;
            }
        }
        int handle = nextHandle++;
        ports.put(handle, new Port(portName));
        return handle;
    }

    public static synchronized int close(int handle) {
        if (ports.remove(handle) == null) {
            return ERR_BAD_HANDLE;
        }
        SerialPortMultiInterface.class.notifyAll();
        return 0;
    }

    public static synchronized int setBaudrate(int handle, int baudrate) {
        if (!ports.containsKey(handle)) {
            return ERR_BAD_HANDLE;
        }
        return baudrate > 0 ? 0 : ERR_INVALID;
    }

    /** mode 0 is no flow control, 1 RTS/CTS. */
    public static synchronized int setFlowControl(int handle, int mode) {
        if (!ports.containsKey(handle)) {
            return ERR_BAD_HANDLE;
        }
        return mode == 0 || mode == 1 ? 0 : ERR_INVALID;
    }

    /** Puts len bytes of data, from off on, on the line; returns how many were written. */
    public static synchronized int write(int handle, byte[] data, int off, int len) {
        Port port = ports.get(handle);
        if (port == null) {
            return ERR_BAD_HANDLE;
        }
        if (off < 0 || len < 0 || off + len > data.length) {
            return ERR_INVALID;
        }
        port.line.write(data, off, len);
        SerialPortMultiInterface.class.notifyAll();
        return len;
    }

    /**
     * Waits at most timeout milliseconds (-1: with no limit) for bytes on the line, then copies up to
     * length of them into data and returns how many it copied.
     */
    public static synchronized int read(int handle, byte[] data, int length, int timeout) {
        Port port = ports.get(handle);
        if (port == null) {
            return ERR_BAD_HANDLE;
        }
        long deadline = System.currentTimeMillis() + timeout;
        while (port.line.size() == 0) {
            long remaining = deadline - System.currentTimeMillis();
            if (timeout != TIMEOUT_INFINITE && remaining <= 0) {
                return ERR_TIMEOUT;
            }
            try {
                SerialPortMultiInterface.class.wait(timeout == TIMEOUT_INFINITE ? 0 : remaining);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return ERR_INTERRUPTED;
            }
            if (ports.get(handle) != port) {
                return ERR_BAD_HANDLE;
            }
        }
        byte[] waiting = port.line.toByteArray();
        int count = Math.min(length, waiting.length);
        System.arraycopy(waiting, 0, data, 0, count);
        port.line.reset();
        port.line.write(waiting, count, waiting.length - count);
        return count;
    }
}
