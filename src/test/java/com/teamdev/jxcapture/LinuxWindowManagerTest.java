package com.teamdev.jxcapture;

import com.teamdev.jxdesktop.WindowManager;
import com.teamdev.jxdesktop.ui.Window;
import org.junit.After;
import org.junit.Test;

import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.util.List;
import javax.swing.JFrame;

import static org.junit.Assert.*;

/**
 * Runs on an X display with an EWMH window manager (Xvfb with openbox); wmctrl marks a window
 * skip-taskbar.
 */
public class LinuxWindowManagerTest {
    private JFrame listed;
    private JFrame skipped;

    @After
    public void disposeFrames() {
        if (listed != null) listed.dispose();
        if (skipped != null) skipped.dispose();
    }

    static JFrame showFrame(String title, int x, int y, int width, int height) {
        final JFrame frame = new JFrame(title);
        frame.setBounds(x, y, width, height);
        frame.setVisible(true);
        return frame;
    }

    static Window find(List<Window> windows, String title) {
        for (Window window : windows) {
            if (title.equals(window.getTitle())) return window;
        }
        return null;
    }

    /**
     * Polls until the window manager has caught up: the window is listed (or left out) as asked.
     */
    static Window await(String title, boolean present) throws InterruptedException {
        Window window = null;
        for (int i = 0; i < 100; i++) {
            window = find(WindowManager.getInstance().getAllWindows(), title);
            if ((window != null) == present) break;
            Thread.sleep(50);
        }
        return window;
    }

    /**
     * The client area of a frame on the screen: its AWT bounds less the window manager's frame.
     */
    static Rectangle clientBounds(JFrame frame) {
        final Insets in = frame.getInsets();
        return new Rectangle(frame.getX() + in.left, frame.getY() + in.top,
                frame.getWidth() - in.left - in.right, frame.getHeight() - in.top - in.bottom);
    }

    @Test
    public void listsClientWindowsWithTitleAndBoundsButNotSkipTaskbarOnes() throws Exception {
        listed = showFrame("Listed frame", 60, 80, 300, 200);
        skipped = showFrame("Skipped frame", 420, 80, 200, 150);
        final NativeWindow toSkip = (NativeWindow) await("Skipped frame", true);
        assertNotNull(toSkip);
        // By id (-i): wmctrl then does not walk the client list, which may still hold a window that is gone.
        Runtime.getRuntime().exec(new String[]{"wmctrl", "-i", "-r", Long.toString(toSkip.getHandle().getValue()),
                "-b", "add,skip_taskbar"}).waitFor();

        assertNull(await("Skipped frame", false));
        assertNull(find(WindowManager.getInstance().getVisibleWindows(), "Skipped frame"));
        final NativeWindow window = (NativeWindow) await("Listed frame", true);
        assertNotNull(window);
        Rectangle expected = clientBounds(listed);
        for (int i = 0; i < 40 && !expected.equals(window.getBounds()); i++) {
            Thread.sleep(50);
            expected = clientBounds(listed);
        }
        assertEquals(expected, window.getBounds());
        assertEquals(expected.getLocation(), window.getLocation());
        assertEquals(expected.getSize(), window.getSize());
        assertTrue(window.isValid());
    }

    @Test
    public void desktopAndFullScreenAreTheRootWindow() {
        final Rectangle screen = new Rectangle(Toolkit.getDefaultToolkit().getScreenSize());
        assertEquals(screen, WindowManager.getInstance().getDesktopWindow().getBounds());
        assertEquals(screen.getSize(), WindowManager.getInstance().getFullScreen().getSize());
    }
}
