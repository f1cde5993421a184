/*
 * Converts between primitive arrays and byte arrays through ByteBuffer, little-endian unless an
 * order is passed, with variants that read from a sub-range. Every int or float takes four bytes.
 * It also flattens and reshapes float matrices and copies byte ranges. DictionaryEncoder and
 * DictionaryDecoder use it for every number and byte run they write or read.
 */
package com.ralrevan.common.bytes;

import com.google.common.primitives.Floats;

import java.lang.reflect.Array;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

@SuppressWarnings({"unused", "WeakerAccess", "SameParameterValue"})
public class Converter {

  public static byte[] toBytes(float[] vs) {
    // Four bytes per float; e.g. 1.0f becomes 00 00 80 3F.
    ByteBuffer buffer = ByteBuffer.allocate(vs.length * 4).order(ByteOrder.LITTLE_ENDIAN);
    for (float v : vs) {
      buffer.putFloat(v);
    }
    return buffer.array();
  }

  public static byte[] toBytes(int[] vs) {
    ByteBuffer buffer = ByteBuffer.allocate(vs.length * 4).order(ByteOrder.LITTLE_ENDIAN);
    for (int v : vs) {
      buffer.putInt(v);
    }
    return buffer.array();
  }

  public static byte[] toBytes(int i) {
    // e.g. 1 becomes 01 00 00 00.
    return ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(i).array();
  }

  public static byte[] toBytes(int i, ByteOrder order) {
    return ByteBuffer.allocate(4).order(order).putInt(i).array();
  }

  public static float[] toFloats(byte[] bytes, int from, int length) {
    ByteBuffer buffer = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
    // length counts bytes and a remainder under four is dropped; reads use absolute indexes from
    // from, so the buffer position never moves.
    float[] result = new float[length / 4];
    for (int i = 0; i < result.length; i++) {
      result[i] = buffer.getFloat(i * 4 + from);
    }
    return result;
  }

  public static float[] toFloats(byte[] bytes) {
    ByteBuffer buffer = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
    // Trailing bytes past a multiple of four are ignored; e.g. 10 bytes give 2 floats.
    float[] result = new float[bytes.length / 4];
    for (int i = 0; i < result.length; i++) {
      result[i] = buffer.getFloat(i * 4);
    }
    return result;
  }

  public static int[] toInts(byte[] bytes, int from, int length) {
    ByteBuffer buffer = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
    int[] result = new int[length / 4];
    for (int i = 0; i < result.length; i++) {
      result[i] = buffer.getInt(i * 4 + from);
    }
    return result;
  }

  public static int[] toInts(byte[] bytes) {
    ByteBuffer buffer = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
    int[] result = new int[bytes.length / 4];
    for (int i = 0; i < result.length; i++) {
      result[i] = buffer.getInt(i * 4);
    }
    return result;
  }

  public static int toInt(byte[] bytes) {
    // Reads only the first four bytes; fewer than four throws BufferUnderflowException.
    return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).getInt();
  }

  public static int toInt(byte[] bytes, ByteOrder order) {
    return ByteBuffer.wrap(bytes).order(order).getInt();
  }

  public static int toInt(byte[] bytes, int from, int length) {
    // This wrap sets the position to from, so the int is read there; length only limits the view
    // and must be at least 4.
    return ByteBuffer.wrap(bytes, from, length).order(ByteOrder.LITTLE_ENDIAN).getInt();
  }

  public static float[] convert1d(float[][] input) {
    // Joins rows in order; rows may differ in length.
    return Floats.concat(input);
  }

  public static float[][] convert2d(float[] input, int dimension1, int dimension2) {
    // input must hold at least dimension1 * dimension2 values, row by row; e.g. six values with 2
    // and 3 give rows v0 v1 v2 and v3 v4 v5, and any extra values are ignored.
    float[][] output = (float[][]) Array.newInstance(float.class, dimension1, dimension2);
    int offset = 0;
    for (float[] row : output) {
      System.arraycopy(input, offset, row, 0, dimension2);
      offset += dimension2;
    }
    return output;
  }

  // 每 4 字节为一组反转字节序
  public static void swapIntBytesEndian(byte[] mData) {
    // Expects a length that is a multiple of four, otherwise the last group indexes past the end;
    // e.g. 01 02 03 04 becomes 04 03 02 01.
    for (int i = 0; i < mData.length; i += 4) {
      byte b0 = mData[i];
      byte b1 = mData[i + 1];
      mData[i] = mData[i + 3];
      mData[i + 1] = mData[i + 2];
      mData[i + 2] = b1;
      mData[i + 3] = b0;
    }
  }

  public static byte[] toBytes(byte[] bytes, int from, int length) {
    byte[] result = new byte[length];
    System.arraycopy(bytes, from, result, 0, length);
    return result;
  }

  public static String toString(byte[] bytes, int from, int length) {
    byte[] result = new byte[length];
    System.arraycopy(bytes, from, result, 0, length);
    // Decoded with the platform default charset.
    return new String(result);
  }

}
