package com.teamdev.jxdesktop.macosx.accessibility;

/**
 * Turns accessibility error codes into exceptions.
 */
public final class AXErrors {
    private static final String[] NAMES = {"Failure", "IllegalArgument", "InvalidUIElement",
            "InvalidUIElementObserver", "CannotComplete", "AttributeUnsupported", "ActionUnsupported",
            "NotificationUnsupported", "NotImplemented", "NotificationAlreadyRegistered",
            "NotificationNotRegistered", "APIDisabled", "NoValue", "ParameterizedAttributeUnsupported",
            "NotEnoughPrecision"};

    private AXErrors() {
    }

    /**
     * @throws AXException when the error is not success
     */
    public static void check(AXError error) {
        int code = (int) error.getValue();
        if (code != 0) {
            // Codes run down from -25200 (Failure) to -25214 (NotEnoughPrecision).
            int index = -25200 - code;
            String name = index >= 0 && index < NAMES.length ? NAMES[index] : "Unknown";
            throw new AXException(code, "Accessibility error " + code + " (" + name + ")");
        }
    }

    public static final class AXException extends RuntimeException {
        private final int code;

        AXException(int code, String message) {
            super(message);
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }
}
