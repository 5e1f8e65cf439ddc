/*
 * Wraps the native pointer to a GDI+ image. The constructor that takes a bitmap handle asks GDI+
 * to build an image from it and has the new image's address written into this object, and dispose
 * hands that address back to GDI+ for release. Each native function is fetched through
 * GdiplusLibrary.loadFunction, which starts GDI+ first when needed, and each call's status is read
 * from a GdiStatus afterwards. The nested structures lay out encoder settings in native memory: a
 * count followed by an array of entries, each naming a setting by GUID and pointing at its values.
 */
package com.teamdev.jxcapture.image.win;

import com.jniwrapper.ComplexArray;
import com.jniwrapper.Function;
import com.jniwrapper.Parameter;
import com.jniwrapper.Pointer;
import com.jniwrapper.Structure;
import com.jniwrapper.ULongInt;
import com.teamdev.jxcapture.BitmapHandle;
import com.teamdev.jxcapture.CompressionQuality;
import com.teamdev.jxdesktop.win32.Handle;
import com.teamdev.jxdesktop.win32.ole.GUID;

final class GdiplusImage extends Pointer.Void {

    public GdiplusImage() {
    }

    public GdiplusImage(BitmapHandle bitmapHandle) {
        Function gdipCreateBitmapFromHBITMAP = GdiplusLibrary.loadFunction("GdipCreateBitmapFromHBITMAP");
        GdiStatus callBack = new GdiStatus();
        // The empty Handle fills the palette argument, and new Pointer(this) lets GDI+ store the
        // created image's address in this wrapper.
        gdipCreateBitmapFromHBITMAP.invoke(callBack, bitmapHandle, (new Handle()), new Pointer(this));
        callBack.checkStatus();
    }

    public final void dispose() {
        Function gdipDisposeImage = GdiplusLibrary.loadFunction("GdipDisposeImage");
        GdiStatus callBack = new GdiStatus();
        // The wrapper still holds the released address after this call, so it must not be passed
        // to GDI+ again.
        gdipDisposeImage.invoke(callBack, this);
        callBack.checkStatus();
    }

    /**
     * The numbers match the value types GDI+ expects, and getValue2 supplies the number stored in
     * EncoderParameter.type.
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

        EncoderParameterValueType(int i) {
            value = i;
        }

        public final int getValue2() {
            return value;
        }
    }

    public static class EncoderParameters extends Structure {
        private ULongInt count;
        private ComplexArray parameters;

        public EncoderParameters(EncoderParameter[] params) {
            // The count is taken from the array, so the native side reads exactly the given
            // entries; an empty array yields a count of 0.
            count = new ULongInt(params.length);
            parameters = new ComplexArray(params);
            // Fields are listed in native order, count before the array; swapping them would make
            // GDI+ misread the structure.
            init(new Parameter[]{
                    count,
                    parameters
            }, (short) 8);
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

        public EncoderParameter(GUID guid, int count, EncoderParameterValueType type, Pointer value) {
            this.guid = guid;
            this.numberOfValues = new ULongInt(count);
            this.type = new ULongInt(type.getValue2());
            this.value = value;
            // The same ordering rule holds here: GUID, number of values, value type, then the
            // pointer to the values.
            init(new Parameter[]{
                    this.guid,
                    this.numberOfValues,
                    this.type,
                    this.value
            }, (short) 8);
        }

        public static EncoderParameter createQualityParameter(CompressionQuality compressionQuality) {
            // Builds an entry with one Long value taken from the percentage and reached through a
            // pointer; for 75 percent the value is a single ULongInt of 75.
            return new EncoderParameter(GUID.string2GUID("{1d5be4b5-fa4a-452d-9cdd-5db35105e7eb}"), 1, EncoderParameterValueType.EncoderParameterValueTypeLong, new Pointer(new ULongInt(compressionQuality.getPercentage())));
        }

        public static EncoderParameter createCompressionParameter(CompressionQuality compression) {
            return new EncoderParameter(GUID.string2GUID("{e09d739d-ccd4-44ee-8eba-3fbf8be4fc58}"), 1, EncoderParameterValueType.EncoderParameterValueTypeLong, new Pointer(new ULongInt(compression.getPercentage())));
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
}
