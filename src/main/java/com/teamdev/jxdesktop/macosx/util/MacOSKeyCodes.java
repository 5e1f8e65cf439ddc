/*
 * Builds a table from Mac key codes to AWT key codes by reflection. The constructor runs
 * loadKeyCodes, which reads every public static VK_ constant of this class, finds the KeyEvent
 * field with the same name and stores the pair of values in keyCodeMap. toJavaKeyCode then answers
 * from that table, which each instance builds for itself.
 */
package com.teamdev.jxdesktop.macosx.util;

import java.awt.event.KeyEvent;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * Each constant holds the Mac key code for the KeyEvent field with the same name. Codes follow key
 * position, not letter order, so A is 0, S is 1 and D is 2. Renaming a constant breaks its
 * mapping.
 */
public class MacOSKeyCodes {
    /**
     * Function key codes are scattered (F1 is 122, F5 is 96, F3 is 99), so each must be listed by
     * hand rather than derived from a neighbour.
     */
    public static final int VK_F1 = 122;
    public static final int VK_F2 = 120;
    public static final int VK_F3 = 99;
    public static final int VK_F4 = 118;
    public static final int VK_F5 = 96;
    public static final int VK_F6 = 97;
    public static final int VK_F7 = 98;
    public static final int VK_F8 = 100;
    public static final int VK_F9 = 101;
    public static final int VK_F10 = 109;
    public static final int VK_F11 = 103;
    public static final int VK_F12 = 111;
    public static final int VK_F13 = 105;
    public static final int VK_F14 = 107;
    public static final int VK_F15 = 113;

    /**
     * Digit codes are not sequential; for example, 5 is 23 and 6 is 22.
     */
    public static final int VK_0 = 29;
    public static final int VK_1 = 18;
    public static final int VK_2 = 19;
    public static final int VK_3 = 20;
    public static final int VK_4 = 21;
    public static final int VK_5 = 23;
    public static final int VK_6 = 22;
    public static final int VK_7 = 26;
    public static final int VK_8 = 28;
    public static final int VK_9 = 25;

    /**
     * Every Mac code in this class appears once; a repeated value would overwrite the earlier pair
     * in the map, and since getFields has no set order, which key won would not be fixed.
     */
    public static final int VK_A = 0;
    public static final int VK_B = 11;
    public static final int VK_C = 8;
    public static final int VK_D = 2;
    public static final int VK_E = 14;
    public static final int VK_F = 3;
    public static final int VK_G = 5;
    public static final int VK_H = 4;
    public static final int VK_I = 34;
    public static final int VK_J = 38;
    public static final int VK_K = 40;
    public static final int VK_L = 37;
    public static final int VK_M = 46;
    public static final int VK_N = 45;
    public static final int VK_O = 31;
    public static final int VK_P = 35;
    public static final int VK_Q = 12;
    public static final int VK_R = 15;
    public static final int VK_S = 1;
    public static final int VK_T = 17;
    public static final int VK_U = 32;
    public static final int VK_V = 9;
    public static final int VK_W = 13;
    public static final int VK_X = 7;
    public static final int VK_Y = 16;
    public static final int VK_Z = 6;

