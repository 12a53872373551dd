/*
 * Flattens an object's instance fields into an insertion-ordered map by reflection. Plain values
 * become entries, and other objects are walked again with a dotted key prefix. For example, a
 * field info holding an object whose field code is 1 yields the key "info.code" with the value 1.
 */
package com.evdanix.module_library.crash;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/** A helper class to flatten an object's instance fields into a map.
 * Plain values are kept as they are, nested objects are expanded
 * into keys joined by ".".
 */
public class ObjectFieldFlattener {
  /**
   * Matched by exact class, so a subclass of a listed type is not plain; primitive fields count as
   * plain because Field.get boxes them.
   */
  private static final Set<Class<?>> PLAIN_TYPES =
      Collections.unmodifiableSet(new HashSet<>(Arrays.asList(new Class<?>[] {
          Object.class,
          String.class,
          Boolean.class,
          Character.class,
          Byte.class,
          Short.class,
          Integer.class,
          Long.class,
          Float.class,
          Double.class
      })));

  public static Map<String, Object> toMap(Object object) {
    Map<String, Object> map = new LinkedHashMap<>();
    try {
      collectFields(object, map, null);
    } catch (IllegalAccessException e) {
      // Reflection access failures reach callers as an IllegalArgumentException wrapping the
      // original.
      throw new IllegalArgumentException(e);
    }
    return map;
  }

  /**
   * path is null at the top level; nested calls pass the parent key so names join with ".".
   */
  private static void collectFields(Object object, Map<String, Object> to, String path) throws IllegalAccessException {
    if (object == null) {
      return;
    }
    // Only fields declared on the runtime class itself are read; inherited fields are not visited.
    Class<?> impl = object.getClass();
    for (Field field : impl.getDeclaredFields()) {
      // 过滤内部类隐式生成的字段
      if (field.isSynthetic()) {
        continue;
      }
      // 过滤静态字段
      if (Modifier.isStatic(field.getModifiers())) {
        continue;
      }
      // Needed to read private fields.
      field.setAccessible(true);
      Object value = field.get(object);

      final String normalizedName;
      if (path == null) {
        normalizedName = field.getName();
      } else {
        normalizedName = path + "." + field.getName();
      }
      // Null values and enum constants are stored as they are instead of being expanded.
      if (isPlainValue(value)) {
        to.put(normalizedName, value);
      } else {
        collectFields(value, to, normalizedName);
      }
    }
  }

  private static boolean isPlainValue(Object object) {
    if (object == null) {
      return true;
    }
    if (object instanceof Enum) {
      return true;
    }
    Class<?> impl = object.getClass();
    return PLAIN_TYPES.contains(impl);
  }
}
