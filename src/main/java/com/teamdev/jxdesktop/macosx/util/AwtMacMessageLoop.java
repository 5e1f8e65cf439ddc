/*
 * Runs Java tasks on the AppKit thread through a zero-size Cocoa view placed in an undecorated,
 * non-focusable frame. The constructor shows the frame and then adds the view. The view's native
 * handle comes from the jniwrap library, and tasks reach the native side as PERFORM_CALLBACK
 * messages. invokeLater, invokeAndWait and isEventDispatchThread first check that the view is
 * displayable, so after dispose they throw IllegalStateException.
 */
package com.teamdev.jxdesktop.macosx.util;

import com.apple.eawt.CocoaComponent;
import com.jniwrapper.Function;
import com.jniwrapper.Library;
import com.jniwrapper.Pointer;
import com.teamdev.jxcapture.NSViewWrapper;

import java.awt.Dimension;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

public class AwtMacMessageLoop {
    private final JFrame frame = new JFrame();
    private final MessageLoopView view;

    public AwtMacMessageLoop() {
        frame.setFocusable(false);

        view = new MessageLoopView();
        frame.setUndecorated(true);
        frame.setVisible(true);
        // The frame is shown before the view is added, so adding the view to an already
        // displayable frame creates its peer and runs its addNotify at once.
        frame.getContentPane().add(view);
    }

    public void invokeLater(final Runnable runnable) {
        if (view.isDisplayable())
            view.invokeInAppKitThreadLater(runnable);
        else
            throw new IllegalStateException("Message loop is already disposed");
    }

    public void invokeAndWait(final Runnable runnable) {
        if (view.isDisplayable()) {
            try {
                view.invokeInAppKitThreadAndWait(runnable);
            } catch (InterruptedException e) {
                // An interrupt during the wait is rethrown wrapped in an unchecked
                // RuntimeException, so callers handle no checked exception.
                throw new RuntimeException(e);
            }
        } else
            throw new IllegalStateException("Message loop is already disposed");
    }

    public boolean isEventDispatchThread() {
        if (view.isDisplayable())
            return view.isEventDispatchThread();
        else
            throw new IllegalStateException("Message loop is already disposed");
    }

    /**
     * Only a displayable frame is disposed, so a second call does nothing.
     */
    public void dispose() {
        if (frame.isDisplayable())
            frame.dispose();
    }

    public boolean isDisposed() {
        return !frame.isDisplayable();
    }

    /**
     * The wrapped handle holds a value only after the native view has been created through
     * createNSView or createNSViewLong.
     */
    public NSViewWrapper getNSView() {
        return new NSViewWrapper(view.getViewHandle());
    }

    /**
     * Component whose native side is the NSView that createMessageLoopView makes; sendMessage
     * passes an int code and an object to that view.
     */
    protected static class MessageLoopView extends CocoaComponent {

        /**
         * SET_OWNER carries this component and PERFORM_CALLBACK carries the task to run.
         */
        public static final int SET_OWNER = 1;
        public static final int PERFORM_CALLBACK = SET_OWNER + 1;

        private final Function function;
        private final Pointer.Void handle = new Pointer.Void();

        private MessageLoopView() {
            function = new Library("jniwrap").getFunction("createMessageLoopView");
        }

        public int createNSView() {
            // The cast keeps only the low 32 bits of the handle; createNSViewLong returns the
            // whole value.
            return (int) fetchViewHandle();
        }

        public long createNSViewLong() {
            return fetchViewHandle();
        }

        /**
         * Runs the task on the calling thread and ignores null.
         */
        protected void callback(final Runnable runnable) {
            if (runnable != null) {
                runnable.run();
            }
        }

        private long fetchViewHandle() {
            // The native call writes the new view pointer into handle, which getViewHandle and the
            // null check in invokeInAppKitThreadLater read later.
            function.invoke(handle);
            return handle.getValue();
        }

        @Override
        public void addNotify() {
            super.addNotify();
            // Sent after super.addNotify, because that call creates the peer the message goes to.
            sendMessage(SET_OWNER, this);
        }

        public Pointer.Void getViewHandle() {
            return handle;
        }

        public void invokeInAppKitThreadLater(final Runnable runnable) {
            // Posting needs both a window ancestor and a created native view; otherwise it throws
            // before anything is sent.
            boolean parentAvailable = SwingUtilities.getWindowAncestor(this) != null;
            if (parentAvailable && !handle.isNull())
                sendMessage(PERFORM_CALLBACK, runnable);
            else
                throw new IllegalStateException("CocoaComponent should be added to window hierarchy to send events.");
        }

        public void invokeInAppKitThreadAndWait(final Runnable runnable) throws InterruptedException {
            // On the AppKit thread the task runs inline, because posting it and then waiting would
            // block the very thread that has to run it.
            if (isEventDispatchThread()) {
                runnable.run();
                return;
            }

            final boolean[] done = new boolean[]{false};
            final RuntimeException[] failure = new RuntimeException[1];
            final Object lock = new Object();
            // The caller holds lock while posting, so the task cannot take the lock and notify
            // until the caller is inside wait, which releases it.
            synchronized (lock) {
                invokeInAppKitThreadLater(new Runnable() {
                    public final void run() {
                        synchronized (lock) {
                            try {
                                runnable.run();
                            } catch (RuntimeException e) {
                                // Only a RuntimeException is captured, but the finally block still
                                // marks the task done, so an Error thrown by the task does not
                                // leave the caller waiting.
                                failure[0] = e;
                            } finally {
                                done[0] = true;
                                lock.notify();
                            }
                        }
                    }
                });
                // The 100 ms timeout and the check of done end the wait even if a notify is missed
                // or a wakeup is spurious.
                while (!done[0])
                    lock.wait(100);
            }
            // A failure on the AppKit thread is rethrown to the waiting caller.
            if (failure[0] != null)
                throw failure[0];
        }

        @Override
        public Dimension getMaximumSize() {
            // Zero maximum, minimum and preferred sizes keep the view from taking space in the
            // frame's layout.
            return new Dimension(0, 0);
        }

        @Override
        public Dimension getMinimumSize() {
            return new Dimension(0, 0);
        }

        @Override
        public Dimension getPreferredSize() {
            return new Dimension(0, 0);
        }

        public boolean isEventDispatchThread() {
            // The AppKit thread is recognised only by its name, AWT-AppKit.
            return Thread.currentThread().getName().equals("AWT-AppKit");
        }
    }
}
