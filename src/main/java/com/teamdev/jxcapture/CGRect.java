/*
 * Assembles a rectangle from a CGPoint origin and a nested Size, so all four values follow the
 * same CGFloat width rule. DisplayLayout reads display bounds into it.
 */
package com.teamdev.jxcapture;

import com.jniwrapper.AbstractFloat;
import com.jniwrapper.Parameter;
import com.jniwrapper.Structure;

/**
 * Quartz rectangle: origin and size in CGFloats, passed and returned by value.
 */
public final class CGRect extends Structure {
    public final CGPoint origin = new CGPoint();
    public final Size size = new Size();

    public CGRect() {
        init(new Parameter[]{origin, size});
    }

    public static final class Size extends Structure {
        public final AbstractFloat width = CGPoint.cgFloat();
        public final AbstractFloat height = CGPoint.cgFloat();

        public Size() {
            init(new Parameter[]{width, height});
        }
    }
}
