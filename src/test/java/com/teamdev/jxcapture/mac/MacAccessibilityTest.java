/*
 * Drives the accessibility calls against this very process while os.name reads as macOS: it finds
 * the frame's button by position, reads and sets attributes, presses it and moves the window. A
 * second test checks that an unsupported action surfaces as an AXException carrying the error
 * code.
 */
package com.teamdev.jxcapture.mac;

import com.jniwrapper.Pointer;
import com.teamdev.jxcapture.CFString;
import com.teamdev.jxcapture.CGPoint;
import com.teamdev.jxdesktop.macosx.accessibility.AXErrors;
import com.teamdev.jxdesktop.macosx.accessibility.AXUIElement;
import com.teamdev.jxdesktop.macosx.accessibility.AXValue;
import com.teamdev.jxdesktop.macosx.accessibility.UIElement;
import com.teamdev.jxdesktop.macosx.accessibility.ValueType;
import org.junit.Test;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.management.ManagementFactory;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;

/**
 * The accessibility elements of this application: the test frame and its components.
 */
public class MacAccessibilityTest extends MacTestBase {
    private final AXUIElement ax = AXUIElement.getInstance();
    /**
     * Takes the text before '@' in the runtime name as this process's id, for createApplication.
     */
    private final int pid = Integer.parseInt(ManagementFactory.getRuntimeMXBean().getName().split("@")[0]);

    @Test
    public void elementsAttributesAndActions() throws Exception {
        mac("10.6", "x86_64");
        assertTrue(ax.isAPIEnabled() && ax.isCurrentProcessTrusted());
        ax.makeProcessTrusted("/usr/bin/java");
        // The system-wide element must report exactly these two attribute names, in this order.
        assertEquals(Arrays.asList("AXRole", "AXFocusedApplication"), Arrays.asList(ax.copyAttributeNames(ax.createSystemWide())));

        UIElement application = ax.createApplication(pid);
        assertEquals(pid, ax.getProcessID(application));
        // (200, 200) falls in the top-left cell of the frame's 2 by 2 grid, where the button sits.
        UIElement element = ax.copyElementAtPosition(application, new Point(200, 200));
        assertEquals("AXButton", new CFString(ax.copyAttributeValue(element, "AXRole")).getString());
        assertEquals(0, ax.getAttributeValueCount(element, "AXChildren"));
        assertTrue(ax.isAttributeSettable(element, "AXPosition"));

        CGPoint position = new CGPoint();
        // The position comes back boxed, and AXValue unpacks it into the CGPoint as a point type.
        new AXValue(ax.copyAttributeValue(element, "AXPosition")).getValue(ValueType.CG_POINT, position);
        assertEquals(new Point(button.getLocationOnScreen()), new Point((int) position.x.getValue(), (int) position.y.getValue()));

        final CountDownLatch pressed = new CountDownLatch(1);
        button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                pressed.countDown();
            }
        });
        // AXPress must fire the button's action listeners; the latch waits up to 5 seconds for
        // that.
        ax.performAction(element, "AXPress");
        assertTrue(pressed.await(5, TimeUnit.SECONDS));

        // Reads one value from index 0 of the application's window list, the test frame.
        UIElement window = new UIElement(ax.copyAttributeValues(application, "AXWindows", 0, 1)[0]);
        assertEquals("Mac test", new CFString(ax.copyAttributeValue(window, "AXTitle")).getString());
        CGPoint moved = new CGPoint();
        moved.x.setValue(130);
        moved.y.setValue(110);
        // Packs (130, 110) into an AXValue and sets it as the window position.
        ax.setAttributeValue(window, "AXPosition", new AXValue(ValueType.CG_POINT, new Pointer(moved)).get());
        robot.waitForIdle();
        assertEquals(new Point(130, 110), frame.getLocation());
        // Puts the frame back so the next test still finds the button at (200, 200).
        frame.setLocation(100, 100);
    }

    @Test
    public void errorsBecomeExceptions() {
        mac("10.6", "x86_64");
        try {
            ax.performAction(ax.copyElementAtPosition(ax.createApplication(pid), new Point(200, 200)), "AXCancel");
            fail();
        } catch (AXErrors.AXException e) {
            // The button refuses AXCancel, and both the error code and its name must reach the
            // exception.
            assertEquals(-25206, e.getCode());
            assertTrue(e.getMessage(), e.getMessage().contains("ActionUnsupported"));
        }
    }
}
