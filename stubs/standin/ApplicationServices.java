// Stands in for the macOS accessibility API (AXUIElement, AXValue) over this JVM's AWT component tree: the
// application is this process, its windows are the showing AWT windows and their children the components.
package standin;

import com.jniwrapper.AbstractFloat;
import com.jniwrapper.Parameter;
import com.jniwrapper.Pointer;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Window;
import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

public class ApplicationServices {
    private static final String SYSTEM = "AXSystemWide", APPLICATION = "AXApplication";
    private static final int ILLEGAL_ARGUMENT = -25201, INVALID_ELEMENT = -25202, ATTRIBUTE_UNSUPPORTED = -25205,
            ACTION_UNSUPPORTED = -25206, NO_VALUE = -25212;

    /** An AXValue: its type and the bytes of the C value. */
    static final class Value {
        long type;
        com.sun.jna.Memory bytes;
    }

    static int pid() {
        return Integer.parseInt(ManagementFactory.getRuntimeMXBean().getName().split("@")[0]);
    }

    private static Object element(Pointer.Void ref) {
        Object e = CoreFoundation.get(ref.getValue());
        return e == SYSTEM || e == APPLICATION || e instanceof Component ? e : null;
    }

    /** A CGPoint (type 1) or CGSize (type 2) of this platform's CGFloat, a double. */
    private static Value value(int type, double a, double b) {
        Value v = new Value();
        v.type = type;
        v.bytes = new com.sun.jna.Memory(16);
        v.bytes.setDouble(0, a);
        v.bytes.setDouble(8, b);
        return v;
    }

    private static List<Long> ids(List<?> objects) {
        List<Long> ids = new ArrayList<Long>();
        for (Object o : objects)
            ids.add(CoreFoundation.idOf(o));
        return ids;
    }

    /**
     * A far smaller attribute set than macOS gives (the system-wide element has no
     * AXFocusedUIElement, for one), so any other name is answered with ATTRIBUTE_UNSUPPORTED.
     */
    private static List<String> names(Object e) {
        return Arrays.asList(e == SYSTEM ? new String[]{"AXRole", "AXFocusedApplication"} : e == APPLICATION
                ? new String[]{"AXRole", "AXTitle", "AXChildren", "AXWindows"}
                : new String[]{"AXRole", "AXTitle", "AXPosition", "AXSize", "AXChildren", "AXParent"});
    }

    /** The attribute as a CF object (String, List of ids, Value) or a Long element id; an Integer is an error. */
    private static Object attribute(Object e, String name) {
        if (e == null)
            return INVALID_ELEMENT;
        if (!names(e).contains(name))
            return ATTRIBUTE_UNSUPPORTED;
        Component c = e instanceof Component ? (Component) e : null;
        // Every component that is neither a window nor a button reports AXGroup, where macOS would
        // give roles such as AXTextField or AXStaticText.
        if (name.equals("AXRole"))
            return c == null ? e : c instanceof Window ? "AXWindow" : c instanceof AbstractButton ? "AXButton" : "AXGroup";
        if (name.equals("AXFocusedApplication"))
            return CoreFoundation.idOf(APPLICATION);
        if (c == null && !name.equals("AXTitle")) {
            List<Window> windows = new ArrayList<Window>();
            for (Window w : Window.getWindows())
                if (w.isShowing())
                    windows.add(w);
            return ids(windows);
        }
        if (name.equals("AXTitle")) {
            String title = c == null ? "java" : c instanceof Frame ? ((Frame) c).getTitle()
                    : c instanceof AbstractButton ? ((AbstractButton) c).getText() : null;
            return title == null ? (Object) NO_VALUE : title;
        }
        if (name.equals("AXChildren"))
            return ids(c instanceof Container ? Arrays.asList(((Container) c).getComponents()) : Arrays.asList());
        if (name.equals("AXParent"))
            return c instanceof Window ? (Object) CoreFoundation.idOf(APPLICATION) : (Object) CoreFoundation.idOf(c.getParent());
        if (!c.isShowing())
            return NO_VALUE;
        Point p = c.getLocationOnScreen();
        return name.equals("AXPosition") ? value(1, p.x, p.y) : value(2, c.getWidth(), c.getHeight());
    }