    /**
     * These cover editing, modifier, navigation and keypad keys; each name must match a KeyEvent
     * field exactly, or loadKeyCodes skips that key.
     */
    public static final int VK_ENTER = 36;
    public static final int VK_BACK_SPACE = 51;
    public static final int VK_TAB = 48;
    public static final int VK_CLEAR = 71;
    public static final int VK_SHIFT = 56;
    public static final int VK_CONTROL = 59;
    public static final int VK_ALT = 58;
    public static final int VK_CAPS_LOCK = 57;
    public static final int VK_ESCAPE = 53;
    public static final int VK_SPACE = 49;
    public static final int VK_PAGE_UP = 116;
    public static final int VK_PAGE_DOWN = 121;
    public static final int VK_END = 119;
    public static final int VK_HOME = 115;
    public static final int VK_LEFT = 123;
    public static final int VK_UP = 126;
    public static final int VK_RIGHT = 124;
    public static final int VK_DOWN = 125;
    /**
     * The keypad codes skip 90, so keypad 7 is 89 and keypad 8 is 91.
     */
    public static final int VK_NUMPAD0 = 82;
    public static final int VK_NUMPAD1 = 83;
    public static final int VK_NUMPAD2 = 84;
    public static final int VK_NUMPAD3 = 85;
    public static final int VK_NUMPAD4 = 86;
    public static final int VK_NUMPAD5 = 87;
    public static final int VK_NUMPAD6 = 88;
    public static final int VK_NUMPAD7 = 89;
    public static final int VK_NUMPAD8 = 91;
    public static final int VK_NUMPAD9 = 92;
    public static final int VK_OPEN_BRACKET = 33;
    public static final int VK_BACK_SLASH = 42;
    public static final int VK_CLOSE_BRACKET = 30;
    public static final int VK_SEMICOLON = 41;
    public static final int VK_EQUALS = 24;
    public static final int VK_COMMA = 43;
    public static final int VK_MINUS = 27;
    public static final int VK_PERIOD = 47;
    public static final int VK_SLASH = 44;
    public static final int VK_META = 55;
    public static final int VK_DELETE = 117;
    public static final int VK_CONTEXT_MENU = 110;
    public static final int VK_BACK_QUOTE = 50;
    public static final int VK_HELP = 114;
    public static final int VK_DIVIDE = 75;
    public static final int VK_MULTIPLY = 67;
    public static final int VK_SUBTRACT = 78;
    public static final int VK_ADD = 69;
    public static final int VK_DECIMAL = 65;

    /**
     * Maps Mac key codes (Integer) to Java key codes (Integer). It is filled once in the
     * constructor and only read after that.
     */
    private final Map keyCodeMap = new HashMap();

    /**
     * Each new instance repeats the reflection scan, so one instance should be built and reused
     * rather than created per lookup.
     */
    public MacOSKeyCodes() {
        loadKeyCodes();
    }

    /**
     * Unknown codes give 0, which equals KeyEvent.VK_UNDEFINED. For example, 122 gives
     * KeyEvent.VK_F1 and 0 gives KeyEvent.VK_A.
     */
    public int toJavaKeyCode(int macKeyCode) {
        // A freshly boxed Integer finds the stored key because HashMap compares keys with equals,
        // not identity.
        final Integer javaKeyCode = (Integer) keyCodeMap.get(new Integer(macKeyCode));
        if (javaKeyCode != null)
            return javaKeyCode.intValue();
        else
            return 0;
    }

    private void loadKeyCodes() {
        // getFields returns public fields only, so a constant made non-public would drop out of
        // the map.
        Field[] fields = getClass().getFields();
        for (int i = 0; i < fields.length; i++) {
            Field macField = fields[i];
            String macFieldName = macField.getName();
            // The prefix test leaves out keyCodeMap and any other field that is not a key
            // constant.
            if (macFieldName.startsWith("VK_")) {
                try {
                    // The null receiver is allowed because these fields are static.
                    int macKeyCode = macField.getInt(null);

                    // A name that KeyEvent lacks throws here, and that constant is skipped
                    // silently.
                    Field javaField = KeyEvent.class.getField(macFieldName);
                    // KeyEvent's VK_ fields are also static, so the same null receiver works
                    // there.
                    int javaKeyCode = javaField.getInt(null);
                    // For example, VK_ENTER stores 36 as the key and KeyEvent.VK_ENTER as the
                    // value, so toJavaKeyCode(36) returns KeyEvent.VK_ENTER.
                    keyCodeMap.put(new Integer(macKeyCode), new Integer(javaKeyCode));
                } catch (Exception ignored) {
                }
            }
        }
    }
}
