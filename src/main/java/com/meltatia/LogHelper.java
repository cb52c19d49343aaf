/*
 * The log helper handed out by POSTerminal.getLogHelper.
 */
package com.meltatia;

public interface LogHelper {
}
