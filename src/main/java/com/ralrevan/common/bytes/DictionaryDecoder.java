package com.ralrevan.common.bytes;

import com.whitecryption.jcp.generated.fcam;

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
    // Skips the first 4 bytes. mLen must be read before readKeyValuePairs, which reads that many
    // pairs from mIndex.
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
    // No header is skipped and no count is read here; the caller supplies both the start and the
    // count.
    mBuffer = bs;
    mIndex = start;
    mLen = len;
    readKeyValuePairs();
  }

  static native void __scpClassInit();

  public native Map<String, Object> getMap();

  native void readKeyValuePairs();

  native String readKey();

  native Object readMap();

  native String readString();

  native int[] readInts();

  native float[] readFloats();

  native byte[] readBytes();

  native int readInt();

  native int readLen();
}
