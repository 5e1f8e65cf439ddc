/*
 * Captures a window, the screen or a video frame into a GDI bitmap on Windows, then converts,
 * rescales, saves or copies it. takeSnapshot frees the previous bitmap and device context, then
 * fills the bitmap, dc and size fields that the other methods read under the same lock. getImage,
 * resize, save and copyToClipboard each call ensureSnapshot first, so a snapshot is taken on
 * demand if none exists. Scaling and saving go through GDI+ by way of GdiPlusImage, GdiGraphics
 * and GdiPlus, while getImage reads pixels with GetDIBits into a NativeDataBuffer.
 */
package com.teamdev.jxcapture.image.win;

import com.jniwrapper.Bool;
import com.jniwrapper.ComplexArray;
import com.jniwrapper.DataBufferFactory;
import com.jniwrapper.Function;
import com.jniwrapper.Int;
import com.jniwrapper.Int32;
import com.jniwrapper.MemoryBuffer;
import com.jniwrapper.Parameter;
import com.jniwrapper.Pointer;
import com.jniwrapper.PrimitiveArray;
import com.jniwrapper.UInt;
import com.jniwrapper.UInt32;
import com.jniwrapper.UInt8;
import com.teamdev.jxcapture.BitmapHandle;
import com.teamdev.jxcapture.BitmapInfoHeader;
import com.teamdev.jxcapture.CompatibleBitmap;
import com.teamdev.jxcapture.CompressionQuality;
import com.teamdev.jxcapture.DeviceContext;
import com.teamdev.jxcapture.Gdi32Library;
import com.teamdev.jxcapture.IconHelper;
import com.teamdev.jxcapture.IconInfo;
import com.teamdev.jxcapture.ImageCapture;
import com.teamdev.jxcapture.ImageCodecInfo;
import com.teamdev.jxcapture.InterpolationMode;
import com.teamdev.jxcapture.OwnedDeviceContext;
import com.teamdev.jxcapture.image.ImageFormat;
import com.teamdev.jxcapture.image.ImageSource;
import com.teamdev.jxcapture.video.Desktop;
import com.teamdev.jxcapture.video.FullScreen;
import com.teamdev.jxcapture.video.VideoSource;
import com.teamdev.jxcapture.video.WindowSource;
import com.teamdev.jxdesktop.WindowManager;
import com.teamdev.jxdesktop.win32.CursorInfo;
import com.teamdev.jxdesktop.win32.Handle;
import com.teamdev.jxdesktop.win32.Rect;
import com.teamdev.jxdesktop.win32.Win32Exception;
import com.teamdev.jxdesktop.win32.Win32Point;
import com.teamdev.jxdesktop.win32.Win32Window;
import com.teamdev.jxdesktop.win32.ole.WideStringPointer;
import com.teamdev.jxdesktop.win32.ui.SystemMetrics;
import com.teamdev.jxdesktop.win32.ui.User32;
import com.teamdev.jxdesktop.win32.ui.Wnd;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.awt.image.ComponentSampleModel;
import java.awt.image.DataBuffer;
import java.awt.image.Raster;
import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WindowsImageCapture extends ImageCapture {

  private final static Logger logger = LoggerFactory.getLogger(WindowsImageCapture.class);

  /**
   * Guards bitmap, dc and size, which takeSnapshot replaces while the other methods read them.
   */
  private final Object lock = new Object();
  
  /**
   * Sets the bit count and the bytes per pixel that getImage uses to read the pixels.
   */
  private final BitmapType bitmapType = BitmapType.RGB32;

  //after resize the captured bitmap is replaced with an instance of SizedBitmap
  private BitmapHandle bitmap;
  /**
   * Memory DC kept after a screen or window capture, which getImage passes to GetDIBits; the video
   * branch does not set it.
   */
  private OwnedDeviceContext dc;
  private Dimension size = new Dimension();

  /**
   * Takes snapshot of the captured region and holds it in memory.
   */
  @Override
  public ImageCapture takeSnapshot() {
    synchronized (lock) {
      // The old handles are freed before the fields are replaced.
      releaseResources();
      try {
        ImageSource source = getImageSource();
        if (source instanceof WindowSource) {
          WindowSource windowSource = (WindowSource) source;
          
          // make sure that we have the latest information
          windowSource.updateSize();
          
          Win32Window window = (Win32Window) windowSource.getWindow();
          
          Wnd hwnd = window.getWindow();
          if (!hwnd.isWindow()) {
            throw new IllegalStateException("The specified window handle is invalid");
          }
          DeviceContext wndDc = new DeviceContext(hwnd);
          // The memory DC is compatible with the window's DC, so the bitmap built from wndDc can
          // be selected into it.
          dc = OwnedDeviceContext.createCompatibleDC(wndDc);

          Rect windowBounds = hwnd.getBounds();
          Rectangle bounds = window.getBounds();

          // half of the difference between the native window size and the reported bounds
          int xOrg = (windowBounds.getWidth() - bounds.width) / 2;
          int yOrg = (windowBounds.getHeight() - bounds.height) / 2;
          
          Rectangle captureBounds = getCaptureArea();
          size.setSize(captureBounds.getSize());
          // The bitmap is sized to the capture area, not to the whole window.
          bitmap = new CompatibleBitmap(wndDc, size.width, size.height);
          // The previous bitmap is kept so it can be selected back after drawing.
          long oldBitmap = dc.selectObject((Handle) bitmap);
          wndDc.release();
          
          Function setWindowOrgEx = Gdi32Library.getInstance().getFunction("SetWindowOrgEx");
          // Moving the DC's window origin to the capture area's corner plus the border offset
          // makes PrintWindow's output start the capture area at pixel (0,0) of the bitmap.
          setWindowOrgEx.invoke(null, dc, new Int(captureBounds.x + xOrg), 
                                         new Int(captureBounds.y + yOrg), 
                                         new Pointer.Void());
          
          if (!hwnd.printWindow(dc)) {
            throw new IllegalStateException("Unable to capture specified UIElement");
          }
          
          if (isIncludeCursor()) {
            // The window's screen position minus the border offset maps screen cursor coordinates
            // into the bitmap.
            drawCursor(dc, bounds.x - xOrg, bounds.y - yOrg);
          }
          
          // Deselects the bitmap so that GetDIBits or GDI+ can read it later.
          dc.selectObject(new Handle(oldBitmap));
        } else if (source instanceof FullScreen || source instanceof Desktop) {
          Rectangle captureBounds = getCaptureArea();

          // A DC for the whole display, deleted in the finally block; the compatible memory DC
          // stays in dc.
          OwnedDeviceContext desktopDc = OwnedDeviceContext.createDC("DISPLAY", null, null, null);
          try {
            dc = OwnedDeviceContext.createCompatibleDC(desktopDc);
            
            int srcX = 0;
            int srcY = 0;
            if (source instanceof Desktop) {
              Desktop desktop = (Desktop) source;
              Rectangle virtualDesktop = desktop.getBounds();
              srcX = virtualDesktop.x;
              srcY = virtualDesktop.y;
            } else {
              // FullScreen covers the virtual screen, whose origin is non-zero as well.
              Rectangle virtualScreen = WindowManager.getInstance().getFullScreen().getBounds();
              srcX = virtualScreen.x;
              srcY = virtualScreen.y;
            }
            
            // The capture area is relative to the source's origin: a virtual screen at (-1920, 0)
            // with an area at (10, 20) copies from (-1910, 20).
            srcX += captureBounds.x;
            srcY += captureBounds.y;
            
            size = captureBounds.getSize();
            bitmap = new CompatibleBitmap(desktopDc, size.width, size.height);
            long oldBitmap = dc.selectObject((Handle) bitmap);
            
            long operation = OwnedDeviceContext.RasterOperation.SRCCOPY.getValue();
            // CAPTUREBLT is OR-ed in only when transparent windows are requested.
            if (isCaptureTransparentWindows()) {
              operation |= OwnedDeviceContext.RasterOperation.CAPTUREBLT.getValue();
            }
    
            OwnedDeviceContext.bitBlt(dc, 0, 0, captureBounds.width,
                       captureBounds.height, desktopDc, 
                       srcX, srcY, new OwnedDeviceContext.RasterOperation(operation));
            
            if (isIncludeCursor()) {
              // srcX and srcY are the screen coordinates of bitmap pixel (0,0), which drawCursor
              // subtracts from the cursor position.
              drawCursor(dc, srcX, srcY);
            }
            
            dc.selectObject(new Handle(oldBitmap));
          } finally {
            desktopDc.deleteDC();
          }
        } else {
          VideoSource videoSource = (VideoSource) source;
          Object data = videoSource.getData();
          // Only ImmutableBitmap frames are supported; the sub-image becomes the snapshot and the
          // full frame is deleted at once.
          if (data instanceof ImmutableBitmap) {
            ImmutableBitmap original = (ImmutableBitmap) data;
            bitmap = original.getSubImage(getCaptureArea());
            original.deleteObject();
          } else {
            throw new IllegalArgumentException("Unsupported data type: " + data);
          }
        }
      } catch (Exception e) {
        logger.debug("Failed to take snapshot", e);
        // Every failure, the state checks above included, reaches the caller wrapped in a
        // RuntimeException.
        throw new RuntimeException("Failed to take snapshot", e);
      }
    }
    return this;
  }

  /**
   * Converts captured image to the <code>BufferedImage</code> format.
   *
   * @return converted image.
   */
  @Override
  public BufferedImage getImage() {
    ensureSnapshot();
    
    synchronized (lock) {
      // Video snapshots convert themselves; the path below reads the pixels through dc.
      if (bitmap instanceof ImmutableBitmap) {
        return bitmap.toImage();
      }
  
      BitmapInfoHeader header = new BitmapInfoHeader();
      header.setHeaderSize(header.getLength());
      header.setWidth(size.width);
      //we use negative height because we want the image in the top-down order.
      header.setHeight(-size.height);
      header.setPlanes(1);
      header.setBitCount(bitmapType.getBitCount());
      header.setCompression(BitmapHandle.Compression.RGB);
  
      // If getRgbSize() returned 4, a 100 by 50 image would need 20000 bytes plus 12 spare, 20012
      // in all.
      int rgbBufferSize = (size.width * size.height) * bitmapType.getRgbSize();
      int bufferSize = rgbBufferSize + (3 * bitmapType.getRgbSize());
  
      MemoryBuffer rgbBuffer = DataBufferFactory.getInstance().allocateMemoryBuffer(bufferSize);
      Pointer.Void pointer = new Pointer.Void(rgbBuffer.getHandle());
      Int lines = new Int();
      long res = BitmapHandle.FUNCTION_GET_DIBITS.invoke(lines, new Parameter[]
          {
              dc,
              bitmap,
              new UInt(),
              new UInt(size.height),
              pointer,
              new Pointer(header),
              new UInt(0)
          });
  
      // Zero lines copied means the call failed; res is passed to the exception as the error code.
      if (lines.getValue() == 0) {
        throw new Win32Exception(res);
      }
      
      // The whole allocated length is exposed, but the sample model only addresses width times
      // height pixels.
      NativeDataBuffer dataBuffer = new NativeDataBuffer(rgbBuffer, rgbBuffer.getLength());
      
      // pixels are stored in BGR byte order
      ComponentSampleModel sampleModel = new ComponentSampleModel(DataBuffer.TYPE_BYTE, size.width, size.height,
        bitmapType.getRgbSize(), size.width * bitmapType.getRgbSize(), new int[]{2, 1, 0});
      // Each pixel takes getRgbSize() bytes and each row takes width times that; band offsets
      // {2,1,0} read red, green and blue from bytes 2, 1 and 0.
      Raster raster = Raster.createRaster(sampleModel, dataBuffer, new Point());
      
      BufferedImage image = new BufferedImage(size.width, size.height, BufferedImage.TYPE_INT_RGB);
      // setData copies the raster's samples into the image, which triggers NativeDataBuffer's lazy
      // read of native memory.
      image.setData(raster);
      
      return image;
    }
  }
  
  @Override
  public ImageCapture resize(Dimension size, InterpolationMode mode) {
    ensureSnapshot();
    
    synchronized (lock) {
      try {
        // The source is the current snapshot wrapped as a GDI+ image; the destination is a new
        // bitmap of the requested size that GDI+ draws into.
        GdiPlusImage srcImage = new GdiPlusImage(bitmap);
        
        BitmapHandle dstBitmap = new CompatibleBitmap(size.width, size.height);
        GdiPlusImage dstImage = new GdiPlusImage(dstBitmap);
        
        GdiGraphics graphics = new GdiGraphics(dstImage);
        GdiStatus status = new GdiStatus();
        GdiPlus.getFunction("GdipSetInterpolationMode").invoke(
          status, graphics, new Int(mode.ordinal()));
        status.checkStatus();
        
        Rectangle dstRectangle = new Rectangle(new Point(), size);
        status = new GdiStatus();
        // Draws the whole source scaled into the rectangle from (0,0) to the requested width and
        // height.
        GdiPlus.getFunction("GdipDrawImageRectI").invoke(status, new Parameter[] {
          graphics, srcImage,
          new Int(dstRectangle.x), new Int(dstRectangle.y),
          new Int(dstRectangle.width), new Int(dstRectangle.height)
        });
        status.checkStatus();
        
        // The graphics object is deleted and the source disposed before the old bitmap they refer
        // to is deleted.
        GdiPlus.getFunction("GdipDeleteGraphics").invoke(new Int32(), graphics);
        
        srcImage.dispose();
        
        bitmap.deleteObject();
        // The old snapshot is replaced by an empty SizedBitmap whose handle
        // GdipCreateHBITMAPFromBitmap writes, using white as the background colour.
        bitmap = new SizedBitmap(size);
        status = new GdiStatus();
        GdiPlus.getFunction("GdipCreateHBITMAPFromBitmap").invoke(status, dstImage, 
          new Pointer(bitmap), new UInt32(Color.WHITE.getRGB()));
        status.checkStatus();
        
        dstImage.dispose();
        dstBitmap.deleteObject();
        
        // size is updated last, so a failure at any earlier step leaves the previous dimensions in
        // place.
        this.size = new Dimension(size);
      } catch (Exception e) {
        // Every failure reaches the caller as a RuntimeException with the original as its cause.
        logger.debug("Failed to resize the image", e);
        throw new RuntimeException("Failed to resize the image", e);
      }
    }
    return this;
  }
  
  /**
   * Saves captured area in file system using the specified file name, image
   * format and compression quality.
   *
   * @param file    file to save captured area in.
   * @param format  image format.
   * @param quality compression quality for lossy compression algorithms.
   * @return <code>true</code> if the image has been saved, <code>false</code>
   *         otherwise.
   */
  @Override
  public boolean save(File file, ImageFormat format, CompressionQuality quality) {
    if (format == null) {
      throw new IllegalArgumentException("Format is not specified");
    }
    if (file == null) {
      throw new IllegalArgumentException("Output file is not specified");
    }
    ensureSnapshot();

    synchronized (lock) {
      // The image is disposed after the save call, or after no encoder matches.
      GdiPlusImage image = new GdiPlusImage(bitmap);

      UInt size = new UInt();
      UInt num = new UInt();
      // First pass: GDI+ reports how many encoders exist and how many bytes their descriptions
      // need.
      GdiPlus.getImageEncodersSize(num, size);

      // A byte array of exactly that size receives the encoder descriptions.
      PrimitiveArray arr = new PrimitiveArray(UInt8.class, (int) size.getValue());
      Pointer temp = new Pointer(arr);
      
      GdiPlus.getImageEncoders(num, size, temp);

      ImageCodecInfo info = new ImageCodecInfo();
      ComplexArray encoders = new ComplexArray(info, (int) num.getValue());
      // The filled bytes are read as num ImageCodecInfo records so that their fields can be used.
      temp.castTo(new Pointer(encoders));

      for (int i = 0; i < encoders.getElementCount(); i++) {
        ImageCodecInfo current = (ImageCodecInfo) encoders.getElement(i);
        String mimeType = current.mimeType.getValue();

        // The encoder is chosen by MIME type, ignoring case: a format id of png would match
        // image/png.
        if (mimeType.equalsIgnoreCase("image/" + format.getId())) {
          com.teamdev.jxdesktop.win32.ole.GUID encoderGuid = current.clsid;

          Pointer encoderParamsPointer;
          if (quality != null) {
            GdiPlusImage.EncoderParameter param = GdiPlusImage.EncoderParameter.createQualityParameter(quality);
            GdiPlusImage.EncoderParameters encoderParams = new GdiPlusImage.EncoderParameters(new GdiPlusImage.EncoderParameter[]{param});
            encoderParamsPointer = new Pointer(encoderParams);
          } else {
            // A null pointer leaves the encoder's own default parameters in use.
            encoderParamsPointer = new Pointer(null, true);
          }

          GdiStatus status = new GdiStatus();
          GdiPlus.getFunction("GdipSaveImageToFile").invoke(status, 
            image, new WideStringPointer(file.getAbsolutePath()), 
            new Pointer(encoderGuid), encoderParamsPointer);
          // Disposing before the status check means a failed save does not leave the image
          // allocated.
          image.dispose();
          status.checkStatus();
          return true;
        }
      }
      image.dispose();
    }

    // Reached when no encoder's MIME type matches the format.
    return false;
  }
  
  /**
   * Checks without holding the lock; takeSnapshot takes the lock itself.
   */
  private void ensureSnapshot() {
    boolean hasSnapshot = bitmap != null && !bitmap.isNull();
    if (!hasSnapshot) {
      takeSnapshot();
    }
  }

  /**
   * Each field is set to null only after its handle is deleted; a failed delete is logged and the
   * field is kept.
   */
  private void releaseResources() {
    synchronized (lock) {
      if (bitmap != null && !bitmap.isNull()) {
        try {
          bitmap.deleteObject();
          bitmap = null;
        } catch (Exception e) {
          logger.debug("Failed to release bitmap", e);
        }
      }

      if (dc != null && !dc.isNull()) {
        try {
          OwnedDeviceContext.deleteDC(dc);
          dc = null;
        } catch (Exception e) {
          logger.debug("Failed to delete DC", e);
        }
      }
    }
  }

  /**
   * dx and dy are the screen coordinates of the bitmap's top-left pixel; the cursor is drawn at
   * its screen position minus the hotspot minus that origin.
   */
  private void drawCursor(OwnedDeviceContext cursorDc, int dx, int dy) {
    Function getCursorInfo = User32.getInstance().getFunction("GetCursorInfo");
    CursorInfo info = new CursorInfo();
    getCursorInfo.invoke(new Bool(), new Pointer(info));

    Handle hCursor = info.getCursor();

    // No cursor handle, or a hidden cursor, means there is nothing to draw.
    if (hCursor.isNull() || (info.getFlags() & CursorInfo.SHOWING) == 0) {
      return;
    }

    Win32Point position = info.getPosition();
    int x = (int) position.getX();
    int y = (int) position.getY();
    int width = SystemMetrics.get(SystemMetrics.CXCURSOR);
    int height = SystemMetrics.get(SystemMetrics.CYCURSOR);

    IconHelper cursor = new IconHelper(hCursor.getValue());
    try {
      IconInfo iconInfo = cursor.getIconInfo();

      // Example: a cursor at (500, 300) with hotspot (1, 1) and origin (100, 50) is drawn at (399,
      // 249).
      x -= iconInfo.getXHotspot().getValue();
      y -= iconInfo.getYHotspot().getValue();

      Handle hBrush = new Handle();
      cursorDc.drawIconEx(x - dx, y - dy, cursor, width, height, 0, hBrush, 3);
      
      // The colour and mask bitmaps returned with the icon info are freed after drawing.
      deleteBitmap(iconInfo.getColor());
      deleteBitmap(iconInfo.getMask());
    } catch (Exception e) {
      // Cursor failures are only logged, so the capture still succeeds without the cursor.
      logger.debug("Failed to obtain cursor icon info", e);
    }
  }
  
  private static void deleteBitmap(BitmapHandle bitmap) {
    if (bitmap != null && !bitmap.isNull()) {
      bitmap.deleteObject();
    }
  }

  /**
   * Copies captured image to the system's clipboard.
   */
  @Override 
  public void copyToClipboard() {
    ensureSnapshot();
    
    synchronized (lock) {
      try {
        User32 user32 = User32.getInstance();

        Function openClipboard = user32.getFunction("OpenClipboard");
        Bool res = new Bool();
        // Opens the clipboard with an empty handle; a false result throws with the returned error.
        long error = openClipboard.invoke(res, new Handle());
        if (!res.getValue()) {
          throw new Win32Exception(error);
        }

        Function emptyClipboard = user32.getFunction("EmptyClipboard");
        // Clears the earlier contents so that only the bitmap remains.
        error = emptyClipboard.invoke(res);
        if (!res.getValue()) {
          throw new Win32Exception(error);
        }

        Handle hDib = new Handle();
        // The clipboard owns the bitmap it is given, so it gets a copy (CopyImage, IMAGE_BITMAP).
        Handle copy = new Handle();
        user32.getFunction("CopyImage").invoke(copy, bitmap, new UInt(0), new Int(0), new Int(0), new UInt(0));
        Function setClipboardData = user32.getFunction("SetClipboardData");
        // Format 2 is CF_BITMAP, so the copy of bitmap is passed as the clipboard data.
        error = setClipboardData.invoke(hDib, new UInt(2), copy);
        // A null returned handle means SetClipboardData failed.
        if (hDib.isNull()) {
          throw new Win32Exception(error);
        }

        Function closeClipboard = user32.getFunction("CloseClipboard");
        // This closes the clipboard on success; the catch block closes it on failure.
        closeClipboard.invoke(res);
      } catch (Exception e) {
        // Closes the clipboard in case this thread still holds it open.
        User32.getInstance().getFunction("CloseClipboard").invoke(new Bool());
        logger.debug("Failed to copy image to clipboard", e);
        throw new RuntimeException("Failed to copy to clipboard", e);
      }
    }
  }
  
  @Override
  public void release() {
    // After this, the next method that calls ensureSnapshot takes a new snapshot.
    releaseResources();
  }

}
