// Stands in for the project's macOS helper library "jniwrap": createMessageLoopView makes the message-loop
// view, here an entry in the CoreFoundation handle table; com.apple.eawt.CocoaComponent (stubs) runs its
// messages on the thread named AWT-AppKit.
package standin;

import com.jniwrapper.Pointer;

public class MessageLoopHelper {
    public void createMessageLoopView(Pointer.Void ret) {
        ret.setValue(CoreFoundation.put("NSView"));
    }
}
