/*
 * Compresses and decompresses whole byte arrays in memory in the GZIP format. Both methods stream
 * between byte-array streams and the java.util.zip GZIP streams, using FileUtil helpers for the
 * copying.
 */
package pl.com.galmelix.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class GzipUtil {
  private GzipUtil() {
  }
  
  public static byte[] compress(byte[] data) throws IOException {
    ByteArrayOutputStream os = new ByteArrayOutputStream();
    GZIPOutputStream gos =  new GZIPOutputStream(os);
    ByteArrayInputStream is = new ByteArrayInputStream(data);
    FileUtil.copy(is, gos);
    // Closing the GZIP stream writes its trailer, so os holds the complete archive only after
    // close.
    gos.flush();
    gos.close();
    return os.toByteArray();
  }
  
  public static byte[] decompress(byte[] dane) throws IOException  {
    InputStream os = null;
    try {
      os = new GZIPInputStream(new ByteArrayInputStream(dane));
      return FileUtil.loadFile(os);
    } finally {
      if (os != null) {
        os.close();
      }
    }
  }
}
