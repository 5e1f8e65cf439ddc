/*
 * Builds Carbon mouse events by hand and checks how they convert to AWT events. It also routes
 * this frame's key events through the Mac keyboard and spot-checks the key code table. mouseEvent
 * creates an event of class 'mous', and set() then attaches its location, button and click count.
 * Both reach Carbon by looking functions up by name.
 */
package com.teamdev.jxcapture.mac;

import com.jniwrapper.DoubleFloat;
import com.jniwrapper.Int32;
import com.jniwrapper.Library;
import com.jniwrapper.Parameter;
import com.jniwrapper.Pointer;
import com.jniwrapper.UInt16;
import com.jniwrapper.UInt32;
import com.jniwrapper.ULongInt;
import com.teamdev.jxcapture.EventRef;
import com.teamdev.jxcapture.FourCharCode;
import com.teamdev.jxcapture.QuickDrawPoint;
import com.teamdev.jxdesktop.Keyboard;
import com.teamdev.jxdesktop.macosx.MacKeyboard;
import com.teamdev.jxdesktop.macosx.util.EventConverters;
import com.teamdev.jxdesktop.macosx.util.MacOSKeyCodes;
import org.junit.Test;

import java.awt.Component;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import javax.swing.SwingUtilities;

import static org.junit.Assert.*;

/**
 * Carbon events to AWT events: mouse events made with CreateEvent, key events of this
 * application through the Carbon handler of the Mac keyboard.
 */
public class MacEventsTest extends MacTestBase {
    /**
     * Every native call below looks its function up in this library by name.
     */
    private final Library carbon = new Library("Carbon");

    private EventRef mouseEvent(int kind, int button) {
        Pointer.Void event = new Pointer.Void();
        // CreateEvent with a zero time and no attributes writes the address of the new event into
        // event.
        carbon.getFunction("CreateEvent").invoke(new Int32(), null, new UInt32(FourCharCode.valueOf("mous")), new UInt32(kind),
                new DoubleFloat(0), new UInt32(0), new Pointer(event));
        // Every event made here sits at (321, 123), which the converter must pass through as x and
        // y.
        QuickDrawPoint location = new QuickDrawPoint();
        location.getH().setValue(321);
        location.getV().setValue(123);
        set(event, "mloc", "QDpt", location);
        set(event, "mbtn", "mbtn", new UInt16(button));
        set(event, "ccnt", "magn", new UInt32(1));
        // Wraps the raw event address that CreateEvent stored.
        return new EventRef(event.getValue());
    }

    /**
     * Attaches one typed parameter; name and type are four-character codes, and the size comes
     * from getLength with the value passed by address.
     */
    private void set(Pointer.Void event, String name, String type, Parameter value) {
        carbon.getFunction("SetEventParameter").invoke(new Int32(), event, new UInt32(FourCharCode.valueOf(name)), new UInt32(FourCharCode.valueOf(type)),
                new ULongInt(value.getLength()), new Pointer(value));
    }

    @Test
    public void mouseConverter() {
        mac("10.6", "x86_64");
        // Carbon's secondary button is 2, AWT's right button 3.
        MouseEvent pressed = (MouseEvent) EventConverters.mouseConverter().convert(mouseEvent(1, 2));
        // Kind 1 with button 2 must convert to a press of the right button.
        assertEquals(MouseEvent.MOUSE_PRESSED, pressed.getID());
        assertEquals(MouseEvent.BUTTON3, pressed.getButton());
        assertEquals(321, pressed.getX());
        assertEquals(123, pressed.getY());
        assertEquals(1, pressed.getClickCount());
        // A wheel delta of 2 lines away from the user scrolls up by 2 units.
        EventRef wheel = mouseEvent(10, 0);
        set(wheel, "mwdl", "long", new Int32(2));
        MouseWheelEvent scrolled = (MouseWheelEvent) EventConverters.mouseConverter().convert(wheel);
        assertEquals(-2, scrolled.getUnitsToScroll());
        // Kind 11 is expected to yield no AWT event, so convert returns null.
        assertNull(EventConverters.mouseConverter().convert(mouseEvent(11, 0)));
    }

    @Test
    public void keyboardThroughCarbonHandler() throws Exception {
        mac("10.6", "x86_64");
        // With macOS properties set, the factory is expected to pick the Mac keyboard.
        Keyboard keyboard = Keyboard.createKeyboard();
        assertTrue(keyboard instanceof MacKeyboard);
        // A blocking queue lets the test thread wait for events handed to the listener.
        final BlockingQueue<KeyEvent> events = new LinkedBlockingQueue<KeyEvent>();
        keyboard.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                events.add(e);
            }

            public void keyReleased(KeyEvent e) {
                events.add(e);
            }
        });
        final Component source = frame.getContentPane();
        final int shift = InputEvent.SHIFT_DOWN_MASK;
        // Each poll below waits up to 5 seconds and yields null if nothing came, which assertKey
        // then rejects.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                source.dispatchEvent(new KeyEvent(source, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_A, 'a'));
                // The shift press carries SHIFT_DOWN_MASK, so the modifier flags grow; the release
                // carries none.
                source.dispatchEvent(new KeyEvent(source, KeyEvent.KEY_PRESSED, 0, shift, KeyEvent.VK_SHIFT, KeyEvent.CHAR_UNDEFINED));
                source.dispatchEvent(new KeyEvent(source, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_SHIFT, KeyEvent.CHAR_UNDEFINED));
            }
        });
        KeyEvent a = events.poll(5, TimeUnit.SECONDS);
        assertKey(a, KeyEvent.KEY_PRESSED, KeyEvent.VK_A, 0);
        assertEquals('a', a.getKeyChar());
        // Modifier keys arrive as flag changes: growing flags are a press, shrinking ones a release.
        assertKey(events.poll(5, TimeUnit.SECONDS), KeyEvent.KEY_PRESSED, KeyEvent.VK_SHIFT, shift);
        assertKey(events.poll(5, TimeUnit.SECONDS), KeyEvent.KEY_RELEASED, KeyEvent.VK_SHIFT, 0);
    }

    /**
     * Fails early on a poll that timed out, then checks event type, key code and extended
     * modifiers.
     */
    private static void assertKey(KeyEvent event, int id, int code, int modifiers) {
        assertNotNull(event);
        assertEquals(id, event.getID());
        assertEquals(code, event.getKeyCode());
        assertEquals(modifiers, event.getModifiersEx());
    }

    @Test
    public void macKeyCodes() {
        MacOSKeyCodes codes = new MacOSKeyCodes();
        assertEquals(KeyEvent.VK_CONTROL, codes.toJavaKeyCode(59));
        assertEquals(KeyEvent.VK_COMMA, codes.toJavaKeyCode(43));
        // A code with no entry in the table, such as 200, gives VK_UNDEFINED instead of failing.
        assertEquals(KeyEvent.VK_UNDEFINED, codes.toJavaKeyCode(200));
    }
}
