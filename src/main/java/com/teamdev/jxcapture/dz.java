/*
 * Non-instantiable holder of one static method whose body is empty.
 */
package com.teamdev.jxcapture;

public final class dz {

    private dz() {
    }

    public static void b() {
    }
}
