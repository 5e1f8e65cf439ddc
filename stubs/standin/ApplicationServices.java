// Stands in for the macOS accessibility API (AXUIElement, AXValue) over this JVM's AWT component tree: the
// application is this process, its windows are the showing AWT windows and their children the components.
package standin;

import com.jniwrapper.AbstractFloat;
import com.jniwrapper.Parameter;
import com.jniwrapper.Pointer;

import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.KeyboardFocusManager;
import java.awt.Label;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.lang.management.ManagementFactory;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

public class ApplicationServices {
    private static final String SYSTEM = "AXSystemWide", APPLICATION = "AXApplication";
    private static final int ILLEGAL_ARGUMENT = -25201, INVALID_ELEMENT = -25202, ATTRIBUTE_UNSUPPORTED = -25205,
            ACTION_UNSUPPORTED = -25206, NO_VALUE = -25212;

    /** An AXValue: its type and the bytes of the C value. */
    static final class Value {
        final long type;
        final byte[] bytes;

        Value(long type, byte[] bytes) {
            this.type = type;
            this.bytes = bytes;
        }
    }

    static int pid() {
        return Integer.parseInt(ManagementFactory.getRuntimeMXBean().getName().split("@")[0]);
    }

    private static Object element(Pointer.Void ref) {
        Object e = CoreFoundation.get(ref.getValue());
        return e == SYSTEM || e == APPLICATION || e instanceof Component ? e : null;
    }

    private static Value value(int type, double... v) {
        ByteBuffer b = ByteBuffer.allocate(8 * v.length).order(ByteOrder.nativeOrder());
        for (double d : v)
            b.putDouble(d);
        return new Value(type, b.array());
    }

    private static List<Long> ids(List<? extends Object> objects) {
        List<Long> ids = new ArrayList<Long>();
        for (Object o : objects)
            ids.add(CoreFoundation.idOf(o));
        return ids;
    }

    private static List<String> names(Object e) {
        if (e == SYSTEM)
            return Arrays.asList("AXRole", "AXFocusedApplication");
        if (e == APPLICATION)
            return Arrays.asList("AXRole", "AXTitle", "AXChildren", "AXWindows", "AXFocusedWindow");
        return Arrays.asList("AXRole", "AXTitle", "AXPosition", "AXSize", "AXChildren", "AXParent");
    }

    /** The attribute as a CF object (String, List of ids, Value) or a Long element id; Integer = AX error. */
    private static Object attribute(Object e, String name) {
        if (!names(e).contains(name))
            return ATTRIBUTE_UNSUPPORTED;
        List<Window> windows = new ArrayList<Window>();
        for (Window w : Window.getWindows())
            if (w.isShowing())
                windows.add(w);
        Component c = e instanceof Component ? (Component) e : null;
        if (name.equals("AXRole"))
            return c == null ? e : c instanceof Window ? "AXWindow" : c instanceof AbstractButton || c instanceof Button
                    ? "AXButton" : c instanceof JLabel || c instanceof Label ? "AXStaticText" : "AXGroup";
        if (name.equals("AXFocusedApplication"))
            return CoreFoundation.idOf(APPLICATION);
        if (name.equals("AXFocusedWindow")) {
            Window w = KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow();
            return w == null ? (Object) NO_VALUE : (Object) CoreFoundation.idOf(w);
        }
        if (name.equals("AXWindows") || c == null && name.equals("AXChildren"))
            return ids(windows);
        if (name.equals("AXTitle")) {
            String title = c == null ? "java" : c instanceof Frame ? ((Frame) c).getTitle() : c instanceof Dialog
                    ? ((Dialog) c).getTitle() : c instanceof AbstractButton ? ((AbstractButton) c).getText()
                    : c instanceof JLabel ? ((JLabel) c).getText() : c instanceof Button ? ((Button) c).getLabel() : null;
            return title == null ? (Object) NO_VALUE : title;
        }
        if (name.equals("AXChildren"))
            return ids(c instanceof Container ? Arrays.asList(((Container) c).getComponents()) : new ArrayList<Object>());
        if (name.equals("AXParent"))
            return c instanceof Window ? (Object) CoreFoundation.idOf(APPLICATION)
                    : c.getParent() == null ? (Object) NO_VALUE : (Object) CoreFoundation.idOf(c.getParent());
        if (!c.isShowing())
            return NO_VALUE;
        Point p = c.getLocationOnScreen();
        return name.equals("AXPosition") ? value(1, p.x, p.y) : value(2, c.getWidth(), c.getHeight());
    }

