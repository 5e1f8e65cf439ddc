// Stands in for Windows gdiplus: GDI+ images are BufferedImages and graphics are Graphics2D objects in the
// gdi32 stand-in's handle table; the built-in encoders (BMP, JPEG, GIF, TIFF, PNG) write through ImageIO.
package standin;

import static standin.Gdi32.*;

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
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

public class GdiPlus {
    private static final int OK = 0, WIN32_ERROR = 7;
    /** Encoder k + format: CLSID {557CF40k-1A04-11D3-9A73-0000F81EF32E}, MIME type image/format. */
    private static final String[] ENCODERS = {"0bmp", "1jpeg", "2gif", "5tiff", "6png"};
    private static final byte[] CLSID_TAIL = {(byte) 0x9A, 0x73, 0, 0, (byte) 0xF8, 0x1E, (byte) 0xF3, 0x2E};
    private static final byte[] QUALITY = {(byte) 0xB5, (byte) 0xE4, 0x5B, 0x1D, 0x4A, (byte) 0xFA, 0x2D, 0x45,
            (byte) 0x9C, (byte) 0xDD, 0x5D, (byte) 0xB3, 0x51, 0x05, (byte) 0xE7, (byte) 0xEB};
    private static final int P = com.sun.jna.Native.POINTER_SIZE, L = com.sun.jna.Native.LONG_SIZE;
    /** sizeof(ImageCodecInfo) here: two GUIDs, five pointers, four DWORDs, two pointers. */
    private static final int RECORD = 48 + 7 * P;

    private static int status(Parameter ret, int status) {
        set(ret, status);
        return 0;
    }

    private static int mimeBytes() {
        int size = 0;
        for (String encoder : ENCODERS) {
            size += 2 * encoder.length() + 12;
        }
        return size;
    }

    public long GdiplusStartup(Parameter ret, Pointer token, Pointer input, Pointer output) {
        out(token, 1);
        return status(ret, OK);
    }

    /** A DDB becomes a 32bpp RGB image. */
    public long GdipCreateBitmapFromHBITMAP(Parameter ret, Parameter bitmap, Parameter palette, Pointer image) {
        Gdi32.Bitmap source = get(bitmap, Gdi32.Bitmap.class);
        int w = source.image.getWidth(), h = source.image.getHeight();
        BufferedImage copy = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        copy.setRGB(0, 0, w, h, source.image.getRGB(0, 0, w, h, null, 0, w), 0, w);
        out(image, put(copy));
        return status(ret, OK);
    }

    public long GdipGetImageGraphicsContext(Parameter ret, Parameter image, Pointer graphics) {
        out(graphics, put(get(image, BufferedImage.class).createGraphics()));
        return status(ret, OK);
    }

    public long GdipSetInterpolationMode(Parameter ret, Parameter graphics, Parameter mode) {
        Graphics2D g = get(graphics, Graphics2D.class);
        int m = (int) val(mode);
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, m == 5 ? RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR
                : m == 2 || m == 4 || m == 7 ? RenderingHints.VALUE_INTERPOLATION_BICUBIC : RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        return status(ret, OK);
    }

    public long GdipDrawImageRectI(Parameter ret, Parameter graphics, Parameter image, Parameter x, Parameter y,
                                   Parameter width, Parameter height) {
        get(graphics, Graphics2D.class).drawImage(get(image, BufferedImage.class), (int) val(x), (int) val(y), (int) val(width), (int) val(height), null);
        return status(ret, OK);
    }

    public long GdipDeleteGraphics(Parameter ret, Parameter graphics) {
        ((Graphics2D) HANDLES.remove(val(graphics))).dispose();
        return status(ret, OK);
    }

    /** A new 32-bit bitmap: the image over the opaque background colour. */
    public long GdipCreateHBITMAPFromBitmap(Parameter ret, Parameter image, Pointer bitmap, Parameter background) {
        BufferedImage source = get(image, BufferedImage.class);
        Gdi32.Bitmap result = new Gdi32.Bitmap(source.getWidth(), source.getHeight(), 32);
        Graphics2D g = result.image.createGraphics();
        g.setColor(new Color((int) val(background) | 0xFF000000));
        g.fillRect(0, 0, source.getWidth(), source.getHeight());
        g.drawImage(source, 0, 0, null);
        g.dispose();
        out(bitmap, put(result));
        return status(ret, OK);
    }

    public long GdipDisposeImage(Parameter ret, Parameter image) {
        HANDLES.remove(val(image));
        return status(ret, OK);
    }

    public long GdipGetImageEncodersSize(Parameter ret, Pointer count, Pointer size) {
        out(count, ENCODERS.length);
        out(size, ENCODERS.length * RECORD + mimeBytes());
        return status(ret, OK);
    }

    /** The records (CLSID, MIME type, flags, version; no other strings), then the MIME strings they point at. */
    public long GdipGetImageEncoders(Parameter ret, Parameter count, Parameter size, Pointer encoders) {
        com.sun.jna.Pointer m = mem(encoders);
        long text = ENCODERS.length * RECORD;
        for (int i = 0; i < ENCODERS.length; i++) {
            long record = (long) i * RECORD;
            m.write(record, new int[]{0x557CF400 + ENCODERS[i].charAt(0) - '0', 0x11D31A04}, 0, 2);
            m.write(record + 8, CLSID_TAIL, 0, 8);
            byte[] mime = ("image/" + ENCODERS[i].substring(1) + '\0').getBytes(StandardCharsets.UTF_16LE);
            m.write(text, mime, 0, mime.length);
            m.setPointer(record + 32 + 4 * P, m.share(text));
            text += 2 * ENCODERS[i].length() + 12;
            m.write(record + 32 + 5 * P, new int[]{0x10007, 1}, 0, 2);
        }
        return status(ret, OK);
    }

    /** Saves through ImageIO; for JPEG the EncoderQuality parameter (a LONG percentage) sets the quality. */
    public long GdipSaveImageToFile(Parameter ret, Parameter image, Pointer file, Pointer clsid, Pointer parameters) {
        BufferedImage source = get(image, BufferedImage.class);
        com.sun.jna.Pointer id = mem(clsid);
        String format = null;
        for (String encoder : ENCODERS) {
            if (id.getInt(0) == 0x557CF400 + encoder.charAt(0) - '0') {
                format = encoder.substring(1);
            }
        }
        ImageWriter writer = ImageIO.getImageWritersByFormatName(format).next();
        ImageWriteParam param = writer.getDefaultWriteParam();
        com.sun.jna.Pointer list = mem(parameters);
        // EncoderParameters {ULONG Count; EncoderParameter {GUID; ULONG count; ULONG type; VOID *value} []} as laid out here
        int entry = (16 + 2 * L + P + 7) / 8 * 8;
        for (int i = 0; format.equals("jpeg") && list != null && i < list.getInt(0); i++) {
            long at = 8 + (long) i * entry;
            if (Arrays.equals(list.getByteArray(at, 16), QUALITY) && list.getInt(at + 16 + L) == 4) {
                param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
                param.setCompressionQuality(list.getPointer(at + 16 + 2 * L).getInt(0) / 100f);
            }
        }
        try (OutputStream out = new FileOutputStream(WideString.readFrom(file.getPointerHandle()));
             ImageOutputStream stream = ImageIO.createImageOutputStream(out)) {
            writer.setOutput(stream);
            writer.write(null, new IIOImage(source, null, null), param);
        } catch (IOException e) {
            return status(ret, WIN32_ERROR);
        } finally {
            writer.dispose();
        }
        return status(ret, OK);
    }
}
