/*
 * Comparator that orders reflected fields by their Order annotation value; YamlBase uses it to
 * sort fields before writing them.
 */
package com.ralrevan.common.base;

import com.ralrevan.common.annotation.Order;
import com.whitecryption.jcp.generated.fcam;

import java.lang.reflect.Field;
import java.util.Comparator;

final class YamlBase$1 implements Comparator {
  static {
    fcam.initialize();
    __scpClassInit();
  }

  static void __scpClassInit() {}

  /**
   * Fields with an Order come first, in ascending order; the rest keep their places.
   */
  public int compare(Field f1, Field f2) {
    final Order o1 = f1.getAnnotation(Order.class), o2 = f2.getAnnotation(Order.class);
    // Unannotated fields get Double.MAX_VALUE and sort last; they compare equal to each other, and
    // Arrays.sort on objects is stable, so they keep their gathered order.
    return Double.compare(o1 == null ? Double.MAX_VALUE : SCP_Wrapper$0(o1), o2 == null ? Double.MAX_VALUE : SCP_Wrapper$0(o2));
  }

  @Override
  public int compare(Object o1, Object o2) {
    return compare((Field) o1, (Field) o2);
  }

  private static double SCP_Wrapper$0(Order order) {
    return order.value();
  }
}
