/*
 * Compresses and decompresses whole byte arrays in memory with GZIP streams, using FileUtils to
 * move the bytes between streams.
 */
package pl.com.galmelix.cache;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class GzipUtil {

	private GzipUtil() {
	}

	public static byte[] compress(byte[] input) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// Closing the GZIP stream writes its trailer, so the byte array is read from bos only
		// after close.
		OutputStream out = new GZIPOutputStream(bos);
		FileUtils.copy(new ByteArrayInputStream(input), out);
		out.flush();
		out.close();
		return bos.toByteArray();
	}
	
	public static byte[] decompress(byte[] input) throws IOException {
        byte[] result = null;
        
        InputStream in = null;
        try{
            in = new GZIPInputStream(new ByteArrayInputStream(input));
            result = FileUtils.readBytes(in);
        }finally{
        	if(in != null)
        		in.close();
        }
        return result;
    }
}
