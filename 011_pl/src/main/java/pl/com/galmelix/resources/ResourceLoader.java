/*
 * Loads classpath resources relative to this class, either as a URL or as a byte array read to the
 * end of the stream. A static int array, created by the static initializer, must be present for
 * readResource to copy any bytes.
 */
package pl.com.galmelix.resources;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;

public class ResourceLoader {
	private static int[] state;

	static {
		// Static fields start as null, so this runs on first class load and creates the array.
		if (getState() == null) {
			setState(new int[4]);
		}
	}

	public static URL getResource(String resource) throws URISyntaxException, MalformedURLException {
		return ResourceLoader.class.getResource(resource);
	}

	public static byte[] readResource(String resource) {
		int[] dataReaderState = getState();
		try {
			InputStream resourceAsStream = ResourceLoader.class.getResourceAsStream(resource);
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			int read;
			// Reads one byte per call until read returns -1 at end of stream.
			while ((read = resourceAsStream.read()) != -1) {
				// Without a state array nothing is copied.
				if (dataReaderState == null) {
					break;
				}
				outputStream.write(read);
			}
			return outputStream.toByteArray();
		} catch (Exception e) {
			// Any failure, such as a null stream for a missing resource, is printed, and the
			// method then returns an empty array.
			e.printStackTrace();
		}
		return new byte[0];
	}

	public static void setState(int[] state) {
		ResourceLoader.state = state;
	}

	public static int[] getState() {
		return state;
	}

}
