package com.teamdev.jxcapture;

import com.jniwrapper.ULongInt;

/**
 * An X Window (XID): a C unsigned long.
 */
public class XWindowId extends ULongInt {
}
