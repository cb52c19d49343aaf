/*
 * Tells the terminal's kind from its model name: a model starting with Q1 is type 1, Q2 type 2,
 * Q3 type 3, and any other model type 0, the W1 kind.
 */
package com.meltatia.sdk.helper;

import android.os.Build;

public class TerminalHelper {

    public static final int TERMINAL_TYPE_W1 = 0;
    public static final int TERMINAL_TYPE_Q1 = 1;
    private static final int TERMINAL_TYPE_Q2 = 2;
    private static final int TERMINAL_TYPE_Q3 = 3;

    public static int getTerminalType() {
        String model = Build.MODEL;
        if (model.startsWith("Q1")) {
            return TERMINAL_TYPE_Q1;
        } else if (model.startsWith("Q2")) {
            return TERMINAL_TYPE_Q2;
        } else if (model.startsWith("Q3")) {
            return TERMINAL_TYPE_Q3;
        }
        return TERMINAL_TYPE_W1;
    }

    public static boolean isQ2Series() {
        return getTerminalType() == TERMINAL_TYPE_Q2;
    }

    public static boolean isQ3Series() {
        return getTerminalType() == TERMINAL_TYPE_Q3;
    }
}
