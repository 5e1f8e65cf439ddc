package com.teamdev.jxdesktop;

public final class f {

    private f() {
    }

    public static void b() {
    }
}
