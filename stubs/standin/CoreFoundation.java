// Stands in for macOS CoreFoundation (CFRelease, CFData, CFArray, CFString) and holds the handle table
// that every macOS stand-in shares: a CF, CG, AX, Objective-C or Carbon object is a Java object under an id.
package standin;

import com.jniwrapper.Parameter;
import com.jniwrapper.Pointer;
import com.jniwrapper.Structure;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CoreFoundation {
    private static final Map<Long, Object> objects = new HashMap<Long, Object>();
    private static long next = 0x1000;

    /** Registers an object and returns its id. */
    static synchronized long put(Object object) {
        next += 0x10;
        objects.put(next, object);
        return next;
    }

    static synchronized Object get(long id) {
        return objects.get(id);
    }

    static synchronized long idOf(Object object) {
        for (Map.Entry<Long, Object> e : objects.entrySet())
            if (e.getValue() == object)
                return e.getKey();
        return put(object);
    }

    /** Frees the object; no stand-in retains one, so every retain count is 1. */
    static synchronized void release(long id) {
        objects.remove(id);
    }

    /** An integer or pointer argument of any width (the same reading as the Windows stand-ins'). */
    static long num(Parameter p) {
        return Gdi32.val(p);
    }

    static void set(Parameter p, long value) {
        Gdi32.set(p, value);
    }

    /** The memory a pointer argument points at, or null for NULL. */
    static com.sun.jna.Pointer target(Pointer p) {
        if (p == null || p.isNull())
            return null;
        return p.getReferent() != null ? p.getReferent().getNativeMemory() : new com.sun.jna.Pointer(p.getPointerHandle());
    }

    /** Reads n CGFloats of a structure: 4-byte floats when it is that small, else doubles. */
    static double[] floats(Structure s, int n) {
        double[] v = new double[n];
        for (int i = 0; i < n; i++)
            v[i] = s.getLength() == 4 * n ? s.getNativeMemory().getFloat(4 * i) : s.getNativeMemory().getDouble(8 * i);
        return v;
    }

    static void floats(Structure s, double... v) {
        for (int i = 0; i < v.length; i++)
            if (s.getLength() == 4 * v.length)
                s.getNativeMemory().setFloat(4 * i, (float) v[i]);
            else
                s.getNativeMemory().setDouble(8 * i, v[i]);
    }

    public void CFRelease(Parameter ret, Pointer.Void object) {
        release(object.getValue());
    }

    public void CFDataGetBytePtr(Pointer.Void ret, Pointer.Void data) {
        ret.setValue(com.sun.jna.Pointer.nativeValue((com.sun.jna.Memory) get(data.getValue())));
    }

    public void CFArrayGetCount(Parameter ret, Pointer.Void array) {
        set(ret, ((List<?>) get(array.getValue())).size());
    }

    public void CFArrayGetValueAtIndex(Pointer.Void ret, Pointer.Void array, Parameter index) {
        ret.setValue((Long) ((List<?>) get(array.getValue())).get((int) num(index)));
    }

    public void CFStringCreateWithCharacters(Pointer.Void ret, Pointer allocator, Pointer chars, Parameter length) {
        char[] text = new char[(int) num(length)];
        for (int i = 0; i < text.length; i++)
            text[i] = (char) target(chars).getShort(2L * i);
        ret.setValue(put(new String(text)));
    }

    public void CFStringGetLength(Parameter ret, Pointer.Void string) {
        set(ret, ((String) get(string.getValue())).length());
    }

    public void CFStringGetCharacters(Parameter ret, Pointer.Void string, Structure range, Pointer buffer) {
        long location = range.getNativeMemory().getLong(0);
        long length = range.getNativeMemory().getLong(8);
        String text = (String) get(string.getValue());
        for (int i = 0; i < length; i++)
            target(buffer).setShort(2L * i, (short) text.charAt((int) location + i));
    }
}
