/*
 * The log helper handed out by POSTerminalImpl.getLogHelper.
 */
package com.meltatia.sdk.impl;

import com.meltatia.LogHelper;

public class LogHelperImpl implements LogHelper {
}
