// Stands in for Windows gdiplus: GDI+ images are ARGB BufferedImages and graphics are Graphics2D objects in
// the gdi32 stand-in's handle table; the built-in encoders (BMP, JPEG, GIF, TIFF, PNG) write through ImageIO.
package standin;

import com.jniwrapper.Parameter;
import com.jniwrapper.Pointer;
import com.jniwrapper.WideString;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

public class GdiPlus {
    private static final int OK = 0, GENERIC_ERROR = 1, INVALID_PARAMETER = 2, WIN32_ERROR = 7, UNKNOWN_IMAGE_FORMAT = 13;
    /** Encoder k: CLSID {557CF40k-1A04-11D3-9A73-0000F81EF32E}, its MIME type, extensions and ImageIO name. */
    private static final String[][] ENCODERS = {
            {"0", "image/bmp", "*.BMP;*.DIB;*.RLE", "BMP", "bmp"},
            {"1", "image/jpeg", "*.JPG;*.JPEG;*.JPE;*.JFIF", "JPEG", "jpeg"},
            {"2", "image/gif", "*.GIF", "GIF", "gif"},
            {"5", "image/tiff", "*.TIF;*.TIFF", "TIFF", "tiff"},
            {"6", "image/png", "*.PNG", "PNG", "png"}};
    private static final byte[] CLSID_TAIL = {(byte) 0x9A, 0x73, 0, 0, (byte) 0xF8, 0x1E, (byte) 0xF3, 0x2E};
    private static final byte[] QUALITY = {(byte) 0xB5, (byte) 0xE4, 0x5B, 0x1D, 0x4A, (byte) 0xFA, 0x2D, 0x45,
            (byte) 0x9C, (byte) 0xDD, 0x5D, (byte) 0xB3, 0x51, 0x05, (byte) 0xE7, (byte) 0xEB};
    private static final Charset UTF16 = Charset.forName("UTF-16LE");
    /** sizeof(ImageCodecInfo) here: two GUIDs, five pointers, four DWORDs, two pointers. */
    private static final int RECORD = 32 + 5 * com.sun.jna.Native.POINTER_SIZE + 16 + 2 * com.sun.jna.Native.POINTER_SIZE;

    /** A GpGraphics: where it draws and how it scales. */
    static final class Graphics {
        final Graphics2D g;

        Graphics(BufferedImage image) {
            g = image.createGraphics();
        }
    }

    private static int status(Parameter ret, int status) {
        Gdi32.set(ret, status);
        return 0;
    }

    public long GdiplusStartup(Parameter ret, Pointer token, Pointer input, Pointer output) {
        int version = Gdi32.mem(input).getInt(0);
        if (version < 1 || version > 3) {
            return status(ret, 17);
        }
        Gdi32.out(token, 1);
        return status(ret, OK);
    }

    public long GdipCreateBitmapFromHBITMAP(Parameter ret, Parameter bitmap, Parameter palette, Pointer image) {
        Gdi32.Bitmap source = Gdi32.get(bitmap, Gdi32.Bitmap.class);
        if (source == null) {
            return status(ret, INVALID_PARAMETER);
        }
        // a DDB becomes a 32bpp RGB image, without alpha
        BufferedImage copy = new BufferedImage(source.image.getWidth(), source.image.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < copy.getHeight(); y++) {
            for (int x = 0; x < copy.getWidth(); x++) {
                copy.setRGB(x, y, source.image.getRGB(x, y));
            }
        }
        Gdi32.out(image, Gdi32.put(copy));
        return status(ret, OK);
    }

    public long GdipGetImageGraphicsContext(Parameter ret, Parameter image, Pointer graphics) {
        BufferedImage target = Gdi32.get(image, BufferedImage.class);
        if (target == null) {
            return status(ret, INVALID_PARAMETER);
        }
        Gdi32.out(graphics, Gdi32.put(new Graphics(target)));
        return status(ret, OK);
    }

    public long GdipSetInterpolationMode(Parameter ret, Parameter graphics, Parameter mode) {
        Graphics target = Gdi32.get(graphics, Graphics.class);
        int m = (int) Gdi32.val(mode);
        if (target == null || m < 0 || m > 7) {
            return status(ret, INVALID_PARAMETER);
        }
        target.g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, m == 5 ? RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR
                : m == 2 || m == 4 || m == 7 ? RenderingHints.VALUE_INTERPOLATION_BICUBIC : RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        return status(ret, OK);
    }

    public long GdipDrawImageRectI(Parameter ret, Parameter graphics, Parameter image, Parameter x, Parameter y,
                                   Parameter width, Parameter height) {
        Graphics target = Gdi32.get(graphics, Graphics.class);
        BufferedImage source = Gdi32.get(image, BufferedImage.class);
        if (target == null || source == null) {
            return status(ret, INVALID_PARAMETER);
        }
        target.g.drawImage(source, (int) Gdi32.val(x), (int) Gdi32.val(y), (int) Gdi32.val(width), (int) Gdi32.val(height), null);
        return status(ret, OK);
    }

    public long GdipDeleteGraphics(Parameter ret, Parameter graphics) {
        Graphics target = Gdi32.get(graphics, Graphics.class);
        if (target == null) {
            return status(ret, INVALID_PARAMETER);
        }
        target.g.dispose();
        Gdi32.HANDLES.remove(Gdi32.val(graphics));
        return status(ret, OK);
    }

