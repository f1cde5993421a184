package com.ralrevan.common.base;

import com.ralrevan.common.annotation.Order;
import com.whitecryption.jcp.generated.fcam;

import java.lang.reflect.Field;
import java.util.Comparator;

/**
 * This is a raw Comparator, so sorting calls compare(Object, Object), not the Field overload.
 */
final class YamlBase$1 implements Comparator {
  static {
    fcam.initialize();
    __scpClassInit();
  }

  static native void __scpClassInit();

  public native int compare(Field f1, Field f2);

  @Override
  public native int compare(Object o1, Object o2);

  /**
   * Returns the Order annotation value as a double.
   */
  private static double SCP_Wrapper$0(Order order) {
    return order.value();
  }
}
