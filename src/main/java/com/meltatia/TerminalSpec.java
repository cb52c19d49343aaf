/*
 * The specification of the terminal, handed out by POSTerminal.getTerminalSpec.
 */
package com.meltatia;

public interface TerminalSpec {
}
