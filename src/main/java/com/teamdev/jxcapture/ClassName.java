package com.teamdev.jxcapture;

/**
 * Names an Objective-C class as the receiver of a class message.
 */
public final class ClassName {
    private final String name;

    public ClassName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
