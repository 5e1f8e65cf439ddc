// Stands in for the Carbon event calls of macOS: events are table entries made by CreateEvent or built from
// this JVM's AWT key and mouse events, which go to the installed handlers on a thread named AWT-AppKit.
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
import java.awt.event.MouseEvent;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class Carbon {
    private static final long KEYBOARD = 0x6B657962L, MOUSE = 0x6D6F7573L;
    /** Mac key codes by index of the AWT VK code (for letters, digits and a few keys equal to a char). */
    private static final String KEYS = "ASDFHGZXCV\0BQWERYT123465=97-80]OU[IP\nLJ\0K;\\,/NM.\t \0\b\0\u001b";

    static final class Event {
        long eventClass, kind;
        final Map<Long, byte[]> parameters = new HashMap<Long, byte[]>();
    }

    static final class Handler {
        Callback callback;
        long[] types;
    }

    private final List<Handler> handlers = new CopyOnWriteArrayList<Handler>();
    private final ExecutorService appKit = Executors.newSingleThreadExecutor(new ThreadFactory() {
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "AWT-AppKit");
            thread.setDaemon(true);
            return thread;
        }
    });
    private boolean listening;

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

    public void ReleaseEvent(Parameter ret, Pointer.Void event) {
        CoreFoundation.release(event.getValue());
    }

    public void GetEventKind(Parameter ret, Pointer.Void event) {
        CoreFoundation.set(ret, ((Event) CoreFoundation.get(event.getValue())).kind);
    }

    /** Writes at most the buffer size of the stored bytes; -9870 (eventParameterNotFoundErr) if absent. */
    public void GetEventParameter(Parameter ret, Pointer.Void event, Parameter name, Parameter type, Pointer actualType,
                                  Parameter size, Pointer actualSize, Pointer data) {
        byte[] bytes = ((Event) CoreFoundation.get(event.getValue())).parameters.get(CoreFoundation.num(name) & 0xFFFFFFFFL);
        if (bytes == null) {
            CoreFoundation.set(ret, -9870);
            return;
        }
        CoreFoundation.target(data).write(0, bytes, 0, (int) Math.min(bytes.length, CoreFoundation.num(size)));
        if (actualType != null && !actualType.isNull())
            CoreFoundation.target(actualType).setInt(0, (int) CoreFoundation.num(type));
        if (actualSize != null && !actualSize.isNull())
            CoreFoundation.target(actualSize).setLong(0, bytes.length);
        CoreFoundation.set(ret, 0);
    }

    public void GetEventMonitorTarget(Pointer.Void ret) {
        ret.setValue(CoreFoundation.idOf("event monitor target"));
    }

    public void GetApplicationEventTarget(Pointer.Void ret) {
        ret.setValue(CoreFoundation.idOf("application event target"));
    }

    public synchronized void InstallEventHandler(Parameter ret, Pointer.Void target, Callback callback, Parameter count,
                                                 Pointer types, Pointer userData, Pointer out) {
        Handler handler = new Handler();
        handler.callback = callback;
        handler.types = new long[2 * (int) CoreFoundation.num(count)];
        for (int i = 0; i < handler.types.length; i++)
            handler.types[i] = CoreFoundation.target(types).getInt(4L * i) & 0xFFFFFFFFL;
        handlers.add(handler);
        if (out != null && !out.isNull())
            CoreFoundation.target(out).setLong(0, CoreFoundation.put(handler));
        if (!listening) {
            listening = true;
            Toolkit.getDefaultToolkit().addAWTEventListener(new AWTEventListener() {
                public void eventDispatched(AWTEvent e) {
                    post(e);
                }
            }, AWTEvent.KEY_EVENT_MASK | AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK | AWTEvent.MOUSE_WHEEL_EVENT_MASK);
        }
        CoreFoundation.set(ret, 0);
    }

    public void RemoveEventHandler(Parameter ret, Pointer.Void handler) {
        handlers.remove(CoreFoundation.get(handler.getValue()));
        CoreFoundation.release(handler.getValue());
    }

    private static byte[] bytes(int size, long value) {
        ByteBuffer b = ByteBuffer.allocate(size).order(ByteOrder.nativeOrder());
        if (size == 2)
            b.putShort((short) value);
        else
            b.putInt((int) value);
        return b.array();
    }

    /** Builds the Carbon event of an AWT key or mouse event and runs the handlers asking for it. */
    private void post(AWTEvent awt) {
        final Event event = new Event();
        if (awt instanceof KeyEvent) {
            KeyEvent key = (KeyEvent) awt;
            int code = key.getKeyCode(), mods = key.getModifiersEx();
            boolean modifier = code == KeyEvent.VK_SHIFT || code == KeyEvent.VK_CONTROL || code == KeyEvent.VK_ALT || code == KeyEvent.VK_META;
            event.eventClass = KEYBOARD;
            event.kind = key.getID() == KeyEvent.KEY_TYPED ? 0 : modifier ? 4 : key.getID() == KeyEvent.KEY_PRESSED ? 1 : 3;
            int index = code == 0 ? -1 : KEYS.indexOf((char) code);
            event.parameters.put(0x6B636F64L, bytes(4, index < 0 ? 127 : index));
            event.parameters.put(0x6B6D6F64L, bytes(4, ((mods & InputEvent.META_DOWN_MASK) != 0 ? 256 : 0)
                    | ((mods & InputEvent.SHIFT_DOWN_MASK) != 0 ? 512 : 0) | ((mods & InputEvent.ALT_DOWN_MASK) != 0 ? 2048 : 0)
                    | ((mods & InputEvent.CTRL_DOWN_MASK) != 0 ? 4096 : 0)));
            if (key.getKeyChar() != KeyEvent.CHAR_UNDEFINED)
                event.parameters.put(0x6B756E69L, bytes(2, key.getKeyChar()));
        } else if (awt instanceof MouseEvent) {
            MouseEvent mouse = (MouseEvent) awt;
            int[] kinds = {MouseEvent.MOUSE_PRESSED, 1, MouseEvent.MOUSE_RELEASED, 2, MouseEvent.MOUSE_MOVED, 5,
                    MouseEvent.MOUSE_DRAGGED, 6, MouseEvent.MOUSE_WHEEL, 10};
            for (int i = 0; i < kinds.length; i += 2)
                if (kinds[i] == mouse.getID())
                    event.kind = kinds[i + 1];
            event.eventClass = MOUSE;
            event.parameters.put(0x6D6C6F63L, ByteBuffer.allocate(4).order(ByteOrder.nativeOrder())
                    .putShort((short) mouse.getYOnScreen()).putShort((short) mouse.getXOnScreen()).array());
            // Carbon numbers the secondary (right) button 2 and the middle one 3.
            int button = mouse.getButton();
            event.parameters.put(0x6D62746EL, bytes(2, button == 2 ? 3 : button == 3 ? 2 : button));
            event.parameters.put(0x63636E74L, bytes(4, mouse.getClickCount()));
        } else
            return;
        appKit.execute(new Runnable() {
            public void run() {
                long id = CoreFoundation.put(event);
                for (Handler handler : handlers)
                    for (int i = 0; i < handler.types.length; i += 2)
                        if (handler.types[i] == event.eventClass && handler.types[i + 1] == event.kind) {
                            CoreFoundation.set(handler.callback.getArguments()[1], id);
                            handler.callback.callback();
                            break;
                        }
                CoreFoundation.release(id);
            }
        });
    }
}
