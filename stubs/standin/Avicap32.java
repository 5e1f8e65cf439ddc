// Stands in for Windows avicap32 (Video for Windows capture): one synthetic capture device, driver 0, whose
// 320x240 24-bit frames are a test pattern of eight colour bars with a frame counter block moving across.
package standin;

import static standin.Gdi32.*;

import com.jniwrapper.Callback;
import com.jniwrapper.Parameter;

import java.nio.charset.StandardCharsets;

public class Avicap32 {
    private static final int WIDTH = 320, HEIGHT = 240;
    private static final int[] BARS = {0xFFFFFF, 0xFFFF00, 0x00FFFF, 0x00FF00, 0xFF00FF, 0xFF0000, 0x0000FF, 0x000000};

    /** A capture window, always connected to driver 0. */
    static final class CaptureWindow {
        private Callback frameCallback;
        private int frames;

        long message(int message, long wParam, Parameter lParam) {
            switch (message) {
                case 0x40A: // WM_CAP_DRIVER_CONNECT
                    return wParam == 0 ? 1 : 0;
                case 0x405: // WM_CAP_SET_CALLBACK_FRAME
                    frameCallback = lParam instanceof Callback ? (Callback) lParam : null;
                    return 1;
                case 0x42C: { // WM_CAP_GET_VIDEOFORMAT: a BITMAPINFOHEADER
                    com.sun.jna.Pointer m = mem(lParam);
                    m.write(0, new int[]{40, WIDTH, HEIGHT}, 0, 3);
                    m.setShort(12, (short) 1);
                    m.setShort(14, (short) 24);
                    m.setInt(20, WIDTH * HEIGHT * 3);
                    return 40;
                }
                case 0x40B: // WM_CAP_DRIVER_DISCONNECT
                case 0x42D: // WM_CAP_SET_VIDEOFORMAT: the frames are BI_RGB 24 anyway
                    return 1;
                case 0x43D: // WM_CAP_GRAB_FRAME_NOSTOP
                    return grab();
                default:
                    return 0;
            }
        }

        /** Builds a bottom-up BGR frame, hands it to the frame callback in a VIDEOHDR, returns TRUE. */
        private long grab() {
            int stride = WIDTH * 3;
            com.sun.jna.Memory data = new com.sun.jna.Memory((long) stride * HEIGHT);
            byte[] row = new byte[stride];
            int block = (frames++ * 8) % (WIDTH - 16);
            for (int y = 0; y < HEIGHT; y++) {
                int top = HEIGHT - 1 - y;
                for (int x = 0; x < WIDTH; x++) {
                    int rgb = top >= 8 && top < 24 && x >= block && x < block + 16 ? 0x808080 : BARS[x * 8 / WIDTH];
                    row[3 * x] = (byte) rgb;
                    row[3 * x + 1] = (byte) (rgb >> 8);
                    row[3 * x + 2] = (byte) (rgb >> 16);
                }
                data.write((long) y * stride, row, 0, stride);
            }
            com.sun.jna.Memory header = new com.sun.jna.Memory(72);
            header.clear();
            header.setPointer(0, data);
            header.setInt(8, (int) data.size());
            header.setInt(12, (int) data.size());
            if (frameCallback != null) {
                User32.fire(frameCallback, 0, com.sun.jna.Pointer.nativeValue(header));
            }
            return 1;
        }
    }

    /** Only a name, and only for driver 0. */
    public void capGetDriverDescriptionW(Parameter ret, Parameter index, Parameter name, Parameter nameSize,
                                         Parameter version, Parameter versionSize) {
        if (val(index) == 0) {
            byte[] bytes = "Test Pattern Camera\0".getBytes(StandardCharsets.UTF_16LE);
            mem(name).write(0, bytes, 0, bytes.length);
            set(ret, 1);
        }
    }

    public void capCreateCaptureWindowW(Parameter ret, Parameter name, Parameter style, Parameter x, Parameter y,
                                        Parameter width, Parameter height, Parameter parent, Parameter id) {
        set(ret, put(new CaptureWindow()));
    }
}
