/*
 * The terminal's specification, built by POSTerminalImpl.getTerminalSpec with the context that
 * POSTerminal.getInstance kept.
 */
package com.meltatia.sdk.impl;

import android.content.Context;

import com.meltatia.TerminalSpec;

public class TerminalSpecImpl implements TerminalSpec {

    private final Context context;

    public TerminalSpecImpl(Context context) {
        this.context = context;
    }
}
