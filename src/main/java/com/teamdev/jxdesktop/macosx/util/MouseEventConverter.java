/*
 * Turns Carbon mouse events into AWT MouseEvents and MouseWheelEvents, with the converter's own
 * panel as their source. convert maps the native event kind to an AWT id and reads the location.
 * For press, release and drag it also reads the button and click count. For wheel events it
 * rebuilds the result as a MouseWheelEvent carrying the native delta. Unknown kinds are logged and
 * give null. Modifiers are always 0 and no event is marked as a popup trigger.
 */
package com.teamdev.jxdesktop.macosx.util;

import com.jniwrapper.Int32;
import com.jniwrapper.Pointer;
import com.jniwrapper.UInt16;
import com.jniwrapper.UInt32;
import com.teamdev.jxcapture.CarbonEventReader;
import com.teamdev.jxcapture.EventRef;
import com.teamdev.jxcapture.FourCharCode;
import com.teamdev.jxcapture.QuickDrawPoint;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class MouseEventConverter extends EventConverter {
    private CarbonEventReader reader;
    private long locationKey;
    private long buttonKey;
    private long buttonValueKey;
    private long clickCountKey;
    private long magnitudeKey;
    private long wheelDeltaKey;
    private long wheelDeltaTypeKey;

    private static final Logger LOG = LoggerFactory.getLogger(MouseEventConverter.class);

    MouseEventConverter() {
        reader = CarbonEventReader.getInstance();
        locationKey = FourCharCode.valueOf("mloc");
        buttonKey = FourCharCode.valueOf("mbtn");
        // The button is read with the same four-character code as both parameter name and type.
        buttonValueKey = FourCharCode.valueOf("mbtn");
        clickCountKey = FourCharCode.valueOf("ccnt");
        magnitudeKey = FourCharCode.valueOf("magn");
        wheelDeltaKey = FourCharCode.valueOf("mwdl");
        // The wheel delta is read with the "long" type code into a signed Int32, so it keeps its
        // sign.
        wheelDeltaTypeKey = FourCharCode.valueOf("long");
    }

    @Override
    public final InputEvent convert(Pointer.Void event) {
        // Input that is null or not an EventRef gives null.
        if (event != null && event instanceof EventRef) {
            final EventRef nativeEvent = (EventRef) event;
            long when = System.currentTimeMillis();
            int xpos = 0;
            int ypos = 0;
            int button = MouseEvent.NOBUTTON;
            int clickCount = 0;
            int modifiers = 0;
            int nativeType = reader.getEventKind(nativeEvent);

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
            if (jxType == -1) {
                // Logged at info level and dropped, so callers must accept null for any other
                // native kind.
                LOG.info("Cannot process native mouse event type: " + nativeType);
                return null;
            }

            QuickDrawPoint location = new QuickDrawPoint();
            // The location is read as a QuickDrawPoint, whose horizontal and vertical parts become
            // x and y.
            reader.getEventParameter(nativeEvent, locationKey, 1363439732L,
                    new UInt32(), location.getLength(), new UInt32(), new Pointer(
                    location));

            xpos = (int) location.getH().getValue();
            ypos = (int) location.getV().getValue();

            // Moved and wheel events skip these reads, so they keep NOBUTTON and a click count of
            // 0.
            if (jxType != MouseEvent.MOUSE_WHEEL && jxType != MouseEvent.MOUSE_MOVED) {
                UInt16 buttonValue = new UInt16();
                reader.getEventParameter(nativeEvent, buttonKey, buttonValueKey, new UInt32(),
                        buttonValue.getLength(), new UInt32(), new Pointer(buttonValue));
                button = (int) buttonValue.getValue();
                // Carbon numbers the secondary (right) button 2 and the middle one 3; AWT the reverse.
                if (button == 2 || button == 3) {
                    // 5 - button swaps the two, so 2 becomes 3 and 3 becomes 2, while 1 and other
                    // numbers such as 4 pass through unchanged.
                    button = 5 - button;
                }

                UInt32 clickCountValue = new UInt32();
                reader.getEventParameter(nativeEvent, clickCountKey, magnitudeKey, new UInt32(),
                        clickCountValue.getLength(), new UInt32(), new Pointer(clickCountValue));
                clickCount = (int) clickCountValue.getValue();
            }

            // Built for every kind first; the wheel branch below copies its fields into a new
            // event.
            MouseEvent MouseEvent = new MouseEvent(getComponent(), jxType, when, modifiers, xpos, ypos,
                    clickCount, false, button);

            if (jxType == MouseEvent.MOUSE_WHEEL) {
                // The wheel event keeps the component, id, time and position and drops the button.
                // It scrolls one unit per line of the wheel delta, with the sign turned: Carbon
                // counts a turn away from the user as positive, AWT as negative.
                Int32 wheelDelta = new Int32();
                reader.getEventParameter(nativeEvent, wheelDeltaKey, wheelDeltaTypeKey, new UInt32(),
                        wheelDelta.getLength(), new UInt32(), new Pointer(wheelDelta));
                // A native delta of 3, for example, gives a wheel rotation of -3 with a scroll
                // amount of 1, modifiers 0 and the click count of 0 that wheel events carry here.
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
