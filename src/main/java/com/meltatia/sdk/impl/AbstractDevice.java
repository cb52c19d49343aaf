/*
 * The state and argument checks that every device driver shares. A checkX method throws when X
 * holds and a checkNotX method when it does not. Bad arguments give -7. The state errors have
 * codes of their own that no driver gives another meaning: -3 the device is already open, -4 it
 * is not open, -6 a read is pending, -8 no request is running, -10 no request is waiting.
 */
package com.meltatia.sdk.impl;

import com.meltatia.Device;
import com.meltatia.DeviceException;
import com.meltatia.OperationListener;
import com.meltatia.OperationResult;
import com.meltatia.sdk.util.Debug;

public abstract class AbstractDevice implements Device {

    protected static final int ERR_INVALID_ARGUMENT = -7;
    private static final int ERR_OPENED = -3;
    private static final int ERR_NOT_OPENED = -4;
    private static final int ERR_PENDING = -6;
    private static final int ERR_NOT_RUN = -8;
    private static final int ERR_NOT_WAITING = -10;

    /** A timeout of -1 waits with no limit. */
    private static final int TIMEOUT_INFINITE = -1;

    protected volatile boolean isOpened = false;

    /** true from the start of a read until its result is handed on. */
    protected volatile boolean isRun = false;

    /** true while a read waits for data. */
    protected volatile boolean isWaiting = false;

    protected int currentID = -1;

    protected void checkOpened() throws DeviceException {
        if (isOpened) {
            throw new DeviceException(ERR_OPENED);
        }
    }

    protected void checkNotOpened() throws DeviceException {
        if (!isOpened) {
            throw new DeviceException(ERR_NOT_OPENED);
        }
    }

    protected void checkNotRun() throws DeviceException {
        if (!isRun) {
            throw new DeviceException(ERR_NOT_RUN);
        }
    }

    protected void checkNotWaiting() throws DeviceException {
        if (!isWaiting) {
            throw new DeviceException(ERR_NOT_WAITING);
        }
    }

    protected void checkPending() throws DeviceException {
        if (isRun) {
            throw new DeviceException(ERR_PENDING);
        }
    }

    protected void checkIntLess0(int value) throws DeviceException {
        if (value < 0) {
            throw new DeviceException(ERR_INVALID_ARGUMENT);
        }
    }

    protected void checkIntLessFrom0(int value) throws DeviceException {
        if (value <= 0) {
            throw new DeviceException(ERR_INVALID_ARGUMENT);
        }
    }

    protected void checkNull(Object value) throws DeviceException {
        if (value == null) {
            throw new DeviceException(ERR_INVALID_ARGUMENT);
        }
    }

    /**
     * Refuses a timeout below -1; -1 waits with no limit, 0 and above are milliseconds.
     */
    protected void checkTimeoutBefore(int timeout) throws DeviceException {
        if (timeout < TIMEOUT_INFINITE) {
            throw new DeviceException(ERR_INVALID_ARGUMENT);
        }
    }

    /**
     * Checks the timeout and returns it in the milliseconds the native layer takes.
     */
    protected int checkAndTransferTimeout(int timeout) throws DeviceException {
        checkTimeoutBefore(timeout);
        return timeout;
    }

    protected void throwsExceptionByErrorResult(int result) throws DeviceException {
        throw new DeviceException(result);
    }

    /**
     * Ends the pending read, so the device takes the next one, and hands its result to the listener.
     */
    protected void handleResult(OperationListener listener, OperationResult result) {
        isRun = false;
        isWaiting = false;
        listener.handleResult(result);
    }

    protected void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Debug.debug(e.getMessage());
            Thread.currentThread().interrupt();
        }
    }
}