    /** Writes the error into ret when the element is invalid or the answer is an error; true if it did. */
    private static boolean failed(Parameter ret, Object answer) {
        CoreFoundation.set(ret, answer == null ? INVALID_ELEMENT : answer instanceof Integer ? (Integer) answer : 0);
        return answer == null || answer instanceof Integer;
    }

    public void AXAPIEnabled(Parameter ret) {
        CoreFoundation.set(ret, 1);
    }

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

    public void AXUIElementCopyElementAtPosition(Parameter ret, Pointer.Void application, AbstractFloat x, AbstractFloat y, Pointer out) {
        if (failed(ret, element(application)))
            return;
        Point p = new Point((int) x.getValue(), (int) y.getValue());
        for (Window w : Window.getWindows())
            if (w.isShowing() && new Rectangle(w.getLocationOnScreen(), w.getSize()).contains(p)) {
                Point origin = w.getLocationOnScreen();
                Component c = SwingUtilities.getDeepestComponentAt(w, p.x - origin.x, p.y - origin.y);
                CoreFoundation.target(out).setLong(0, CoreFoundation.idOf(c == null ? w : c));
                return;
            }
        CoreFoundation.set(ret, NO_VALUE);
    }

    public void AXUIElementCopyActionNames(Parameter ret, Pointer.Void element, Pointer out) {
        Object e = element(element);
        if (!failed(ret, e))
            CoreFoundation.target(out).setLong(0, CoreFoundation.put(ids(e instanceof Window ? Arrays.asList("AXRaise")
                    : e instanceof AbstractButton || e instanceof Button ? Arrays.asList("AXPress") : new ArrayList<String>())));
    }

    public void AXUIElementCopyAttributeNames(Parameter ret, Pointer.Void element, Pointer out) {
        Object e = element(element);
        if (!failed(ret, e))
            CoreFoundation.target(out).setLong(0, CoreFoundation.put(ids(names(e))));
    }

    public void AXUIElementCopyAttributeValue(Parameter ret, Pointer.Void element, Pointer.Void name, Pointer out) {
        Object e = element(element), v = e == null ? null : attribute(e, (String) CoreFoundation.get(name.getValue()));
        if (!failed(ret, v))
            CoreFoundation.target(out).setLong(0, v instanceof Long ? (Long) v : CoreFoundation.put(v));
    }

    public void AXUIElementCopyAttributeValues(Parameter ret, Pointer.Void element, Pointer.Void name, Parameter index,
                                               Parameter max, Pointer out) {
        Object e = element(element), v = e == null ? null : attribute(e, (String) CoreFoundation.get(name.getValue()));
        if (failed(ret, v))
            return;
        int from = (int) CoreFoundation.num(index), to = from + (int) CoreFoundation.num(max);
        if (!(v instanceof List) || from < 0 || from > to || to > ((List<?>) v).size()) {
            CoreFoundation.set(ret, ILLEGAL_ARGUMENT);
            return;
        }
        CoreFoundation.target(out).setLong(0, CoreFoundation.put(new ArrayList<Object>(((List<?>) v).subList(from, to))));
    }

    public void AXUIElementGetAttributeValueCount(Parameter ret, Pointer.Void element, Pointer.Void name, Pointer out) {
        Object e = element(element), v = e == null ? null : attribute(e, (String) CoreFoundation.get(name.getValue()));
        if (!failed(ret, v))
            CoreFoundation.target(out).setLong(0, v instanceof List ? ((List<?>) v).size() : 1);
    }

