/*
 * Holds a GDI+ image handle created from a GDI bitmap, plus the structures that describe encoder
 * parameters for saving. The bitmap constructor has GdipCreateBitmapFromHBITMAP write the new
 * handle into this pointer. dispose releases it through GdipDisposeImage, and both throw a
 * RuntimeException through GdiStatus when the call fails. EncoderParameters packs a count and an
 * array of EncoderParameter records with 8-byte packing, which is the layout passed by pointer
 * when saving.
 */
package com.teamdev.jxcapture.image.win;

import com.jniwrapper.ComplexArray;
import com.jniwrapper.Parameter;
import com.jniwrapper.Pointer;
import com.jniwrapper.Structure;
import com.jniwrapper.ULongInt;
import com.teamdev.jxcapture.CompressionQuality;
import com.teamdev.jxcapture.BitmapHandle;
import com.teamdev.jxdesktop.win32.Handle;
import com.teamdev.jxdesktop.win32.ole.GUID;

final class GdiPlusImage extends Pointer.Void {

  public GdiPlusImage() {
  }

  public GdiPlusImage(BitmapHandle bitmap) {
    GdiStatus status = new GdiStatus();
    // The empty Handle goes in the palette argument.
    GdiPlus.getFunction("GdipCreateBitmapFromHBITMAP").invoke(status, 
      bitmap, new Handle(), new Pointer(this));
    status.checkStatus();
  }
  
  /**
   * Callers in this package call this once the image is no longer needed, including before they
   * check a failed save status.
   */
  public final void dispose() {
    GdiStatus status = new GdiStatus();
    GdiPlus.getFunction("GdipDisposeImage").invoke(status, this);
    status.checkStatus();
  }

  public static class EncoderParameters extends Structure {
    private ULongInt count;
    private ComplexArray parameters;

    public EncoderParameters(EncoderParameter[] parameters) {
      // The count comes from the array length, so an empty array gives a count of 0 and no
      // entries.
      this.count = new ULongInt(parameters.length);
      this.parameters = new ComplexArray(parameters);
      init(new Parameter[]{this.count, this.parameters}, (short) 8); //short packSize=8
    }

    public ULongInt getCount() {
      return count;
    }

    public ComplexArray getParameters() {
      return parameters;
    }
  }

  public static class EncoderParameter extends Structure {

    private GUID guid;
    private ULongInt numberOfValues;
    private ULongInt type;
    private Pointer value;

    /**
     * numberOfValues says how many values of parmType the pointer refers to; type stores the
     * enum's numeric code, so EncoderParameterValueTypeLong becomes 4.
     */
    public EncoderParameter(GUID guid, int numberOfValues, EncoderParameterValueType parmType, Pointer value) {
      this.guid = guid;
      this.numberOfValues = new ULongInt(numberOfValues);
      this.type = new ULongInt(parmType.getValue());
      this.value = value;

      init(new Parameter[]{this.guid, this.numberOfValues, this.type, this.value}, (short) 8); //short packSize=8
    }

    public static EncoderParameter createQualityParameter(CompressionQuality quality) {
      // One Long value pointing at the quality's percentage, under a fixed GUID.
      return new EncoderParameter(GUID.string2GUID("{1d5be4b5-fa4a-452d-9cdd-5db35105e7eb}"), 1,
          EncoderParameterValueType.EncoderParameterValueTypeLong, new Pointer(new ULongInt(quality.getPercentage())));
    }

    /**
     * Same layout as the quality parameter; only the GUID differs.
     */
    public static EncoderParameter createCompressionParameter(CompressionQuality quality) {
      return new EncoderParameter(GUID.string2GUID("{e09d739d-ccd4-44ee-8eba-3fbf8be4fc58}"), 1,
          EncoderParameterValueType.EncoderParameterValueTypeLong, new Pointer(new ULongInt(quality.getPercentage())));
    }

    public GUID getGuid() {
      return guid;
    }

    public ULongInt getNumberOfValues() {
      return numberOfValues;
    }

    public ULongInt getType() {
      return type;
    }

    public Pointer getValue() {
      return value;
    }

  }

  /**
   * Each constant carries the numeric code written into EncoderParameter.type, and the codes run
   * from 1 to 9 in declaration order.
   */
  enum EncoderParameterValueType {

    EncoderParameterValueTypeByte(1),
    EncoderParameterValueTypeASCII(2),
    EncoderParameterValueTypeShort(3),
    EncoderParameterValueTypeLong(4),
    EncoderParameterValueTypeRational(5),
    EncoderParameterValueTypeLongRange(6),
    EncoderParameterValueTypeUndefined(7),
    EncoderParameterValueTypeRationalRange(8),
    EncoderParameterValueTypePointer(9);
    private int value;

    EncoderParameterValueType(int value) {
      this.value = value;
    }

    public final int getValue() {
      return value;
    }

  }

}
