/*
 * Static helpers that copy a stream into a temporary file or a byte array and measure a file's
 * size. Both copy methods read in 1024-byte chunks until read returns -1. Both close the input
 * stream they are given in a finally block, so callers cannot reuse it afterwards.
 */
package pl.com.galmelix.cache;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamUtils {
	public static File writeTempFile(String prefix, String suffix, byte[] bytes) throws IOException {
		return writeTempFile(prefix, suffix, new ByteArrayInputStream(bytes));
	}

	/**
	 * The file is marked deleteOnExit, so it lasts only as long as the JVM. If copying fails the
	 * exception propagates, but both streams are still closed, and close errors are printed rather
	 * than thrown.
	 */
	public static File writeTempFile(String prefix, String suffix, InputStream inputStream) throws IOException {
		File file = null;
	    OutputStream outputStream = null;
	    
	    try {
	        // write the inputStream to a FileOutputStream
	    	file = File.createTempFile(prefix, suffix);
	    	file.deleteOnExit();
	        outputStream = new FileOutputStream(file);
	 
	        int read = 0;
	        byte[] bytes = new byte[1024];
	 
	        // A 2500-byte input is copied as 1024, 1024 and 452 bytes; the next read returns -1
	        // and ends the loop.
	        while ((read = inputStream.read(bytes)) != -1) {
	            outputStream.write(bytes, 0, read);
	        }
	        
	        return file;
	    } finally {
	        try {
	            inputStream.close();
	        } catch (IOException e) {
	            e.printStackTrace();
	        }
	        if (outputStream != null) {
	            try {
	                outputStream.flush();
	                outputStream.close();
	            } catch (IOException e) {
	                e.printStackTrace();
	            }
	 
	        }
	    }
	}

	/**
	 * The whole input is buffered in memory, so callers should check its size first, as CacheEntry
	 * does against sizeLimit.
	 */
	public static byte[] readAllBytes(InputStream inputStream) throws IOException {
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
	    try {
	        // write the inputStream to a ByteArrayOutputStream
	        int read = 0;
	        byte[] bytes = new byte[1024];
	 
	        while ((read = inputStream.read(bytes)) != -1) {
	            outputStream.write(bytes, 0, read);
	        }
	        return outputStream.toByteArray();
	    } finally {
	        try {
	            inputStream.close();
	        } catch (IOException e) {
	            e.printStackTrace();
	        }
	        if (outputStream != null) {
	            try {
	                outputStream.flush();
	                outputStream.close();
	            } catch (IOException e) {
	                e.printStackTrace();
	            }
	 
	        }
	    }
	}

	/**
	 * For a freshly opened FileInputStream, available() gives the bytes from the start of the
	 * file, which is the file length, returned as an int.
	 */
	public static int sizeOf(File file) throws IOException {
		FileInputStream input = new FileInputStream(file);
		try {
			return input.available();
		} finally {
			input.close();
		}
		
	}

}
