/*
 * A CompatibleBitmap given only a width and height, whose handle the caller fills in; loading from
 * DIB bytes or from a file throws.
 */
package com.teamdev.jxcapture.image.win;

import com.jniwrapper.PrimitiveArray;
import com.teamdev.jxcapture.CompatibleBitmap;

import java.awt.Dimension;

final class SizedBitmap extends CompatibleBitmap {

  public SizedBitmap(Dimension size) {
    setSize(size.width, size.height);
  }

  @Override
  public final void setDIBytes(PrimitiveArray x) {
    throw new RuntimeException("Not implemented");
  }

  @Override
  public final void loadFromFile(String filename) {
    throw new RuntimeException("Not implemented");
  }
  
}
