/*
 * Checks that an ImageSource fires active and size events only on real changes, and that removing
 * a listener stops delivery. Source exposes the protected setSize through resize.
 */
package com.teamdev.jxcapture;

import com.teamdev.jxcapture.image.ImageSource;
import org.junit.Test;

import java.awt.Dimension;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;

public class MediaSourceTest {
    private final List<PropertyChangeEvent> events = new ArrayList<PropertyChangeEvent>();
    private final PropertyChangeListener recorder = new PropertyChangeListener() {
        public void propertyChange(PropertyChangeEvent evt) {
            events.add(evt);
        }
    };

    private static class Source extends ImageSource {
        Source() {
            super("Source", true);
        }

        void resize(Dimension size) {
            setSize(size);
        }
    }

    @Test
    public void activationFiresEachTransitionOnce() {
        final Source source = new Source();
        // Registered for the active property only, so size changes would not be recorded here.
        source.addPropertyChangeListener(MediaSource.PROPERTY_ACTIVE, recorder);

        source.activate();
        // A second activate is no change and fires nothing, leaving exactly false→true and then
        // true→false.
        source.activate();
        source.deactivate();

        assertEquals(2, events.size());
        assertEquals(Boolean.FALSE, events.get(0).getOldValue());
        assertEquals(Boolean.TRUE, events.get(0).getNewValue());
        assertEquals(Boolean.TRUE, events.get(1).getOldValue());
        assertEquals(Boolean.FALSE, events.get(1).getNewValue());
        assertFalse(source.isActive());
    }

    @Test
    public void sizeChangesFireUntilTheListenerIsRemoved() {
        final Source source = new Source();
        source.addPropertyChangeListener(ImageSource.PROPERTY_SIZE, recorder);

        source.resize(new Dimension(4, 3));
        // The same size again fires nothing, so only the 4x3 event is recorded.
        source.resize(new Dimension(4, 3));
        source.removePropertyChangeListener(ImageSource.PROPERTY_SIZE, recorder);
        // After removal the size still changes to 8x6, but no event is recorded.
        source.resize(new Dimension(8, 6));

        assertEquals(1, events.size());
        assertEquals(new Dimension(4, 3), events.get(0).getNewValue());
        assertEquals(new Dimension(8, 6), source.getSize());
    }
}
