/*
 * Static helpers that copy an input stream in 1024-byte chunks into a temp file or a byte array,
 * or that report a file's readable size. Each method that takes a stream closes it when finished,
 * even when copying fails.
 */
package pl.com.galmelix.data;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamUtils {

	public static File writeTempFile(String prefix, String suffix, byte[] data) throws IOException {
		return StreamUtils.writeTempFile(prefix, suffix, new ByteArrayInputStream(data));
	}

	public static File writeTempFile(String prefix, String suffix, InputStream stream)
			throws IOException {
		File temp = File.createTempFile(prefix, suffix);

		// The temp file is deleted when the JVM exits normally, so spilled data does not outlast
		// the process.
		temp.deleteOnExit();

		try {

			try (OutputStream out = new FileOutputStream(temp)) {
				int read;
				byte[] buffer = new byte[1024];
				while ((read = stream.read(buffer)) != -1)
					out.write(buffer, 0, read);

				out.flush();
			}

			return temp;

		} finally {
			// The caller's stream is always closed here, and a failure to close is only printed,
			// never thrown.
			try {
				stream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public static byte[] readBytes(InputStream stream) throws IOException {
		try {
			try (ByteArrayOutputStream out = new ByteArrayOutputStream()) {
				int read;
				byte[] buffer = new byte[1024];
				while ((read = stream.read(buffer)) != -1)
					out.write(buffer, 0, read);
				return out.toByteArray();
			}
		} finally {
			try {
				stream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Opens the file only to ask available(), returns that count as an int, and closes the file
	 * again.
	 */
	public static int availableBytes(File file) throws IOException {
		
		try (FileInputStream in = new FileInputStream(file)) {
			return in.available();
		}
	}
}
