package com.ralrevan.common.base;

import com.ralrevan.common.annotation.ExcludeNumber;
import com.ralrevan.common.annotation.ExcludeString;
import com.ralrevan.common.annotation.FlatField;
import com.whitecryption.jcp.generated.fcam;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

/**
 * YAML 编码
 */
public class YamlBase {

  static {
    // Runs before this class's own __scpClassInit; keep these two calls in this order.
    fcam.initialize();
    __scpClassInit();
  }

  public YamlBase() {
  }

  static native void __scpClassInit();

  /**
   * Appends obj to sb as YAML, with marginBlanks passed down to each nested append call.
   */
  public static native void append(StringBuilder sb, String marginBlanks, Object obj);

  private static native void appendField(StringBuilder sb, String marginBlanks, String name, Object value);

  private static native void appendLine(StringBuilder sb, String marginBlanks, String name, String value);

  private static native void appendArray(StringBuilder sb, String marginBlanks, Object[] arr);

  private static native void appendList(StringBuilder sb, String marginBlanks, List list);

  private static native void appendMap(StringBuilder sb, String marginBlanks, Map<String, Object> map);

  private static native Object getFieldValue(Object data, Field f);

  private static native boolean isStatic(Field m);

  private static native String pickFieldForValue(Object data, String fieldName);

  private static native boolean isPrimitiveOrPrimitiveWrapperOrString(Object value);

  /**
   * Returns the string held by an ExcludeString annotation. It is private and no Java code in this
   * class calls it, so keep its name and signature.
   */
  private static String SCP_Wrapper$0(ExcludeString excludeString) {
    return excludeString.value();
  }

  /**
   * Returns the number held by an ExcludeNumber annotation as a double. Keep its name and
   * signature for the same reason.
   */
  private static double SCP_Wrapper$1(ExcludeNumber excludeNumber) {
    return excludeNumber.value();
  }

  private static native String formatArrayWithBrackets(List list);

  /**
   * Returns targetFieldName from a FlatField annotation.
   */
  private static String SCP_Wrapper$2(FlatField flatField) {
    return flatField.targetFieldName();
  }

  private static native void sort(Field[] fieldsArray);
}