    /** Writes the error of the answer into ret; true if there was one. */
    private static boolean failed(Parameter ret, Object answer) {
        int error = answer == null ? INVALID_ELEMENT : answer instanceof Integer ? (Integer) answer : 0;
        CoreFoundation.set(ret, error);
        return error != 0;
    }

    private static Object attribute(Pointer.Void element, Pointer.Void name) {
        return attribute(element(element), (String) CoreFoundation.get(name.getValue()));
    }

    /**
     * Always reports the API as enabled, unlike macOS, which answers whether accessibility access
     * is turned on.
     */
    public void AXAPIEnabled(Parameter ret) {
        CoreFoundation.set(ret, 1);
    }

    /**
     * Always reports the process as trusted, unlike macOS, which answers true only for a process
     * granted accessibility access.
     */
    public void AXIsProcessTrusted(Parameter ret) {
        CoreFoundation.set(ret, 1);
    }

    /** Takes a CFString path; anything else is an illegal argument. */
    public void AXMakeProcessTrusted(Parameter ret, Pointer.Void path) {
        CoreFoundation.set(ret, CoreFoundation.get(path.getValue()) instanceof String ? 0 : ILLEGAL_ARGUMENT);
    }

    public void AXUIElementCreateSystemWide(Pointer.Void ret) {
        ret.setValue(CoreFoundation.idOf(SYSTEM));
    }

    /** Another process gives an element that no call accepts. */
    public void AXUIElementCreateApplication(Pointer.Void ret, Parameter pid) {
        ret.setValue(CoreFoundation.num(pid) == pid() ? CoreFoundation.idOf(APPLICATION) : CoreFoundation.put("pid " + CoreFoundation.num(pid)));
    }

    /**
     * Only this JVM's showing windows are hit-tested, the first containing the point in
     * Window.getWindows() order, so a point over another application's window gives NO_VALUE,
     * unlike macOS, which returns that application's element.
     */
    public void AXUIElementCopyElementAtPosition(Parameter ret, Pointer.Void application, AbstractFloat x, AbstractFloat y, Pointer out) {
        if (failed(ret, element(application)))
            return;
        for (Window w : Window.getWindows())
            if (w.isShowing()) {
                Point p = new Point((int) x.getValue(), (int) y.getValue());
                SwingUtilities.convertPointFromScreen(p, w);
                if (w.contains(p)) {
                    Component c = SwingUtilities.getDeepestComponentAt(w, p.x, p.y);
                    CoreFoundation.target(out).setLong(0, CoreFoundation.idOf(c == null ? w : c));
                    return;
                }
            }
        CoreFoundation.set(ret, NO_VALUE);
    }

    public void AXUIElementCopyActionNames(Parameter ret, Pointer.Void element, Pointer out) {
        Object e = element(element);
        if (!failed(ret, e))
            CoreFoundation.target(out).setLong(0, CoreFoundation.put(ids(e instanceof Window ? Arrays.asList("AXRaise")
                    : e instanceof AbstractButton ? Arrays.asList("AXPress") : Arrays.asList())));
    }

    public void AXUIElementCopyAttributeNames(Parameter ret, Pointer.Void element, Pointer out) {
        Object e = element(element);
        if (!failed(ret, e))
            CoreFoundation.target(out).setLong(0, CoreFoundation.put(ids(names(e))));
    }

    public void AXUIElementCopyAttributeValue(Parameter ret, Pointer.Void element, Pointer.Void name, Pointer out) {
        Object v = attribute(element, name);
        if (!failed(ret, v))
            CoreFoundation.target(out).setLong(0, v instanceof Long ? (Long) v : CoreFoundation.put(v));
    }

