/*
 * The result of an asynchronous device operation, as an OperationListener receives it.
 */
package com.meltatia;

public interface OperationResult {

    int getResultCode();
}
