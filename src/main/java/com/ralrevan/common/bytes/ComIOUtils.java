/*
 * Reads an input stream to its end, either as raw bytes or as one string, and closes the stream in
 * both cases.
 */
package com.ralrevan.common.bytes;

import com.ralrevan.common.log.LogUtils;
import com.ralrevan.common.log.Logger;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Scanner;

public class ComIOUtils {
  private static Logger LOGGER = LogUtils.getLogger();

  public static byte[] getDataFromInputStream(InputStream inputStream) {
    ByteArrayOutputStream bos = null;
    byte[] buf = new byte[10240];
    int len;
    byte[] data;
    try {
      bos = new ByteArrayOutputStream();
      // Copies in chunks of up to 10240 bytes until read returns -1.
      while ((len = inputStream.read(buf)) != -1) {
        bos.write(buf, 0, len);
      }
      bos.flush();
      System.gc();
      data = bos.toByteArray();
    } catch (Exception e) {
      LOGGER.error("getDataFromInputStream failed", e);
      // A read failure is logged and yields an empty array instead of an exception; the finally
      // block still closes both streams.
      return new byte[0];
    } finally {
      try {
        if (bos != null) {
          bos.close();
        }
      } catch (Exception ignored) {
      }
      try {
        inputStream.close();
      } catch (Exception ignored) {
      }
    }
    return data;
  }

  public static String read(InputStream inputStream) {
    try (Scanner scanner = new Scanner(inputStream)) {
      // \A matches only the start of input, so next returns the whole stream, decoded with the
      // platform default charset, as one token; an empty stream makes next throw
      // NoSuchElementException.
      return scanner.useDelimiter("\\A").next();
    }
  }
}