    /** Position and size of components can be set. */
    public void AXUIElementIsAttributeSettable(Parameter ret, Pointer.Void element, Pointer.Void name, Pointer out) {
        Object e = element(element);
        String n = (String) CoreFoundation.get(name.getValue());
        if (!failed(ret, e == null ? null : names(e).contains(n) ? (Object) 0 : (Object) ATTRIBUTE_UNSUPPORTED))
            CoreFoundation.target(out).setByte(0, (byte) (e instanceof Component && (n.equals("AXPosition") || n.equals("AXSize")) ? 1 : 0));
    }

    public void AXUIElementSetAttributeValue(Parameter ret, Pointer.Void element, Pointer.Void name, Pointer.Void value) {
        Object e = element(element), v = CoreFoundation.get(value.getValue());
        String n = (String) CoreFoundation.get(name.getValue());
        if (failed(ret, e))
            return;
        long type = n.equals("AXPosition") ? 1 : n.equals("AXSize") ? 2 : 0;
        if (!(e instanceof Component) || type == 0) {
            CoreFoundation.set(ret, ATTRIBUTE_UNSUPPORTED);
        } else if (!(v instanceof Value) || ((Value) v).type != type) {
            CoreFoundation.set(ret, ILLEGAL_ARGUMENT);
        } else {
            ByteBuffer b = ByteBuffer.wrap(((Value) v).bytes).order(ByteOrder.nativeOrder());
            int a = (int) b.getDouble(), c = (int) b.getDouble();
            Component component = (Component) e;
            if (type == 2)
                component.setSize(a, c);
            else if (component.getParent() == null)
                component.setLocation(a, c);
            else {
                Point origin = component.getParent().getLocationOnScreen();
                component.setLocation(a - origin.x, c - origin.y);
            }
        }
    }

    public void AXUIElementPerformAction(Parameter ret, Pointer.Void element, Pointer.Void action) {
        final Object e = element(element);
        String a = (String) CoreFoundation.get(action.getValue());
        if (failed(ret, e))
            return;
        if (a.equals("AXPress") && (e instanceof AbstractButton || e instanceof Button)) {
            EventQueue.invokeLater(new Runnable() {
                public void run() {
                    if (e instanceof AbstractButton)
                        ((AbstractButton) e).doClick();
                    else
                        ((Button) e).dispatchEvent(new java.awt.event.ActionEvent(e, java.awt.event.ActionEvent.ACTION_PERFORMED, ""));
                }
            });
        } else if (a.equals("AXRaise") && e instanceof Window)
            ((Window) e).toFront();
        else
            CoreFoundation.set(ret, ACTION_UNSUPPORTED);
    }

    public void AXUIElementGetPid(Parameter ret, Pointer.Void element, Pointer out) {
        if (!failed(ret, element(element)))
            CoreFoundation.target(out).setInt(0, pid());
    }

    /** Copies the C value: CGPoint and CGSize (2 CGFloats), CGRect (4), CFRange (2 CFIndex), AXError (4 bytes). */
    public void AXValueCreate(Pointer.Void ret, Parameter type, Pointer data) {
        long t = CoreFoundation.num(type);
        int size = t == 1 || t == 2 || t == 4 ? 16 : t == 3 ? 32 : t == 5 ? 4 : 0;
        if (data.getReferent() != null && t != 4 && t != 5)
            size = data.getReferent().getLength();
        ret.setValue(size == 0 ? 0 : CoreFoundation.put(new Value(t, CoreFoundation.target(data).getByteArray(0, size))));
    }

    public void AXValueGetValue(Parameter ret, Pointer.Void value, Parameter type, Pointer out) {
        Object v = CoreFoundation.get(value.getValue());
        boolean ok = v instanceof Value && ((Value) v).type == CoreFoundation.num(type);
        if (ok)
            CoreFoundation.target(out).write(0, ((Value) v).bytes, 0, ((Value) v).bytes.length);
        CoreFoundation.set(ret, ok ? 1 : 0);
    }
}
