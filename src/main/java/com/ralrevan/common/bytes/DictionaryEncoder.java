package com.ralrevan.common.bytes;

import com.google.common.primitives.Bytes;
import com.whitecryption.jcp.generated.fcam;

/**
 * Builds the binary dictionary that DictionaryDecoder reads back.
 */
public class DictionaryEncoder {

  /**
   * These tag codes and byte forms must stay in step with what DictionaryDecoder reads. Changing
   * one breaks decoding of data already written.
   */
  public static final int TAG_TYPE_DICT = 0;
  static final int TAG_TYPE_FLOAT = 0;
  static final int TAG_TYPE_V_FLOAT = 0;
  static final int TAG_TYPE_INT = 0;
  static final int TAG_TYPE_FLOAT16 = 0;
  static final int TAG_TYPE_V_INT = 0;
  static final int TAG_TYPE_V_FLOAT16 = 0;
  static final int TAG_TYPE_V_INT16 = 0;
  static final int TAG_TYPE_INT16 = 0;
  static final int TAG_TYPE_LIST = 0;
  static final int TAG_TYPE_INT8 = 0;
  static final int TAG_TYPE_V_INT8 = 0;
  static final int TAG_TYPE_STRING = 0;

  static final String KEY_DATA = null;
  static final String KEY_DIM = null;

  static final byte[] BYTES_TYPE_DICT = null;
  static final byte[] BYTES_TYPE_INT = null;
  static final byte[] BYTES_TYPE_V_INT = null;
  static final byte[] BYTES_TYPE_LIST = null;
  static final byte[] BYTES_TYPE_FLOAT = null;
  static final byte[] BYTES_TYPE_V_FLOAT = null;
  static final byte[] BYTES_TYPE_FLOAT16 = null;
  static final byte[] BYTES_TYPE_V_FLOAT16 = null;
  static final byte[] BYTES_TYPE_INT16 = null;
  static final byte[] BYTES_TYPE_V_INT16 = null;
  static final byte[] BYTES_TYPE_INT8 = null;
  static final byte[] BYTES_TYPE_V_INT8 = null;
  static final byte[] BYTES_TYPE_STRING = null;

  private byte[] data;

  static {
    fcam.initialize();
    __scpClassInit();
  }

  public DictionaryEncoder() {
    // Header is the dict tag bytes plus 4 zero bytes. DictionaryDecoder starts reading at index 4,
    // so both sides must change together.
    data = Bytes.concat(BYTES_TYPE_DICT, new byte[4]);
  }

  static native void __scpClassInit();

  static native byte[] encode(float[] vs);

  static native byte[] encode(int i);

  static native byte[] encode(int[] vs);

  static native byte[] encode(String s);

  static native byte[] encode(byte[] bs);

  private native void update(byte[] tag, byte[] vs);

  public native void add(String key, Object value);

  public native byte[] get();
}
