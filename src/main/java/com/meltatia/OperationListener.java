/*
 * Receives the result of an operation that a device runs on another thread, such as listenForRead.
 */
package com.meltatia;

public interface OperationListener {

    void handleResult(OperationResult result);
}
