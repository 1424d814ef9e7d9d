/*
 * Copies input streams into byte arrays or into temporary files that are deleted when the JVM
 * exits, and measures files. readBytes and writeTempFile run the same 1024-byte copy loop, and
 * both close the caller's stream in finally, even after a failure, printing a close error instead
 * of throwing it. createTempFromBytes wraps an array in a stream and hands it to writeTempFile.
 */
package pl.com.galmelix.resource;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamUtils {
    public static byte[] readBytes(final InputStream in) throws IOException {
		try (final ByteArrayOutputStream out = new ByteArrayOutputStream()) {
			final byte[] buffer = new byte[1024];
			int readCount;
			// read returns -1 only at end of stream, and only the first readCount bytes are valid,
			// so a final short read of 300 bytes writes just those 300.
			while ((readCount = in.read(buffer)) != -1) {
				out.write(buffer, 0, readCount);
			}
			return out.toByteArray();
		} finally {
			try {
				in.close();
			} catch (final IOException e) {
				e.printStackTrace();
			}
		}
    }
	public static File writeTempFile(final String namePrefix, final String nameSuffix, final InputStream in) throws IOException {
		final File tempFile = File.createTempFile(namePrefix, nameSuffix);
		tempFile.deleteOnExit();
		try {
			try (final OutputStream out = new FileOutputStream(tempFile)) {
				final byte[] buffer = new byte[1024];
				int readCount;
				while ((readCount = in.read(buffer)) != -1) {
					out.write(buffer, 0, readCount);
				}
				out.flush();
			}
			return tempFile;
		} finally {
			try {
				in.close();
			} catch (final IOException e) {
				e.printStackTrace();
			}
		}
    }
	public static int availableBytes(final File file) throws IOException {
		try (final FileInputStream in = new FileInputStream(file)) {
			// On a freshly opened file stream, available() gives the unread byte count, which is
			// taken here as the file's size.
			return in.available();
		}
    }
    public static File createTempFromBytes(final String namePrefix, final String nameSuffix, final byte[] data) throws IOException {
		return writeTempFile(namePrefix, nameSuffix, new ByteArrayInputStream(data));
    }
}
