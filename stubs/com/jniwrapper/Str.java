// Stand-in for the native-call layer's platform string, backed by JNA (a char string, as AnsiString).
package com.jniwrapper;

public class Str extends AnsiString {
    public Str(String value) {
        super(value);
    }
}
