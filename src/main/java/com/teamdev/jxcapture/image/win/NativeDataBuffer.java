/*
 * Presents a native memory block to a Raster as a single-bank byte DataBuffer, reading the bytes
 * into a Java array on the first element access.
 */
package com.teamdev.jxcapture.image.win;

import com.jniwrapper.MemoryBuffer;

import java.awt.image.DataBuffer;

final class NativeDataBuffer extends DataBuffer {

  private MemoryBuffer buffer;
  private byte[] data;
  private byte[][] banks;

  public NativeDataBuffer(MemoryBuffer buffer, int size) {
    super(TYPE_BYTE, size);
    
    this.buffer = buffer;
    
    banks = new byte[1][];
    // data is still null here; load() replaces this entry once the bytes are read.
    banks[0] = data;
  }

  @Override
  public final int getElem(int i) {
    load();
    // Masking with 0xFF returns each byte as an unsigned value from 0 to 255.
    return data[i] & 0xFF;
  }

  @Override
  public final int getElem(int bank, int i) {
    load();
    return banks[bank][i] & 0xFF;
  }

  @Override
  public final void setElem(int i, int val) {
    load();
    data[i+offset] = (byte) val;
  }

  @Override
  public final void setElem(int bank, int i, int val) {
    load();
    banks[bank][i+offsets[bank]] = (byte) val;
  }
  
  // native memory is copied lazily on first access
  private void load() {
    if (data == null) {
      data = buffer.readByteArray(0, size);
      banks[0] = data;
    }
  }
  
}
