/*
 * Wraps a message and a kind tag as a one-argument function; invoke casts its argument to A_2 and
 * branches on kind.
 */
package dev.alvato.tv.ui.components;

import H2.c_2;

import M0.A_2;
import M0.y_2;

import x2.o_2;

public final class StatusPanelAction implements c_2 {
    public final int kind;
    public final String message;

    public StatusPanelAction(String message, int kind) {
        this.kind = kind;
        this.message = message;
    }

    @Override
    public final Object invoke(Object arg) {
        switch (kind) {
            case 0:
    return StatusPanelsKt.applyStatusSemantics(this.message, (A_2) arg);
            // Any kind other than 0 calls y_2.b and then y_2.c on the argument and returns o_2.a.
            default:
    A_2 dragEvent = (A_2) arg;
                y_2.b(this.message, dragEvent);
                y_2.c(dragEvent);
                return o_2.a;
        }
    }
}
