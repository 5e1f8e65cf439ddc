/*
 * Starts GDI+ lazily and hands out gdiplus entry points. Each lookup through getFunction first
 * starts the library if the static token is still zero, so callers do not call GdiplusStartup
 * themselves. The encoder helpers share one static status object, which is checked right after
 * each call.
 */
package com.teamdev.jxcapture.image.win;

import com.jniwrapper.Function;
import com.jniwrapper.Int32;
import com.jniwrapper.Library;
import com.jniwrapper.Pointer;
import com.jniwrapper.UInt;
import com.teamdev.jxcapture.StartupInput;

final class GdiPlus {

  private static final Library library = new Library("gdiplus");
  private static final Function gdiPlusShutdown = library.getFunction("GdiplusShutdown");
  private static Function gdiPlusStartup;

  /**
   * GdiplusStartup fills this token; a value of zero means this class has not started GDI+ yet.
   */
  private static Pointer.Void token = new Pointer.Void();
  private static GdiStatus status = new GdiStatus();
  private static StartupInput input;

  static {
    gdiPlusStartup = library.getFunction("GdiplusStartup");

    // startup input passed to GdiplusStartup
    input = new StartupInput();
  }

  /**
   * Starts GDI+ on first use and returns the requested gdiplus function.
   * 
   * @param name the name of the desired function.
   * @return the desired function.
   */
  public static Function getFunction(String name) {
    // A successful start makes the out token non-zero, so later calls skip straight to the lookup.
    if (token.getValue() == 0) {
      if (token.getValue() == 0) {
        gdiPlusStartup.invoke(status, new Pointer.OutOnly(token), 
          new Pointer.Const(input), new Pointer.OutOnly(new Int32()));
      } else {
        throw new IllegalStateException("GDIPlus has been already started");
      }
      status.checkStatus();
    }
    return library.getFunction(name);
  }
  
  /**
   * Reports the encoder count and the total byte size that GdipGetImageEncoders needs, so call
   * this first.
   */
  public static void getImageEncodersSize(UInt num, UInt size) {
    Function func = getFunction("GdipGetImageEncodersSize");
    func.invoke(status, new Pointer(num), new Pointer(size));
    status.checkStatus();
  }
  
  public static void getImageEncoders(UInt num, UInt size, Pointer info) {
    Function func = getFunction("GdipGetImageEncoders");
    func.invoke(status, num, size, info);
    status.checkStatus();
  }
  
}
