/*
 * Factory that returns a new mouse or key converter on each call, so each caller gets its own
 * converter state.
 */
package com.teamdev.jxdesktop.macosx.util;

public final class EventConverters {
    private EventConverters() {
    }

    public static EventConverter mouseConverter() {
        return new MouseEventConverter();
    }

    public static EventConverter keyConverter() {
        return new KeyEventConverter();
    }
}
