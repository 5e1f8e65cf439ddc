package com.teamdev.jxcapture.image.win;

import com.jniwrapper.Int;
import com.teamdev.jxcapture.e;

import java.lang.reflect.Field;

/**
 * Int out-parameter that receives a GDI+ status code.
 */
final class GdiStatus extends Int {

  public final void checkStatus() {
    int status = (int)getValue();
    // Any value other than e.a throws. The message names the matching constant in e, or null when
    // none matches.
    if (status != e.a.getValue()) {
      String statusName = null;
      for (Field field : e.class.getDeclaredFields()) {
        if (e.class.isAssignableFrom(field.getType())) {
            try {
              e currentStatus = (e) field.get(null);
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
