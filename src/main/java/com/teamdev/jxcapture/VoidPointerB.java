package com.teamdev.jxcapture;

import com.jniwrapper.Pointer;

/**
 * A distinct type for an untyped pointer that behaves as Pointer.Void.
 */
public final class VoidPointerB extends Pointer.Void {

}
