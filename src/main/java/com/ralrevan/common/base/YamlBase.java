/*
 * Writes an object graph as indented YAML-like text into a StringBuilder by reflection. append
 * gathers an object's fields from its class and superclasses, sorts them by Order, and skips
 * static, synthetic, null and excluded values. Each remaining field goes to appendField, which
 * picks a scalar line, an inline list, a block list, a map or a nested object. appendList,
 * appendMap and append call back into one another, adding two spaces of indent per level, so
 * nesting depth follows the data.
 */
package com.ralrevan.common.base;

import com.ralrevan.common.annotation.ExcludeNumber;
import com.ralrevan.common.annotation.ExcludeString;
import com.ralrevan.common.annotation.FlatField;
import com.whitecryption.jcp.generated.fcam;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * YAML 编码
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class YamlBase {

  static {
    fcam.initialize();
    __scpClassInit();
  }

  public YamlBase() {
  }

  static void __scpClassInit() {}

  // marginBlanks is the indent put before every line written for obj; a null obj writes nothing.
  public static void append(StringBuilder sb, String marginBlanks, Object obj) {
    if (obj == null) {
      return;
    }
    final List<Field> all = new ArrayList<>();
    // Subclass fields are gathered before superclass fields; the sort then moves Order-annotated
    // fields ahead and keeps this order for the rest.
    for (Class<?> c = obj.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
      all.addAll(Arrays.asList(c.getDeclaredFields()));
    }
    final Field[] fields = all.toArray(new Field[0]);
    sort(fields);
    for (Field f : fields) {
      // Synthetic fields, such as an inner class's reference to its outer instance, are not
      // written.
      if (isStatic(f) || f.isSynthetic()) {
        continue;
      }
      final Object value = getFieldValue(obj, f);
      final ExcludeString excludeString = f.getAnnotation(ExcludeString.class);
      final ExcludeNumber excludeNumber = f.getAnnotation(ExcludeNumber.class);
      final FlatField flatField = f.getAnnotation(FlatField.class);
      // A field is dropped when null, when its toString equals the ExcludeString value, or when it
      // is a Number whose double value equals the ExcludeNumber value; e.g. ExcludeNumber of -1
      // hides an int field holding -1.
      if (value == null
          || excludeString != null && SCP_Wrapper$0(excludeString).equals(value.toString())
          || excludeNumber != null && value instanceof Number && ((Number) value).doubleValue() == SCP_Wrapper$1(excludeNumber)) {
        continue;
      }
      // A FlatField is written under the value of the sibling field named by targetFieldName
      // instead of its own name; if that sibling holds "speed", the line starts with speed:.
      final String name = flatField == null ? f.getName() : pickFieldForValue(obj, SCP_Wrapper$2(flatField));
      appendField(sb, marginBlanks, name, value);
    }
  }

  private static void appendField(StringBuilder sb, String marginBlanks, String name, Object value) {
    // Object[] is handled below as a block list; only primitive arrays, which are not Object[],
    // are boxed here into a List.
    if (value != null && value.getClass().isArray() && !(value instanceof Object[])) {
      // a primitive array becomes a list of its boxed values
      final List<Object> boxed = new ArrayList<>();
      for (int i = 0; i < Array.getLength(value); i++) {
        boxed.add(Array.get(value, i));
      }
      value = boxed;
    }
    // Null reaches here only from map entries, since append filters null fields; String.valueOf
    // writes it as the text null.
    if (value == null || isPrimitiveOrPrimitiveWrapperOrString(value)) {
      appendLine(sb, marginBlanks, name, String.valueOf(value));
    } else if (value instanceof Object[]) {
      sb.append(marginBlanks).append(name).append(":\n");
      appendArray(sb, marginBlanks + "  ", (Object[]) value);
    } else if (value instanceof List) {
      final List list = (List) value;
      // A list is inline only if every element is null or scalar; an empty list counts as plain
      // and prints as [].
      boolean plain = true;
      for (Object item : list) {
        plain &= item == null || isPrimitiveOrPrimitiveWrapperOrString(item);
      }
      if (plain) {
        appendLine(sb, marginBlanks, name, formatArrayWithBrackets(list));
      } else {
        sb.append(marginBlanks).append(name).append(":\n");
        appendList(sb, marginBlanks + "  ", list);
      }
    } else if (value instanceof Map) {
      sb.append(marginBlanks).append(name).append(":\n");
      // The cast is unchecked; appendMap writes keys of any type through String.valueOf.
      appendMap(sb, marginBlanks + "  ", (Map<String, Object>) value);
    } else {
      sb.append(marginBlanks).append(name).append(":\n");
      // Any other object becomes a nested block of its own fields.
      append(sb, marginBlanks + "  ", value);
    }
  }

  private static void appendLine(StringBuilder sb, String marginBlanks, String name, String value) {
    sb.append(marginBlanks).append(name).append(": ").append(value).append('\n');
  }

  private static void appendArray(StringBuilder sb, String marginBlanks, Object[] arr) {
    appendList(sb, marginBlanks, Arrays.asList(arr));
  }

  private static void appendList(StringBuilder sb, String marginBlanks, List list) {
    for (Object item : list) {
      if (item == null || isPrimitiveOrPrimitiveWrapperOrString(item)) {
        sb.append(marginBlanks).append("- ").append(item).append('\n');
      } else {
        // A non-scalar item gets a bare dash line with its contents two spaces deeper beneath it.
        sb.append(marginBlanks).append("-\n");
        if (item instanceof Map) {
          appendMap(sb, marginBlanks + "  ", (Map<String, Object>) item);
        } else {
          append(sb, marginBlanks + "  ", item);
        }
      }
    }
  }

  private static void appendMap(StringBuilder sb, String marginBlanks, Map<String, Object> map) {
    for (Map.Entry<String, Object> entry : map.entrySet()) {
      appendField(sb, marginBlanks, String.valueOf(entry.getKey()), entry.getValue());
    }
  }

  private static Object getFieldValue(Object data, Field f) {
    try {
      f.setAccessible(true);
      return f.get(data);
    } catch (IllegalAccessException e) {
      // An inaccessible field yields null, which append then skips.
      return null;
    }
  }

  private static boolean isStatic(Field m) {
    return Modifier.isStatic(m.getModifiers());
  }

  /**
   * The value of data's field fieldName, under which a FlatField is written.
   */
  private static String pickFieldForValue(Object data, String fieldName) {
    // Returns on the first class, Object included, that declares fieldName; if none does, the
    // target field name itself becomes the key, and a null target value becomes the text null.
    for (Class<?> c = data.getClass(); c != null; c = c.getSuperclass()) {
      try {
        return String.valueOf(getFieldValue(data, c.getDeclaredField(fieldName)));
      } catch (NoSuchFieldException e) {
        // look in the superclass
      }
    }
    return fieldName;
  }

  private static boolean isPrimitiveOrPrimitiveWrapperOrString(Object value) {
    return value instanceof String || value instanceof Number || value instanceof Boolean || value instanceof Character;
  }

  private static String SCP_Wrapper$0(ExcludeString excludeString) {
    return excludeString.value();
  }

  private static double SCP_Wrapper$1(ExcludeNumber excludeNumber) {
    return excludeNumber.value();
  }

  private static String formatArrayWithBrackets(List list) {
    // e.g. elements 1, null and "a" become [1, null, a].
    final StringBuilder sb = new StringBuilder("[");
    for (int i = 0; i < list.size(); i++) {
      sb.append(i == 0 ? "" : ", ").append(list.get(i));
    }
    return sb.append(']').toString();
  }

  private static String SCP_Wrapper$2(FlatField flatField) {
    return flatField.targetFieldName();
  }

  private static void sort(Field[] fieldsArray) {
    Arrays.sort(fieldsArray, new YamlBase$1());
  }
}
