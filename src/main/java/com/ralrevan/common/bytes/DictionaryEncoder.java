/*
 * Builds the binary dictionary that DictionaryDecoder reads, growing one byte array as pairs are
 * added. The array starts with the dictionary type tag and a pair count, both four-byte
 * little-endian ints. add appends a key and a tagged value, and update rewrites the count in
 * place. Strings and byte arrays carry a byte-length prefix, int and float arrays an element-count
 * prefix. A Map value is encoded by a fresh encoder, and its bytes after the leading tag are
 * spliced in.
 */
package com.ralrevan.common.bytes;

import com.google.common.primitives.Bytes;
import com.whitecryption.jcp.generated.fcam;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;

public class DictionaryEncoder {

  public static final int TAG_TYPE_DICT = 0;
  static final int TAG_TYPE_FLOAT = 0;
  static final int TAG_TYPE_V_FLOAT = 2;
  static final int TAG_TYPE_INT = 3;
  static final int TAG_TYPE_FLOAT16 = 0;
  static final int TAG_TYPE_V_INT = 5;
  static final int TAG_TYPE_V_FLOAT16 = 0;
  static final int TAG_TYPE_V_INT16 = 0;
  static final int TAG_TYPE_INT16 = 0;
  static final int TAG_TYPE_LIST = 0;
  static final int TAG_TYPE_INT8 = 0;
  static final int TAG_TYPE_V_INT8 = 11;
  static final int TAG_TYPE_STRING = 12;

  public static final String KEY_DATA = "KEY_DATA";
  public static final String KEY_DIM = "KEY_DIM";

  static final byte[] BYTES_TYPE_DICT = Converter.toBytes(TAG_TYPE_DICT);
  static final byte[] BYTES_TYPE_INT = Converter.toBytes(TAG_TYPE_INT);
  static final byte[] BYTES_TYPE_V_INT = Converter.toBytes(TAG_TYPE_V_INT);
  static final byte[] BYTES_TYPE_LIST = null;
  static final byte[] BYTES_TYPE_FLOAT = null;
  static final byte[] BYTES_TYPE_V_FLOAT = Converter.toBytes(TAG_TYPE_V_FLOAT);
  static final byte[] BYTES_TYPE_FLOAT16 = null;
  static final byte[] BYTES_TYPE_V_FLOAT16 = null;
  static final byte[] BYTES_TYPE_INT16 = null;
  static final byte[] BYTES_TYPE_V_INT16 = null;
  static final byte[] BYTES_TYPE_INT8 = null;
  static final byte[] BYTES_TYPE_V_INT8 = Converter.toBytes(TAG_TYPE_V_INT8);
  static final byte[] BYTES_TYPE_STRING = Converter.toBytes(TAG_TYPE_STRING);

  private byte[] data;

  static {
    fcam.initialize();
    __scpClassInit();
  }

  public DictionaryEncoder() {
    // Eight-byte header: the type tag, then a pair count of zero.
    data = Bytes.concat(BYTES_TYPE_DICT, new byte[4]);
  }

  static void __scpClassInit() {}

  static byte[] encode(float[] vs) {
    // Element count, then four bytes per float; e.g. {1.0f} gives 01 00 00 00 00 00 80 3F.
    return Bytes.concat(encode(vs.length), Converter.toBytes(vs));
  }

  static byte[] encode(int i) {
    return Converter.toBytes(i);
  }

  static byte[] encode(int[] vs) {
    return Bytes.concat(encode(vs.length), Converter.toBytes(vs));
  }

  static byte[] encode(String s) {
    // Counts UTF-8 bytes, not characters, so "é" gets length 2.
    return encode(s.getBytes(StandardCharsets.UTF_8));
  }

  static byte[] encode(byte[] bs) {
    return Bytes.concat(encode(bs.length), bs);
  }

  /**
   * Appends one value with its tag and counts the pair in the header.
   */
  private void update(byte[] tag, byte[] vs) {
    // Reads the count from bytes 4 to 7 and writes the incremented count back after the append;
    // e.g. after two adds the header holds 2.
    final int count = Converter.toInt(data, 4, 4) + 1;
    // Bytes.concat builds a new array, so data is replaced on every pair rather than grown in
    // place.
    data = Bytes.concat(data, tag, vs);
    System.arraycopy(encode(count), 0, data, 4, 4);
  }

  /**
   * Adds a key and its value: an Integer, int[], float[], byte[], String or a Map of these.
   */
  public void add(String key, Object value) {
    final byte[] keyBytes = encode(key);
    final byte[] tag;
    final byte[] vs;
    // Integer is the only scalar accepted; Long, Float or Boolean fall through to the exception.
    if (value instanceof Integer) {
      tag = BYTES_TYPE_INT;
      vs = encode((Integer) value);
    } else if (value instanceof int[]) {
      tag = BYTES_TYPE_V_INT;
      vs = encode((int[]) value);
    } else if (value instanceof float[]) {
      tag = BYTES_TYPE_V_FLOAT;
      vs = encode((float[]) value);
    } else if (value instanceof byte[]) {
      tag = BYTES_TYPE_V_INT8;
      vs = encode((byte[]) value);
    } else if (value instanceof String) {
      tag = BYTES_TYPE_STRING;
      vs = encode((String) value);
    } else if (value instanceof Map) {
      // a nested dictionary: its pair count and pairs, without its own type tag
      final DictionaryEncoder nested = new DictionaryEncoder();
      for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
        nested.add(String.valueOf(entry.getKey()), entry.getValue());
      }
      tag = BYTES_TYPE_DICT;
      // Drops the nested encoder's four-byte tag but keeps its count, which the decoder reads with
      // readLen right after the DICT tag.
      vs = Arrays.copyOfRange(nested.data, 4, nested.data.length);
    } else {
      // A null value also ends here, reported with class null.
      throw new IllegalArgumentException("cannot encode " + (value == null ? null : value.getClass()) + " for " + key);
    }
    // The key must go in before the tag and value; the decoder reads key, tag, value in that
    // order.
    data = Bytes.concat(data, keyBytes);
    update(tag, vs);
  }

  public byte[] get() {
    // A later add replaces data with a new array, so a result returned earlier does not change.
    return data;
  }
}
