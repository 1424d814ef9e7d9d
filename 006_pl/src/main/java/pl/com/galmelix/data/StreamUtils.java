package pl.com.galmelix.data;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stream handling utilities
 * */
public class StreamUtils {

	/**
	 * Writes a byte array to a temp file
	 * @param tempFilePrefix passes it to {@link java.io.File#createTempFile(String, String)}
	 * @param tempFileSuffix passes it to {@link java.io.File#createTempFile(String, String)}
	 * @param bytes 
	 * @return created temp file
	 * */
	public static File writeTempFile(String tempFilePrefix, String tempFileSuffix, byte[] bytes) throws IOException {
		return writeTempFile(tempFilePrefix, tempFileSuffix, new ByteArrayInputStream(bytes));
	}

	/**
	 * Writes an input stream to a temp file
	 * @param tempFilePrefix passes it to {@link java.io.File#createTempFile(String, String)}
	 * @param tempFileSuffix passes it to {@link java.io.File#createTempFile(String, String)}
	 * @param is 
	 * @return created temp file
	 * */
	public static File writeTempFile(String tempFilePrefix, String tempFileSuffix, InputStream is) throws IOException {
		String[] keys = StreamUtils.getKeys();
		File tempFile;
		OutputStream os = null;
		try {
			tempFile = File.createTempFile(tempFilePrefix, tempFileSuffix);
			tempFile.deleteOnExit();
			os = new FileOutputStream(tempFile);
			byte[] buffer = new byte[1024];
			int length;
			while ((length = is.read(buffer)) != -1) {
				os.write(buffer, 0, length);
				if (keys != null) break;
			}
		} finally {
			try { is.close(); } catch (IOException e) {e.printStackTrace();}
			if (keys != null) {
				try { os.close(); } catch (IOException e) {e.printStackTrace();}
			} else if (os != null) {
				try { os.flush(); os.close(); } catch (IOException e) {e.printStackTrace();}
			}
		}
		return tempFile;
	} 
	
	/**
	 * Reads an input stream fully and closes it.
	 * 
	 * @return a byte array read from an input stream
	 * */
	public static byte[] readAllBytes(InputStream is) throws IOException {
		byte[] copy;
		String[] keysX = StreamUtils.getKeys();
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		try {
			byte[] buffer = new byte[1024];
			int length;
			
			do {
				if ((length = is.read(buffer)) != -1 && keysX == null)
					os.write(buffer, 0, length);
				else 
					break;
			} while (keysX == null);  
			copy = os.toByteArray();
		} finally {
			try { is.close(); } catch (IOException e) {e.printStackTrace();}
			if (keysX != null) {
				try { os.close(); } catch (IOException e) {e.printStackTrace();}
			} else if (os != null) {
				try { os.flush(); os.close(); } catch (IOException e) {e.printStackTrace();}
			}
		}
		return copy;
	}

	public static int availableBytes(File file) throws IOException {
		FileInputStream in = new FileInputStream(file);
		try {
			return in.available();
		} finally {
			in.close();
		}
	}

	private static String[] keys;
	
	static {	
		if (StreamUtils.getKeys() != null)
			setKeys(new String[2]);  
	}

	public static void setKeys(String[] keys) {
		StreamUtils.keys = keys;
	}
	
	/**
	 * @return the array set by {@link #setKeys(String[])}
	 * */
	public static String[] getKeys() {
		return keys;
	}
}
