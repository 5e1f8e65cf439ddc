package com.teamdev.jxdesktop;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * System-wide keyboard events, delivered as AWT key events with VK_ codes.
 * A platform subclass installs its hook and passes each event to {@link #fireKeyEvent(KeyEvent)}.
 */
public abstract class Keyboard {

    private final List<KeyListener> listeners = new CopyOnWriteArrayList<KeyListener>();

    public static Keyboard createKeyboard() {
        final OS os = OS.detect();
        if (os instanceof OS.Windows) {
            return new com.teamdev.jxdesktop.win32.Win32Keyboard();
        }
        if (os instanceof OS.MacOSX) {
            return new com.teamdev.jxdesktop.macosx.MacKeyboard();
        }
        throw new UnsupportedOperationException("Unsupported operating system.");
    }

    public void addKeyListener(KeyListener listener) {
        listeners.add(listener);
    }

    public void removeKeyListener(KeyListener listener) {
        listeners.remove(listener);
    }

    /**
     * Dispatches by event id: KEY_PRESSED, KEY_RELEASED or KEY_TYPED.
     */
    protected void fireKeyEvent(KeyEvent event) {
        for (KeyListener listener : listeners) {
            if (event.getID() == KeyEvent.KEY_PRESSED) {
                listener.keyPressed(event);
            } else if (event.getID() == KeyEvent.KEY_RELEASED) {
                listener.keyReleased(event);
            } else {
                listener.keyTyped(event);
            }
        }
    }
}
