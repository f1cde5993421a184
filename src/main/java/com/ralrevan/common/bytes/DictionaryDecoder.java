/*
 * Parses the binary dictionary written by DictionaryEncoder into a HashMap, all during
 * construction. One cursor, mIndex, walks the byte array. Each pair is a length-prefixed UTF-8
 * key, a four-byte type tag and a value laid out by that tag. A nested dictionary is read by a
 * second decoder over the same array, starting at the cursor; its end position is copied back so
 * reading resumes after the nested pairs.
 */
package com.ralrevan.common.bytes;

import com.whitecryption.jcp.generated.fcam;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * 解码 DictionaryEncoder 生成的二进制字典
 */
@SuppressWarnings("WeakerAccess")
public class DictionaryDecoder {
  private static final int LENGTH_OF_TYPE = 0;
  private final Map<String, Object> mMap = new HashMap<>();
  private final byte[] mBuffer;
  private int mIndex; //读序列游标
  private int mLen; //map的键值对个数

  static {
    fcam.initialize();
    __scpClassInit();
  }

  /**
   * @param bs 待解码的二进制序列
   */
  public DictionaryDecoder(byte[] bs) {
    mBuffer = bs;
    // Skips the leading four-byte type tag; the pair count follows it.
    mIndex = 4;
    mLen = readLen();
    readKeyValuePairs();
  }

  /**
   * 构造的特殊版本，从 start 位起开始解析，并读需要的个数
   *
   * @param bs    二进制序列
   * @param start 起始位
   * @param len   需要读的个数
   */
  DictionaryDecoder(byte[] bs, int start, int len) {
    mBuffer = bs;
    mIndex = start;
    mLen = len;
    readKeyValuePairs();
  }

  static void __scpClassInit() {}

  public Map<String, Object> getMap() {
    return mMap;
  }

  void readKeyValuePairs() {
    // A repeated key keeps its last value; an unknown tag stops decoding with an exception.
    for (int i = 0; i < mLen; i++) {
      final String key = readKey();
      final int tag = readInt();
      final Object value;
      switch (tag) {
        case DictionaryEncoder.TAG_TYPE_DICT:
          value = readMap();
          break;
        case DictionaryEncoder.TAG_TYPE_INT:
          value = readInt();
          break;
        case DictionaryEncoder.TAG_TYPE_V_INT:
          value = readInts();
          break;
        case DictionaryEncoder.TAG_TYPE_V_FLOAT:
          value = readFloats();
          break;
        case DictionaryEncoder.TAG_TYPE_V_INT8:
          value = readBytes();
          break;
        case DictionaryEncoder.TAG_TYPE_STRING:
          value = readString();
          break;
        default:
          throw new IllegalArgumentException("unknown type " + tag + " for " + key);
      }
      mMap.put(key, value);
    }
  }

  String readKey() {
    return readString();
  }

  Object readMap() {
    final int len = readLen();
    final DictionaryDecoder nested = new DictionaryDecoder(mBuffer, mIndex, len);
    // Adopts the nested decoder's cursor so the outer loop continues right after the nested pairs.
    mIndex = nested.mIndex;
    return nested.getMap();
  }

  String readString() {
    final byte[] bs = readBytes();
    return new String(bs, StandardCharsets.UTF_8);
  }

  int[] readInts() {
    // The prefix counts elements, not bytes; e.g. a count of 3 spans 12 bytes.
    final int length = readLen() * 4;
    final int[] vs = Converter.toInts(mBuffer, mIndex, length);
    mIndex += length;
    return vs;
  }

  float[] readFloats() {
    final int length = readLen() * 4;
    final float[] vs = Converter.toFloats(mBuffer, mIndex, length);
    mIndex += length;
    return vs;
  }

  byte[] readBytes() {
    final int length = readLen();
    final byte[] bs = Converter.toBytes(mBuffer, mIndex, length);
    mIndex += length;
    return bs;
  }

  int readInt() {
    // Tags, counts, lengths and int values are all four bytes, little-endian.
    final int v = Converter.toInt(mBuffer, mIndex, 4);
    mIndex += 4;
    return v;
  }

  int readLen() {
    return readInt();
  }
}
