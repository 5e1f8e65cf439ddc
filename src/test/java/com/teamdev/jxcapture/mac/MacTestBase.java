/*
 * Shared setup for the macOS tests: a class-wide frame with a button and three colour panels, a
 * Robot, and helpers that make the JVM report a given macOS version and architecture. Properties
 * are cloned as each test instance is made, and the four keys the tests touch are put back after
 * each test. This keeps one test's platform from leaking into the next.
 */
package com.teamdev.jxcapture.mac;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;

import java.awt.Color;
import java.awt.GridLayout;
import java.awt.Robot;
import java.awt.Toolkit;
import java.util.Properties;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * The macOS jobs run on the macOS stand-ins: a test says which Mac it is (os.name, os.version,
 * os.arch) after JNA and AWT are up, and the properties are restored after it. A frame at
 * (100, 100, 600, 400) shows a button and red, green and blue panels on an X display.
 */
public abstract class MacTestBase {
    protected static final int RED = 0xFF0000;
    protected static JFrame frame;
    protected static JButton button;
    protected static Robot robot;
    /**
     * Cloned when JUnit makes the instance for a test, before that test calls mac().
     */
    private final Properties saved = (Properties) System.getProperties().clone();

    @BeforeClass
    public static void showFrame() throws Exception {
        // Touching JNA, AWT and Swing before any test changes os.name lets them start up under the
        // real system.
        com.sun.jna.Platform.isMac();
        Toolkit.getDefaultToolkit();
        UIManager.getLookAndFeel();
        robot = new Robot();
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // Cells fill in add order: button top-left, red top-right, green bottom-left, blue
                // bottom-right.
                JPanel panel = new JPanel(new GridLayout(2, 2));
                button = new JButton("Press");
                panel.add(button);
                for (Color color : new Color[]{Color.RED, Color.GREEN, Color.BLUE}) {
                    JPanel part = new JPanel();
                    part.setBackground(color);
                    panel.add(part);
                }
                frame = new JFrame("Mac test");
                frame.setContentPane(panel);
                frame.setBounds(100, 100, 600, 400);
                frame.setVisible(true);
            }
        });
        // Waiting for idle and then half a second lets the frame paint before tests sample it.
        robot.waitForIdle();
        Thread.sleep(500);
    }

    @AfterClass
    public static void hideFrame() {
        frame.dispose();
    }

    @After
    public void restoreProperties() {
        for (String key : new String[]{"os.name", "os.version", "os.arch", "standin.displays"}) {
            // Keys absent at first are cleared, since setProperty rejects a null value.
            if (saved.getProperty(key) == null) {
                System.clearProperty(key);
            } else {
                System.setProperty(key, saved.getProperty(key));
            }
        }
    }

    protected static void mac(String version, String arch) {
        System.setProperty("os.name", "Mac OS X");
        System.setProperty("os.version", version);
        System.setProperty("os.arch", arch);
    }

    protected static int rgb(int argb) {
        // Drops the alpha byte so colours compare against RED.
        return argb & 0xFFFFFF;
    }
}
