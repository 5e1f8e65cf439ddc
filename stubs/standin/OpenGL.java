// Stands in for macOS OpenGL as the project uses it: reading the front buffer of the current full-screen
// context, which shows its display (the screen read with java.awt.Robot). Packed pixel types are laid out in
// the byte order of the Mac being played: big-endian when com.jniwrapper.PlatformContext says PowerPC.
package standin;

import com.jniwrapper.Parameter;
import com.jniwrapper.PlatformContext;
import com.jniwrapper.Pointer;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;

public class OpenGL {
    private int alignment = 4, rowLength;

    public void glReadBuffer(Parameter ret, Parameter mode) {
    }

    public void glFinish(Parameter ret) {
    }

    public void glPixelStorei(Parameter ret, Parameter name, Parameter value) {
        if (CoreFoundation.num(name) == 0xD05)
            alignment = (int) CoreFoundation.num(value);
        else if (CoreFoundation.num(name) == 0xD02)
            rowLength = (int) CoreFoundation.num(value);
    }

    /** GL_BGRA with GL_UNSIGNED_INT_8_8_8_8_REV or GL_UNSIGNED_INT_8_8_8_8; row 0 is the bottom row. */
    public void glReadPixels(Parameter ret, Parameter x, Parameter y, Parameter w, Parameter h,
                             Parameter format, Parameter type, Pointer pixels) {
        Rectangle display = ObjC.currentDisplay();
        if (display == null) {
            System.err.println("OpenGL stand-in: no current full-screen context");
            return;
        }
        int width = (int) CoreFoundation.num(w), height = (int) CoreFoundation.num(h);
        int left = (int) CoreFoundation.num(x), bottom = (int) CoreFoundation.num(y);
        BufferedImage screen = CoreGraphics.screen(new Rectangle(display.x + left,
                display.y + display.height - bottom - height, width, height));
        int stride = rowLength > 0 ? rowLength * 4 : (width * 4 + alignment - 1) / alignment * alignment;
        // 8_8_8_8 packs B,G,R,A from the high byte down; _REV from the low byte up.
        boolean highFirst = CoreFoundation.num(type) == 0x8035;
        boolean bigEndian = PlatformContext.isPPC();
        com.sun.jna.Pointer out = CoreFoundation.target(pixels);
        for (int r = 0; r < height; r++)
            for (int c = 0; c < width; c++) {
                int argb = screen.getRGB(c, height - 1 - r);
                int packed = highFirst ? (argb & 0xFF) << 24 | (argb >> 8 & 0xFF) << 16 | (argb >> 16 & 0xFF) << 8 | argb >>> 24 : argb;
                out.setInt((long) r * stride + c * 4, bigEndian ? Integer.reverseBytes(packed) : packed);
            }
    }
}
