// Stand-in for the Mac JDK's com.apple.eawt.CocoaComponent: an AWT component hosting a native view. Messages go to
// a daemon thread named "AWT-AppKit", playing the AppKit thread: message 1 names the owner, message 2 runs
// owner.callback(Runnable) there, as the helper library's message-loop view does on a Mac.
package com.apple.eawt;

import java.awt.Canvas;
import java.lang.reflect.Method;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public abstract class CocoaComponent extends Canvas {
    private static final ExecutorService APPKIT = Executors.newSingleThreadExecutor(new ThreadFactory() {
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "AWT-AppKit");
            thread.setDaemon(true);
            return thread;
        }
    });

    private volatile Object owner;

    public abstract int createNSView();

    public long createNSViewLong() {
        return createNSView();
    }

    /** Creates the view once the component is displayable (never from the constructor). */
    @Override
    public void addNotify() {
        super.addNotify();
        createNSViewLong();
    }

    public void sendMessage(int messageID, final Object message) {
        if (messageID == 1)
            owner = message;
        else if (messageID == 2 && owner != null) {
            final Object target = owner;
            APPKIT.execute(new Runnable() {
                public void run() {
                    try {
                        Method callback = findCallback(target.getClass());
                        callback.setAccessible(true);
                        callback.invoke(target, message);
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }
            });
        }
    }

    private static Method findCallback(Class<?> type) throws NoSuchMethodException {
        for (Class<?> c = type; c != null; c = c.getSuperclass())
            try {
                return c.getDeclaredMethod("callback", Runnable.class);
            } catch (NoSuchMethodException e) {
                // look in the superclass
            }
        throw new NoSuchMethodException(type.getName() + ".callback(Runnable)");
    }
}
