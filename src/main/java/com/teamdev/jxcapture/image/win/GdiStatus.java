package com.teamdev.jxcapture.image.win;

import com.jniwrapper.Int;
import com.teamdev.jxcapture.GpStatus;

import java.lang.reflect.Field;

/**
 * Int out-parameter that receives a GDI+ status code.
 */
final class GdiStatus extends Int {

  public final void checkStatus() {
    int status = (int)getValue();
    // Any value other than GpStatus.Ok throws. The message names the matching constant in GpStatus, or
    // null when none matches.
    if (status != GpStatus.Ok.getValue()) {
      String statusName = null;
      for (Field field : GpStatus.class.getDeclaredFields()) {
        if (GpStatus.class.isAssignableFrom(field.getType())) {
            try {
              GpStatus currentStatus = (GpStatus) field.get(null);
              if (currentStatus.getValue() == status) {
                statusName = field.getName();
              }
            } catch (IllegalAccessException ignored) {
          }
        }
      }
      throw new RuntimeException("Failed status: " + statusName);
    }
    
  }

}
