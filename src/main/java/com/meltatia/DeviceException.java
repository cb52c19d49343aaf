/*
 * Thrown by a device call that fails; getCode tells why (for example -7 for a bad argument).
 */
package com.meltatia;

public class DeviceException extends Exception {

    private int code;

    public DeviceException(int code) {
        super("device error code: " + code);
        this.code = code;
    }

    public DeviceException(String message) {
        super(message);
    }

    public int getCode() {
        return code;
    }
}
