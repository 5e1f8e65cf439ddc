/*
 * Turns Carbon keyboard events into AWT KeyEvents, reading the key code, modifier flags and typed
 * character from each event through CarbonEventReader. Key down and key up map straight to pressed
 * and released. A modifier-change event is compared with the flags of the previous converted event
 * to find which modifier key moved and in which direction. That previous value, lastModifiers, is
 * kept in the instance, so one converter has to see the events of one stream in order.
 */
package com.teamdev.jxdesktop.macosx.util;

import com.jniwrapper.Pointer;
import com.jniwrapper.UInt32;
import com.jniwrapper.util.FlagSet;
import com.teamdev.jxcapture.CarbonEventReader;
import com.teamdev.jxcapture.EventRef;
import com.teamdev.jxcapture.FourCharCode;
import com.teamdev.jxcapture.UniChar;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

final class KeyEventConverter extends EventConverter {
    private CarbonEventReader reader;
    private MacOSKeyCodes keyCodes;
    private long keyCodeKey;
    private long keyCodeMagnitude;
    private long modifierKey;
    private long modifierMagnitude;
    private long unicodeKey;
    private long unicodeTextKey;
    /**
     * Raw native flags of the last event that produced a KeyEvent; events that give null leave it
     * unchanged.
     */
    private int lastModifiers;
    /**
     * Slot 0 holds the AWT modifier mask built from the current event, and slot 1 holds its raw
     * native flags.
     */
    private final int[] modifiers = new int[2];

    KeyEventConverter() {
        keyCodes = new MacOSKeyCodes();
        reader = CarbonEventReader.getInstance();
        // Each parameter is named by a four-character code turned into its numeric form; the
        // "magn" type code serves both the key code read and the modifier read.
        keyCodeKey = FourCharCode.valueOf("kcod");
        keyCodeMagnitude = FourCharCode.valueOf("magn");
        modifierKey = FourCharCode.valueOf("kmod");
        modifierMagnitude = FourCharCode.valueOf("magn");
        unicodeKey = FourCharCode.valueOf("kuni");
        unicodeTextKey = FourCharCode.valueOf("utxt");
    }

    @Override
    public final InputEvent convert(Pointer.Void event) {
        // Anything that is null or not an EventRef gives null.
        if (event != null && event instanceof EventRef) {
            final EventRef nativeEvent = (EventRef) event;
            long when = System.currentTimeMillis();
            int eventType = reader.getEventKind(nativeEvent);
            int id = -1;

            UInt32 keyCode = new UInt32();
            // The buffer size passed is the UInt32's own length, so the reader fills exactly that
            // value through the pointer.
            reader.getEventParameter(nativeEvent, keyCodeKey, keyCodeMagnitude, new UInt32(),
                    keyCode.getLength(), new UInt32(), new Pointer(keyCode));
            int keyCodeValue = (int) keyCode.getValue();
            int keyCodeConverted = keyCodes.toJavaKeyCode(keyCodeValue);

            UInt32 flags = new UInt32();
            reader.getEventParameter(nativeEvent, modifierKey, modifierMagnitude, new UInt32(),
                    flags.getLength(), new UInt32(), new Pointer(flags));
            int flagsValue = (int) flags.getValue();
            modifiers[1] = flagsValue;

            int jx_modifiers = 0;

            // Each native flag bit adds its AWT mask: 256 Meta, 512 Shift, 4096 Control, 2048 Alt,
            // so flags of 768 give Meta and Shift together.
            FlagSet flagSet = new FlagSet(flagsValue);
            if ((flagSet.contains(256))) {
                jx_modifiers = InputEvent.META_DOWN_MASK;
            }
            if ((flagSet.contains(512))) {
                jx_modifiers |= InputEvent.SHIFT_DOWN_MASK;
            }
            if ((flagSet.contains(4096))) {
                jx_modifiers |= InputEvent.CTRL_DOWN_MASK;
            }
            if ((flagSet.contains(2048))) {
                jx_modifiers |= InputEvent.ALT_DOWN_MASK;
            }
            modifiers[0] = jx_modifiers;

            // native types: 1 key down, 3 key up, 4 modifier flags changed
            switch (eventType) {
                case 1:
                    // 401 and 402 are the AWT KEY_PRESSED and KEY_RELEASED ids.
                    id = 401;
                    break;
                case 3:
                    id = 402;
                    break;
                case 4:
                    // Flags that grew mean a modifier went down: going from 0 to 512 gives 0 - 512
                    // < 0, so pressed. Going from 512 back to 0 gives 512, so released, and
                    // unchanged flags also count as released.
                    id = lastModifiers - modifiers[1] < 0 ? 401
                            : 402;
                    break;
            }
            if (id != -1) {
                char c = 0;
                if (eventType == 4) {
                    final int defaultReturnValue = KeyEvent.VK_UNDEFINED;
                    int keyCode2;
                    int currentModifiers = modifiers[1];
                    int diff = Math.abs(lastModifiers - currentModifiers);
                    // The size of the change picks the key: a change of 512 is Shift. Two
                    // modifiers changing at once, such as 256 + 512 = 768, match no case and give
                    // VK_UNDEFINED.
                    switch (diff) {
                        case 256:
                            keyCode2 = KeyEvent.VK_META;
                            break;
                        case 512:
                            keyCode2 = KeyEvent.VK_SHIFT;
                            break;
                        case 2048:
                            keyCode2 = KeyEvent.VK_ALT;
                            break;
                        case 4096:
                            keyCode2 = KeyEvent.VK_CONTROL;
                            break;
                        default:
                            keyCode2 = defaultReturnValue;
                    }
                    keyCodeConverted = keyCode2;
                } else {
                    // Only key down and key up read the Unicode character; modifier changes keep
                    // char 0.
                    UniChar keyChar = new UniChar();
                    reader.getEventParameter(nativeEvent, unicodeKey, unicodeTextKey, new UInt32(),
                            keyChar.getLength(), new UInt32(), new Pointer(keyChar));
                    c = (char) (int) keyChar.getValue();
                }
                // Updated before returning, so the next modifier-change event is compared against
                // this one.
                lastModifiers = modifiers[1];
                return new KeyEvent(getComponent(), id, when, modifiers[0], keyCodeConverted, c);
            }
        }
        return null;
    }
}
