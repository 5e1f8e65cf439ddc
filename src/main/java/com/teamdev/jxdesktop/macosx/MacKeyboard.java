package com.teamdev.jxdesktop.macosx;

import com.jniwrapper.ComplexArray;
import com.jniwrapper.Library;
import com.jniwrapper.Parameter;
import com.jniwrapper.Pointer;
import com.jniwrapper.Structure;
import com.jniwrapper.UInt32;
import com.jniwrapper.ULongInt;
import com.teamdev.jxcapture.BaseCallback;
import com.teamdev.jxcapture.FourCharCode;
import com.teamdev.jxcapture.OSStatus;
import com.teamdev.jxdesktop.Keyboard;
import com.teamdev.jxdesktop.macosx.accessibility.AXUIElement;
import com.teamdev.jxdesktop.macosx.util.AwtMacMessageLoop;
import com.teamdev.jxdesktop.macosx.util.EventConverter;
import com.teamdev.jxdesktop.macosx.util.EventConverters;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * System-wide keyboard of Mac OS X: a Carbon handler for raw key down, key up and modifier
 * changes, installed on the AppKit thread when the first listener is added.
 */
public final class MacKeyboard extends Keyboard {
    private static final Logger LOG = LoggerFactory.getLogger(MacKeyboard.class);

    private final Library carbon = new Library("Carbon");
    private final EventConverter converter = EventConverters.keyConverter();
    // Kept here so that the handler stays reachable while it is installed.
    private final BaseCallback callback = new BaseCallback() {
        public void callback() {
            InputEvent event = converter.convert(handler);
            if (event instanceof KeyEvent) {
                fireKeyEvent((KeyEvent) event);
            }
            returnType.setValue(OSStatus.NOT_HANDLED);
        }
    };
    private AwtMacMessageLoop loop;

    @Override
    public synchronized void addKeyListener(KeyListener listener) {
        super.addKeyListener(listener);
        if (loop == null) {
            if (!AXUIElement.getInstance().isAPIEnabled() && !AXUIElement.getInstance().isCurrentProcessTrusted()) {
                LOG.warn("Assistive access is off; key events of other applications may not arrive.");
            }
            loop = new AwtMacMessageLoop();
            loop.invokeAndWait(new Runnable() {
                public void run() {
                    // The monitor target sees the keys while this application is inactive, the
                    // application target while it is active.
                    install("GetEventMonitorTarget");
                    install("GetApplicationEventTarget");
                }
            });
        }
    }

    private void install(String target) {
        Pointer.Void targetRef = new Pointer.Void();
        carbon.getFunction(target).invoke(targetRef);
        long keyboard = FourCharCode.valueOf("keyb");
        // Raw key down, raw key up, modifiers changed.
        ComplexArray types = new ComplexArray(new Structure[]{
                new EventTypeSpec(keyboard, 1), new EventTypeSpec(keyboard, 3), new EventTypeSpec(keyboard, 4)});
        OSStatus status = new OSStatus();
        carbon.getFunction("InstallEventHandler").invoke(status, targetRef, callback, new ULongInt(3),
                new Pointer.Const(types), new Pointer.Void(), new Pointer(new Pointer.Void()));
        if (status.getValue() != 0) {
            LOG.error("Cannot install the key handler on " + target + ": " + status.getValue());
        }
    }

    /**
     * EventTypeSpec {UInt32 eventClass; UInt32 eventKind}.
     */
    private static final class EventTypeSpec extends Structure {
        EventTypeSpec(long eventClass, long eventKind) {
            init(new Parameter[]{new UInt32(eventClass), new UInt32(eventKind)});
        }
    }
}
