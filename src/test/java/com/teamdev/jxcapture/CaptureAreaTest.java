/*
 * Checks CaptureArea's change events, copying, factory and equality. It uses a FakeWindow with
 * settable bounds and a listener that records each event in order.
 */
package com.teamdev.jxcapture;

import com.teamdev.jxdesktop.UIElement;
import com.teamdev.jxdesktop.ui.Window;
import org.junit.Test;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;

public class CaptureAreaTest {
    /**
     * JUnit builds a new instance for each test, so each test starts with an empty event list.
     */
    private final List<PropertyChangeEvent> events = new ArrayList<PropertyChangeEvent>();
    private final PropertyChangeListener recorder = new PropertyChangeListener() {
        public void propertyChange(PropertyChangeEvent evt) {
            events.add(evt);
        }
    };

    /**
     * A window whose bounds the test sets.
     */
    private static class FakeWindow implements Window {
        Rectangle bounds;

        FakeWindow(Rectangle bounds) {
            this.bounds = bounds;
        }

        public String getTitle() {
            return "Fake";
        }

        public Rectangle getBounds() {
            // Hands out a copy; a test changes the window only by assigning a new Rectangle to
            // bounds.
            return new Rectangle(bounds);
        }

        public Dimension getSize() {
            return bounds.getSize();
        }

        public void update() {
        }
    }

    @Test
    public void moveToFiresTheLocationAndACaptureFollowsIt() {
        final CaptureArea.Rect area = new CaptureArea.Rect(10, 20, 100, 50);
        final AbstractCapture capture = new AbstractCapture() {
        };
        capture.setCaptureArea(area);
        // The listener is added after setCaptureArea, so only the moves are recorded.
        area.addPropertyChangeListener(recorder);

        area.moveTo(new Point(30, 40));
        // Moving to the same point again fires nothing, so one event is expected.
        area.moveTo(new Point(30, 40));

        assertEquals(1, events.size());
        assertEquals(CaptureArea.PROPERTY_LOCATION, events.get(0).getPropertyName());
        assertEquals(new Point(10, 20), events.get(0).getOldValue());
        assertEquals(new Point(30, 40), events.get(0).getNewValue());
        // The capture follows the area: the origin moves from 10,20 to 30,40 and the 100x50 size
        // is kept.
        assertEquals(new Rectangle(30, 40, 100, 50), capture.getCaptureArea());
    }

    @Test
    public void captureAreaIsHandedOutAsACopy() {
        final AbstractCapture capture = new AbstractCapture() {
        };
        capture.setCaptureArea(new Rectangle(0, 0, 10, 10));
        // Changing the returned rectangle must not reach the stored one.
        capture.getCaptureArea().y = 5;
        assertEquals(new Rectangle(0, 0, 10, 10), capture.getCaptureArea());
    }

    @Test
    public void updateSizeFiresOnlyWhenTheWindowSizeChanged() {
        final FakeWindow window = new FakeWindow(new Rectangle(5, 5, 200, 100));
        final CaptureArea.WindowRect area = new CaptureArea.WindowRect(window);
        area.addPropertyChangeListener(recorder);

        // The window is still 200x100, the size the area was built with, so this call fires no
        // event.
        area.updateSize();
        // The location and the size both change, but only the size change is reported.
        window.bounds = new Rectangle(50, 50, 300, 150);
        area.updateSize();

        assertEquals(1, events.size());
        assertEquals(CaptureArea.PROPERTY_SIZE, events.get(0).getPropertyName());
        assertEquals(new Dimension(300, 150), events.get(0).getNewValue());
        // The area's rectangle keeps origin 0,0 and takes only the window's new size.
        assertEquals(new Rectangle(0, 0, 300, 150), area.getRectangle());
    }

    @Test
    public void createMakesWindowsWindowRectsAndOtherElementsTheirBounds() {
        final UIElement element = new UIElement() {
            public Rectangle getBounds() {
                return new Rectangle(1, 2, 3, 4);
            }

            public Dimension getSize() {
                return new Dimension(3, 4);
            }

            public void update() {
            }
        };
        // create gives a WindowRect for a Window and a plain area carrying the bounds for any
        // other element.
        assertTrue(CaptureArea.create(new FakeWindow(new Rectangle(0, 0, 8, 9))) instanceof CaptureArea.WindowRect);
        final CaptureArea area = CaptureArea.create(element);
        assertFalse(area instanceof CaptureArea.WindowRect);
        assertEquals(new Rectangle(1, 2, 3, 4), area.getRectangle());
    }

    @Test
    public void areasAreEqualByKindAndRectangle() {
        final Rectangle r = new Rectangle(1, 2, 3, 4);
        assertEquals(new CaptureArea.Rect(r), new CaptureArea.Rect(new Rectangle(r)));
        assertEquals(new CaptureArea.Rect(r).hashCode(), new CaptureArea.Rect(new Rectangle(r)).hashCode());
        // Two areas with equal rectangles still differ when their kinds differ.
        assertFalse(new CaptureArea.Rect(r).equals(new CaptureArea.WindowRect(new FakeWindow(r), new Rectangle(r))));
    }
}