    public void AXUIElementCopyAttributeValues(Parameter ret, Pointer.Void element, Pointer.Void name, Parameter index,
                                               Parameter max, Pointer out) {
        Object v = attribute(element, name);
        int from = (int) CoreFoundation.num(index), to = from + (int) CoreFoundation.num(max);
        if (!failed(ret, v instanceof List && from >= 0 && from <= to && to <= ((List<?>) v).size() ? v : ILLEGAL_ARGUMENT))
            CoreFoundation.target(out).setLong(0, CoreFoundation.put(new ArrayList<Object>(((List<?>) v).subList(from, to))));
    }

    public void AXUIElementGetAttributeValueCount(Parameter ret, Pointer.Void element, Pointer.Void name, Pointer out) {
        Object v = attribute(element, name);
        if (!failed(ret, v))
            CoreFoundation.target(out).setLong(0, v instanceof List ? ((List<?>) v).size() : 1);
    }

    /** Position and size of components can be set. */
    public void AXUIElementIsAttributeSettable(Parameter ret, Pointer.Void element, Pointer.Void name, Pointer out) {
        Object e = element(element);
        String n = (String) CoreFoundation.get(name.getValue());
        if (!failed(ret, e == null ? null : names(e).contains(n) ? (Object) 0 : (Object) ATTRIBUTE_UNSUPPORTED))
            CoreFoundation.target(out).setByte(0, (byte) (e instanceof Component && n.matches("AXPosition|AXSize") ? 1 : 0));
    }

    public void AXUIElementSetAttributeValue(Parameter ret, Pointer.Void element, Pointer.Void name, Pointer.Void value) {
        Object old = attribute(element, name), v = CoreFoundation.get(value.getValue());
        if (failed(ret, old instanceof Integer || old instanceof Value ? old : (Object) ATTRIBUTE_UNSUPPORTED))
            return;
        if (!(v instanceof Value) || ((Value) v).type != ((Value) old).type) {
            CoreFoundation.set(ret, ILLEGAL_ARGUMENT);
            return;
        }
        Component c = (Component) element(element);
        Point p = new Point((int) ((Value) v).bytes.getDouble(0), (int) ((Value) v).bytes.getDouble(8));
        if (((Value) v).type == 2)
            c.setSize(p.x, p.y);
        else {
            if (c.getParent() != null)
                SwingUtilities.convertPointFromScreen(p, c.getParent());
            c.setLocation(p);
        }
    }

    public void AXUIElementPerformAction(Parameter ret, Pointer.Void element, Pointer.Void action) {
        final Object e = element(element);
        String a = (String) CoreFoundation.get(action.getValue());
        if (failed(ret, e))
            return;
        if (a.equals("AXPress") && e instanceof AbstractButton)
            EventQueue.invokeLater(new Runnable() {
                public void run() {
                    ((AbstractButton) e).doClick();
                }
            });
        else if (a.equals("AXRaise") && e instanceof Window)
            ((Window) e).toFront();
        else
            CoreFoundation.set(ret, ACTION_UNSUPPORTED);
    }

    public void AXUIElementGetPid(Parameter ret, Pointer.Void element, Pointer out) {
        if (!failed(ret, element(element)))
            CoreFoundation.target(out).setInt(0, pid());
    }

    /** Copies the C value, as long as the caller's structure: CGPoint, CGSize, CGRect or CFRange. */
    public void AXValueCreate(Pointer.Void ret, Parameter type, Pointer data) {
        Value v = new Value();
        v.type = CoreFoundation.num(type);
        int size = data.getReferent().getLength();
        v.bytes = new com.sun.jna.Memory(size);
        v.bytes.write(0, CoreFoundation.target(data).getByteArray(0, size), 0, size);
        ret.setValue(v.type < 1 || v.type > 4 ? 0 : CoreFoundation.put(v));
    }

    public void AXValueGetValue(Parameter ret, Pointer.Void value, Parameter type, Pointer out) {
        Object v = CoreFoundation.get(value.getValue());
        boolean ok = v instanceof Value && ((Value) v).type == CoreFoundation.num(type);
        if (ok)
            CoreFoundation.target(out).write(0, ((Value) v).bytes.getByteArray(0, (int) ((Value) v).bytes.size()), 0, (int) ((Value) v).bytes.size());
        CoreFoundation.set(ret, ok ? 1 : 0);
    }
}
