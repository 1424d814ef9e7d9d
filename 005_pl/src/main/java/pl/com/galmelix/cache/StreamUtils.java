package pl.com.galmelix.cache;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Helper methods for input/output stuff.
 *
 */
public class StreamUtils {
	/**
	 * Convenince method for {@link #writeTempFile(String, String, InputStream)}
	 *
	 * @throws IOException
	 */
	public static File writeTempFile(String prefix, String suffix, byte[] data) throws IOException {
		return writeTempFile(prefix, suffix, new ByteArrayInputStream(data));
	}

	/**
	 * Writes the content of the stream to a new temp {@link File} in the
	 * default temp folder. The file will deleted after interpreter shutdown.
	 *
	 * @param inputStream input stream to take data from, will be <b>closed</b>!
	 * @return {@link File} instance
	 * @throws IOException if failed creating or writing to the file
	 */
	public static File writeTempFile(String prefix, String suffix, InputStream inputStream) throws IOException {
		File file = File.createTempFile(prefix, suffix);
		file.deleteOnExit();

		try {
			try (OutputStream outputStream = new FileOutputStream(file)) {
				byte buf[] = new byte[1024];
				for (int readBytes; (readBytes = inputStream.read(buf)) != -1; )
					outputStream.write(buf, 0, readBytes);
				outputStream.flush(); // WARN not sure where (before or after close)
						// we actually must flush our stream

				return file;
			}
		} finally {
			try {
				inputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Buffers all data from input in memory.
	 *
	 * @param inputStream data source, will be <b>closed</b>
	 * @return a buffer containing all the data existed in stream
	 */
	public static byte[] readAllBytes(InputStream inputStream) throws IOException {
		try {
			try (ByteArrayOutputStream outputStream = new ByteArrayOutputStream()) {
				byte buf[] = new byte[1024];
				for (int readBytes; (readBytes = inputStream.read(buf)) != -1; )
					outputStream.write(buf, 0, readBytes);
				byte data[] = outputStream.toByteArray();

				return data;
			}
		} finally {
			try {
				inputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Convenience method returning the byte count available from a newly
	 * opened input stream of the file.
	 *
	 * @param file delivers byte data
	 * @return byte count
	 * @throws IOException if input steam for this file could not be opened
	 */
	public static int getAvailableBytes(File file) throws IOException {
		try (InputStream test = new FileInputStream(file)) {
			int available = test.available();

			return available;
		}
	}
}
