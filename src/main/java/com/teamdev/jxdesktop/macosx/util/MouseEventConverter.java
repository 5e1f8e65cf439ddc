package com.teamdev.jxdesktop.macosx.util;

import com.jniwrapper.Int32;
import com.jniwrapper.Pointer;
import com.jniwrapper.UInt16;
import com.jniwrapper.UInt32;
import com.teamdev.jxcapture.EventDetails;
import com.teamdev.jxcapture.ch;
import com.teamdev.jxcapture.dr;
import com.teamdev.jxcapture.dt;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Turns native mouse events into AWT MouseEvents. Every event it returns has modifiers set to 0.
 */
class MouseEventConverter extends EventConverter {
    private dt reader;
    private long locationKey;
    private long buttonKey;
    private long buttonValueKey;
    private long clickCountKey;
    private long magnitudeKey;
    private long wheelDeltaKey;
    private long wheelDeltaTypeKey;

    private static final Logger LOG = LoggerFactory.getLogger(MouseEventConverter.class);

    MouseEventConverter() {
        reader = dt.a();
        locationKey = ch.a("mloc");
        buttonKey = ch.a("mbtn");
        buttonValueKey = ch.a("mbtn");
        clickCountKey = ch.a("ccnt");
        magnitudeKey = ch.a("magn");
        wheelDeltaKey = ch.a("mwdl");
        wheelDeltaTypeKey = ch.a("long");
    }

    @Override
    public final InputEvent convert(Pointer.Void event) {
        if (event != null && event instanceof EventDetails) {
            final EventDetails nativeEvent = (EventDetails) event;
            long when = System.currentTimeMillis();
            int xpos = 0;
            int ypos = 0;
            int button = MouseEvent.NOBUTTON;
            int clickCount = 0;
            int modifiers = 0;
            int nativeType = reader.a(nativeEvent);

            // native types: 1 down, 2 up, 5 moved, 6 dragged, 10 scroll wheel
            int jxType = -1;
            switch (nativeType) {
                case 1:
                    jxType = MouseEvent.MOUSE_PRESSED;
                    break;
                case 2:
                    jxType = MouseEvent.MOUSE_RELEASED;
                    break;
                case 5:
                    jxType = MouseEvent.MOUSE_MOVED;
                    break;
                case 6:
                    jxType = MouseEvent.MOUSE_DRAGGED;
                    break;
                case 10:
                    jxType = MouseEvent.MOUSE_WHEEL;
                    break;
            }
            // Unmapped native types are logged and give null instead of an exception.
            if (jxType == -1) {
                LOG.info("Cannot process native mouse event type: " + nativeType);
                return null;
            }

            dr location = new dr();
            reader.a(nativeEvent, locationKey, 1363439732L,
                    new UInt32(), location.getLength(), new UInt32(), new Pointer(
                    location));

            xpos = (int) location.b().getValue();
            ypos = (int) location.c().getValue();

            // Button and click count are read only for press, release and drag; move and wheel
            // events keep NOBUTTON and 0.
            if (jxType != MouseEvent.MOUSE_WHEEL && jxType != MouseEvent.MOUSE_MOVED) {
                UInt16 buttonValue = new UInt16();
                reader.a(nativeEvent, buttonKey, buttonValueKey, new UInt32(),
                        buttonValue.getLength(), new UInt32(), new Pointer(buttonValue));
                button = (int) buttonValue.getValue();
                // Carbon numbers the secondary (right) button 2 and the middle one 3; AWT the reverse.
                if (button == 2 || button == 3) {
                    button = 5 - button;
                }

                UInt32 clickCountValue = new UInt32();
                reader.a(nativeEvent, clickCountKey, magnitudeKey, new UInt32(),
                        clickCountValue.getLength(), new UInt32(), new Pointer(clickCountValue));
                clickCount = (int) clickCountValue.getValue();
            }

            // From here on, MouseEvent names the local variable, and MOUSE_WHEEL is still the
            // static constant reached through it.
            MouseEvent MouseEvent = new MouseEvent(getComponent(), jxType, when, modifiers, xpos, ypos,
                    clickCount, false, button);

            if (jxType == MouseEvent.MOUSE_WHEEL) {
                // The wheel event keeps the component, id, time and position and drops the button.
                // It scrolls one unit per line of the wheel delta, with the sign turned: Carbon
                // counts a turn away from the user as positive, AWT as negative.
                Int32 wheelDelta = new Int32();
                reader.a(nativeEvent, wheelDeltaKey, wheelDeltaTypeKey, new UInt32(),
                        wheelDelta.getLength(), new UInt32(), new Pointer(wheelDelta));
                MouseEvent = new MouseWheelEvent(MouseEvent.getComponent(),
                        MouseEvent.getID(), MouseEvent.getWhen(),
                        0, MouseEvent.getX(),
                        MouseEvent.getY(), MouseEvent.getClickCount(),
                        false, MouseWheelEvent.WHEEL_UNIT_SCROLL, 1, (int) -wheelDelta.getValue());
            }
            return MouseEvent;
        }
        return null;
    }
}