    /** A new 32-bit bitmap: the image over the opaque background colour. */
    public long GdipCreateHBITMAPFromBitmap(Parameter ret, Parameter image, Pointer bitmap, Parameter background) {
        BufferedImage source = Gdi32.get(image, BufferedImage.class);
        if (source == null) {
            return status(ret, INVALID_PARAMETER);
        }
        Gdi32.Bitmap result = new Gdi32.Bitmap(source.getWidth(), source.getHeight(), 32);
        Graphics2D g = result.image.createGraphics();
        g.setColor(new Color((int) Gdi32.val(background) | 0xFF000000));
        g.fillRect(0, 0, source.getWidth(), source.getHeight());
        g.drawImage(source, 0, 0, null);
        g.dispose();
        Gdi32.out(bitmap, Gdi32.put(result));
        return status(ret, OK);
    }

    public long GdipDisposeImage(Parameter ret, Parameter image) {
        boolean known = Gdi32.get(image, BufferedImage.class) != null;
        Gdi32.HANDLES.remove(Gdi32.val(image));
        return status(ret, known ? OK : INVALID_PARAMETER);
    }

    private static int stringsSize() {
        int size = 0;
        for (String[] encoder : ENCODERS) {
            size += (name(encoder).length() + encoder[1].length() + encoder[2].length() + encoder[3].length() + 4) * 2;
        }
        return size;
    }

    private static String name(String[] encoder) {
        return "Built-in " + encoder[3] + " Codec";
    }

    public long GdipGetImageEncodersSize(Parameter ret, Pointer count, Pointer size) {
        Gdi32.out(count, ENCODERS.length);
        Gdi32.out(size, ENCODERS.length * RECORD + stringsSize());
        return status(ret, OK);
    }

    /** The records, then their strings; the string pointers are addresses inside the caller's buffer. */
    public long GdipGetImageEncoders(Parameter ret, Parameter count, Parameter size, Pointer encoders) {
        if (Gdi32.val(count) != ENCODERS.length || Gdi32.val(size) != ENCODERS.length * RECORD + stringsSize()) {
            return status(ret, GENERIC_ERROR);
        }
        com.sun.jna.Pointer m = Gdi32.mem(encoders);
        long base = com.sun.jna.Pointer.nativeValue(m);
        int p = com.sun.jna.Native.POINTER_SIZE;
        long text = ENCODERS.length * RECORD;
        for (int i = 0; i < ENCODERS.length; i++) {
            String[] encoder = ENCODERS[i];
            long record = (long) i * RECORD;
            m.setInt(record, 0x557CF400 + Integer.parseInt(encoder[0]));
            m.setInt(record + 4, 0x11D31A04);
            m.write(record + 8, CLSID_TAIL, 0, 8);
            String[] strings = {name(encoder), null, encoder[3], encoder[2], encoder[1]};
            for (int s = 0; s < strings.length; s++) {
                if (strings[s] != null) {
                    byte[] bytes = (strings[s] + '\0').getBytes(UTF16);
                    m.write(text, bytes, 0, bytes.length);
                    m.setLong(record + 32 + s * p, base + text);
                    text += bytes.length;
                }
            }
            m.setInt(record + 32 + 5 * p, 0x10007);
            m.setInt(record + 36 + 5 * p, 1);
        }
        return status(ret, OK);
    }

    /** Saves through ImageIO; for JPEG the EncoderQuality parameter (a LONG percentage) sets the quality. */
    public long GdipSaveImageToFile(Parameter ret, Parameter image, Pointer file, Pointer clsid, Pointer parameters) {
        BufferedImage source = Gdi32.get(image, BufferedImage.class);
        com.sun.jna.Pointer id = Gdi32.mem(clsid);
        String format = null;
        for (String[] encoder : ENCODERS) {
            if (id.getInt(0) == 0x557CF400 + Integer.parseInt(encoder[0]) && id.getInt(4) == 0x11D31A04
                    && java.util.Arrays.equals(id.getByteArray(8, 8), CLSID_TAIL)) {
                format = encoder[4];
            }
        }
        if (source == null || format == null) {
            return status(ret, source == null ? INVALID_PARAMETER : UNKNOWN_IMAGE_FORMAT);
        }
        ImageWriter writer = ImageIO.getImageWritersByFormatName(format).next();
        ImageWriteParam param = writer.getDefaultWriteParam();
        com.sun.jna.Pointer list = Gdi32.mem(parameters);
        int longSize = com.sun.jna.Native.LONG_SIZE;
        // EncoderParameters {ULONG Count; EncoderParameter Parameter[]} as laid out here
        int entry = (16 + 2 * longSize + com.sun.jna.Native.POINTER_SIZE + 7) / 8 * 8;
        for (int i = 0; format.equals("jpeg") && list != null && i < list.getInt(0); i++) {
            long at = 8 + (long) i * entry;
            if (java.util.Arrays.equals(list.getByteArray(at, 16), QUALITY) && list.getInt(at + 16 + longSize) == 4) {
                param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
                param.setCompressionQuality(list.getPointer(at + 16 + 2 * longSize).getInt(0) / 100f);
            }
        }
        try {
            try (OutputStream out = new FileOutputStream(WideString.readFrom(file.getPointerHandle()));
                 ImageOutputStream stream = ImageIO.createImageOutputStream(out)) {
                writer.setOutput(stream);
                writer.write(null, new IIOImage(source, null, null), param);
            } finally {
                writer.dispose();
            }
        } catch (IOException | RuntimeException e) {
            return status(ret, WIN32_ERROR);
        }
        return status(ret, OK);
    }
}
