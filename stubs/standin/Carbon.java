// Stands in for the Carbon event calls of macOS. Events are table entries, made by CreateEvent or built from
// this JVM's AWT key events; those go to the handlers installed on the application target (they are this
// application's own events, which the monitor target does not see), on a thread named AWT-AppKit.
package standin;

import com.jniwrapper.AbstractFloat;
import com.jniwrapper.Callback;
import com.jniwrapper.Parameter;
import com.jniwrapper.Pointer;

import java.awt.AWTEvent;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class Carbon {
    /** Mac key codes: the index of the AWT VK code (letters, digits and keys whose VK code is a char). */
    private static final String KEYS = "ASDFHGZXCV\0BQWERYT123465=97-80]OU[IP\nLJ\0K;\\,/NM.\t \0\b\0\u001b";

    static final class Event {
        long eventClass, kind;
        final Map<Long, byte[]> parameters = new HashMap<Long, byte[]>();

        void put(String name, int size, long value) {
            com.sun.jna.Memory m = new com.sun.jna.Memory(size);
            if (size == 2)
                m.setShort(0, (short) value);
            else
                m.setInt(0, (int) value);
            parameters.put(code(name), m.getByteArray(0, size));
        }
    }

    private final List<Callback> handlers = new CopyOnWriteArrayList<Callback>();
    private final ExecutorService appKit = Executors.newSingleThreadExecutor(new ThreadFactory() {
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "AWT-AppKit");
            thread.setDaemon(true);
            return thread;
        }
    });

    static long code(String fourChars) {
        long code = 0;
        for (int i = 0; i < 4; i++)
            code = code << 8 | fourChars.charAt(i);
        return code;
    }

    public void CreateEvent(Parameter ret, Pointer allocator, Parameter eventClass, Parameter kind, AbstractFloat when,
                            Parameter attributes, Pointer out) {
        Event event = new Event();
        event.eventClass = CoreFoundation.num(eventClass) & 0xFFFFFFFFL;
        event.kind = CoreFoundation.num(kind);
        CoreFoundation.target(out).setLong(0, CoreFoundation.put(event));
    }

    public void SetEventParameter(Parameter ret, Pointer.Void event, Parameter name, Parameter type, Parameter size, Pointer data) {
        byte[] bytes = CoreFoundation.target(data).getByteArray(0, (int) CoreFoundation.num(size));
        ((Event) CoreFoundation.get(event.getValue())).parameters.put(CoreFoundation.num(name) & 0xFFFFFFFFL, bytes);
    }

    public void GetEventKind(Parameter ret, Pointer.Void event) {
        CoreFoundation.set(ret, ((Event) CoreFoundation.get(event.getValue())).kind);
    }

    /** Writes at most the buffer size of the stored bytes; -9870 (eventParameterNotFoundErr) if absent. */
    public void GetEventParameter(Parameter ret, Pointer.Void event, Parameter name, Parameter type, Pointer actualType,
                                  Parameter size, Pointer actualSize, Pointer data) {
        byte[] bytes = ((Event) CoreFoundation.get(event.getValue())).parameters.get(CoreFoundation.num(name) & 0xFFFFFFFFL);
        if (bytes != null)
            CoreFoundation.target(data).write(0, bytes, 0, (int) Math.min(bytes.length, CoreFoundation.num(size)));
        CoreFoundation.set(ret, bytes == null ? -9870 : 0);
    }

    public void GetEventMonitorTarget(Pointer.Void ret) {
        ret.setValue(CoreFoundation.idOf("monitor target"));
    }

    public void GetApplicationEventTarget(Pointer.Void ret) {
        ret.setValue(CoreFoundation.idOf("application target"));
    }

    /** The project installs key handlers only: the type list is not read, no handler reference written. */
    public synchronized void InstallEventHandler(Parameter ret, Pointer.Void target, Callback callback, Parameter count,
                                                 Pointer types, Pointer userData, Pointer out) {
        if (!"application target".equals(CoreFoundation.get(target.getValue())))
            return;
        if (handlers.isEmpty())
            Toolkit.getDefaultToolkit().addAWTEventListener(new AWTEventListener() {
                public void eventDispatched(AWTEvent e) {
                    post((KeyEvent) e);
                }
            }, AWTEvent.KEY_EVENT_MASK);
        handlers.add(callback);
    }

    /** Key down 1, key up 3, modifier keys as modifiers changed 4 with the flags after the change. */
    private void post(KeyEvent key) {
        int code = key.getKeyCode(), mods = key.getModifiersEx();
        if (key.getID() == KeyEvent.KEY_TYPED)
            return;
        final Event event = new Event();
        event.eventClass = code("keyb");
        event.kind = code == KeyEvent.VK_SHIFT || code == KeyEvent.VK_CONTROL || code == KeyEvent.VK_ALT
                || code == KeyEvent.VK_META ? 4 : key.getID() == KeyEvent.KEY_PRESSED ? 1 : 3;
        int index = code == 0 ? -1 : KEYS.indexOf((char) code);
        event.put("kcod", 4, index < 0 ? 127 : index);
        event.put("kmod", 4, ((mods & InputEvent.META_DOWN_MASK) != 0 ? 256 : 0) | ((mods & InputEvent.SHIFT_DOWN_MASK) != 0 ? 512 : 0)
                | ((mods & InputEvent.ALT_DOWN_MASK) != 0 ? 2048 : 0) | ((mods & InputEvent.CTRL_DOWN_MASK) != 0 ? 4096 : 0));
        if (key.getKeyChar() != KeyEvent.CHAR_UNDEFINED)
            event.put("kuni", 2, key.getKeyChar());
        appKit.execute(new Runnable() {
            public void run() {
                long id = CoreFoundation.put(event);
                for (Callback handler : handlers) {
                    CoreFoundation.set(handler.getArguments()[1], id);
                    handler.callback();
                }
                CoreFoundation.release(id);
            }
        });
    }
}
