// Stand-in for the native-call layer's structure-by-value passing, backed by JNA: small homogeneous carriers.
package com.jniwrapper;

import java.util.Collections;
import java.util.List;

final class ByValue {
    private ByValue() {
    }

    /** A JNA by-value structure holding one array; classified by the C ABI like the flattened structure. */
    public abstract static class Carrier extends com.sun.jna.Structure implements com.sun.jna.Structure.ByValue {
        @Override
        protected List<String> getFieldOrder() {
            return Collections.singletonList("v");
        }
    }

    public static class D1 extends Carrier { public double[] v = new double[1]; }
    public static class D2 extends Carrier { public double[] v = new double[2]; }
    public static class D3 extends Carrier { public double[] v = new double[3]; }
    public static class D4 extends Carrier { public double[] v = new double[4]; }
    public static class F1 extends Carrier { public float[] v = new float[1]; }
    public static class F2 extends Carrier { public float[] v = new float[2]; }
    public static class F3 extends Carrier { public float[] v = new float[3]; }
    public static class F4 extends Carrier { public float[] v = new float[4]; }
    public static class I1 extends Carrier { public int[] v = new int[1]; }
    public static class I2 extends Carrier { public int[] v = new int[2]; }
    public static class I3 extends Carrier { public int[] v = new int[3]; }
    public static class I4 extends Carrier { public int[] v = new int[4]; }
    public static class L1 extends Carrier { public long[] v = new long[1]; }
    public static class L2 extends Carrier { public long[] v = new long[2]; }

    /** The carrier class for a structure whose leaves are n scalars of one kind, else unsupported. */
    static Class<?> carrierType(Structure s) {
        StringBuilder kinds = new StringBuilder();
        leaves(s, kinds);
        int n = kinds.length();
        String kind = n == 0 ? "?" : kinds.substring(0, 1);
        for (int i = 1; i < n; i++)
            if (kinds.charAt(i) != kind.charAt(0))
                kind = "?";
        try {
            return Class.forName(ByValue.class.getName() + "$" + kind + n);
        } catch (ClassNotFoundException e) {
            throw new UnsupportedOperationException(s.getClass().getName() + " cannot pass by value");
        }
    }

    private static void leaves(Parameter p, StringBuilder kinds) {
        if (p instanceof Structure) {
            for (Parameter m : ((Structure) p).members())
                leaves(m, kinds);
        } else if (p instanceof AbstractFloat)
            kinds.append(p.getLength() == 4 ? 'F' : 'D');
        else if (p instanceof IntegerParameter || p instanceof Pointer || p instanceof IntBool)
            kinds.append(p.getLength() == 4 ? 'I' : p.getLength() == 8 ? 'L' : '?');
        else
            kinds.append('?');
    }

    static com.sun.jna.Structure toCarrier(Structure s, Class<?> type) {
        com.sun.jna.Structure carrier = com.sun.jna.Structure.newInstance(type.asSubclass(com.sun.jna.Structure.class));
        byte[] bytes = s.contents();
        carrier.getPointer().write(0, bytes, 0, bytes.length);
        carrier.read();
        return carrier;
    }
}
