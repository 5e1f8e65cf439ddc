// Stands in for the Objective-C runtime (objc_getClass, sel_registerName, objc_msgSend) with the AppKit
// messages the project sends: NSOpenGLPixelFormat and NSOpenGLContext (a full-screen context on one display),
// NSCursor and NSImage (the placeholder cursor). Classes, selectors and objects are CoreFoundation table
// entries; unknown messages are logged and answer 0.
package standin;

import com.jniwrapper.AnsiString;
import com.jniwrapper.Parameter;
import com.jniwrapper.Pointer;

import java.awt.Rectangle;

public class ObjC {
    /** An instance: its class name and, for pixel formats and contexts, the display index (-1 none). */
    static final class Instance {
        final String type;
        int display = -1;
        boolean attached;

        Instance(String type) {
            this.type = type;
        }
    }

    private static Instance current;

    /** The display of the current context while it is full-screen, else null. */
    static synchronized Rectangle currentDisplay() {
        return current != null && current.attached ? CoreGraphics.displays().get(current.display) : null;
    }

    public void objc_getClass(Pointer.Void ret, AnsiString name) {
        ret.setValue(CoreFoundation.idOf(("class " + name.getValue()).intern()));
    }

    public void sel_registerName(Pointer.Void ret, AnsiString name) {
        ret.setValue(CoreFoundation.idOf(("sel " + name.getValue()).intern()));
    }

    public void objc_msgSend(Parameter ret, Pointer.Void self, Pointer.Void sel) {
        send(ret, self, sel);
    }

    public void objc_msgSend(Parameter ret, Pointer.Void self, Pointer.Void sel, Parameter a) {
        send(ret, self, sel, a);
    }

    public void objc_msgSend(Parameter ret, Pointer.Void self, Pointer.Void sel, Parameter a, Parameter b) {
        send(ret, self, sel, a, b);
    }

    public void objc_msgSend(Parameter ret, Pointer.Void self, Pointer.Void sel, Parameter a, Parameter b, Parameter c) {
        send(ret, self, sel, a, b, c);
    }

    private static synchronized void send(Parameter ret, Pointer.Void self, Pointer.Void sel, Parameter... args) {
        Object receiver = CoreFoundation.get(self.getValue());
        String selector = ((String) CoreFoundation.get(sel.getValue())).substring(4);
        String type = receiver instanceof Instance ? ((Instance) receiver).type : String.valueOf(receiver);
        Instance object = receiver instanceof Instance ? (Instance) receiver : null;
        long result = 0;
        if (type.startsWith("class ") && selector.equals("alloc"))
            result = CoreFoundation.put(new Instance(type.substring(6)));
        else if (type.equals("NSOpenGLPixelFormat") && selector.equals("initWithAttributes:")) {
            // A zero-terminated list of 4-byte attributes: 54 full screen, 84 followed by a display mask.
            com.sun.jna.Pointer list = CoreFoundation.target((Pointer) args[0]);
            boolean fullScreen = false;
            for (int i = 0; list.getInt(4L * i) != 0; i++) {
                int attribute = list.getInt(4L * i);
                fullScreen |= attribute == 54;
                if (attribute == 84)
                    object.display = Integer.numberOfTrailingZeros(list.getInt(4L * ++i));
            }
            result = fullScreen && object.display >= 0 ? self.getValue() : 0;
        } else if (type.equals("NSOpenGLContext") && selector.equals("initWithFormat:shareContext:")) {
            Instance format = (Instance) CoreFoundation.get(((Pointer.Void) args[0]).getValue());
            object.display = format == null ? -1 : format.display;
            result = format == null ? 0 : self.getValue();
        } else if (selector.equals("release"))
            CoreFoundation.release(self.getValue());
        else if (selector.equals("autorelease"))
            result = self.getValue();
        else if (type.equals("NSOpenGLContext") && selector.equals("makeCurrentContext"))
            current = object;
        else if (type.equals("NSOpenGLContext") && (selector.equals("setFullScreen") || selector.equals("clearDrawable")))
            object.attached = selector.equals("setFullScreen");
        else if (type.equals("class NSCursor") && selector.startsWith("current"))
            result = CoreFoundation.put(new Instance("NSCursor"));
        else if (type.equals("NSCursor") && selector.equals("image"))
            result = CoreFoundation.put(new Instance("NSImage"));
        else if (type.equals("NSImage") && selector.equals("CGImageForProposedRect:context:hints:"))
            result = CoreGraphics.image(CaptureHelper.cursor(), true);
        else if (!selector.equals("update"))
            System.err.println("ObjC stand-in: no answer to [" + type + " " + selector + "]");
        CoreFoundation.set(ret, result);
    }
}
