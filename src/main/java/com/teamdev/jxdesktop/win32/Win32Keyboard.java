package com.teamdev.jxdesktop.win32;

import com.jniwrapper.Callback;
import com.jniwrapper.Int;
import com.jniwrapper.Library;
import com.jniwrapper.Parameter;
import com.jniwrapper.Pointer;
import com.jniwrapper.PrimitiveArray;
import com.jniwrapper.UInt;
import com.jniwrapper.UInt32;
import com.jniwrapper.UInt8;
import com.teamdev.jxdesktop.Keyboard;
import com.teamdev.jxdesktop.win32.ui.User32;

import java.awt.event.KeyEvent;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.swing.JPanel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * System-wide key events from a low-level keyboard hook. The hook runs on its own daemon thread with
 * a message loop; listeners are called on another daemon thread, so a slow listener never holds up
 * the hook.
 */
public class Win32Keyboard extends Keyboard {

    private static final Logger logger = LoggerFactory.getLogger(Win32Keyboard.class);

    private static final int WH_KEYBOARD_LL = 13;

    private final JPanel source = new JPanel();
    private final Handle hook = new Handle();
    private final ExecutorService dispatcher = Executors.newSingleThreadExecutor(new ThreadFactory() {
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "Keyboard events");
            thread.setDaemon(true);
            return thread;
        }
    });

    public Win32Keyboard() {
        Thread thread = new Thread(new Runnable() {
            public void run() {
                loop();
            }
        }, "Keyboard hook");
        thread.setDaemon(true);
        thread.start();
    }

    private void loop() {
        Handle module = new Handle();
        new Library("kernel32").getFunction("GetModuleHandleW").invoke(module, (Parameter) null);
        HookProc proc = new HookProc();
        long error = User32.getInstance().getFunction("SetWindowsHookExW").invoke(hook, new Int(WH_KEYBOARD_LL), proc,
                module, new UInt32(0));
        if (hook.isNull()) {
            logger.error("Failed to install the keyboard hook", new Win32Exception(error));
            return;
        }
        PrimitiveArray message = new PrimitiveArray(UInt8.class, 48);
        Int result = new Int();
        do {
            User32.getInstance().getFunction("GetMessageW").invoke(result, new Pointer(message), null, new UInt(0), new UInt(0));
        } while (result.getValue() != 0 && result.getValue() != -1);
        User32.getInstance().getFunction("UnhookWindowsHookEx").invoke(new Int(), hook);
    }

    /**
     * Maps a virtual-key code to its AWT key code; left and right Shift, Ctrl and Alt fold into one.
     */
    static int toKeyCode(int vk) {
        switch (vk) {
            case 0x10: case 0xA0: case 0xA1: return KeyEvent.VK_SHIFT;
            case 0x11: case 0xA2: case 0xA3: return KeyEvent.VK_CONTROL;
            case 0x12: case 0xA4: case 0xA5: return KeyEvent.VK_ALT;
            case 0x0D: return KeyEvent.VK_ENTER;
            case 0x2D: return KeyEvent.VK_INSERT;
            case 0x2E: return KeyEvent.VK_DELETE;
            case 0x08: case 0x09: case 0x1B: return vk;
            default:
                boolean same = vk >= 0x20 && vk <= 0x28 || vk >= '0' && vk <= '9' || vk >= 'A' && vk <= 'Z'
                        || vk >= 0x70 && vk <= 0x7B;
                return same ? vk : KeyEvent.VK_UNDEFINED;
        }
    }

    /**
     * LowLevelKeyboardProc: reads the vkCode of the KBDLLHOOKSTRUCT and passes the call on.
     */
    private final class HookProc extends Callback {
        private final Int code = new Int();
        private final Pointer.Void wParam = new Pointer.Void();
        private final Pointer.Void lParam = new Pointer.Void();
        private final Pointer.Void result = new Pointer.Void();

        HookProc() {
            init(new Parameter[]{code, wParam, lParam}, result);
        }

        public void callback() {
            if (code.getValue() == 0) {
                UInt32 vk = new UInt32();
                lParam.castTo(new Pointer(vk));
                long message = wParam.getValue();
                // WM_KEYDOWN, WM_SYSKEYDOWN
                int id = message == 0x100 || message == 0x104 ? KeyEvent.KEY_PRESSED : KeyEvent.KEY_RELEASED;
                final KeyEvent event = new KeyEvent(source, id, System.currentTimeMillis(), 0,
                        toKeyCode((int) vk.getValue()), KeyEvent.CHAR_UNDEFINED);
                dispatcher.execute(new Runnable() {
                    public void run() {
                        fireKeyEvent(event);
                    }
                });
            }
            User32.getInstance().getFunction("CallNextHookEx").invoke(result, hook, code, wParam, lParam);
        }
    }
}
