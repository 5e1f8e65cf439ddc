/*
 * Wraps a GDI+ graphics handle; the image constructor fills this pointer through
 * GdipGetImageGraphicsContext and throws if the status is not Ok.
 */
package com.teamdev.jxcapture.image.win;

import com.jniwrapper.Pointer;

final class GdiGraphics extends Pointer.Void {

  GdiGraphics() {
  }
  
  GdiGraphics(GdiPlusImage image) {
    GdiStatus status = new GdiStatus();
    GdiPlus.getFunction("GdipGetImageGraphicsContext").invoke(
      status, image, new Pointer(this));
    status.checkStatus();
  }
  
}
