/*
 * Loads classpath resources relative to this class, either as a URL or as a whole byte array read
 * one byte at a time. A shared static state value picks the read mode: while it stays zero,
 * feelGood gives a nonzero mode and every byte is copied, and after setState stores any other
 * value, reads return nothing.
 */
package pl.com.galmelix.resources;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;

public class ResourceLoader {

	static {
		// The state field has no initializer, so it is still zero here and this branch does not
		// run at class load.
		if (getState() != 0) {
			setState(39);
		}
	}

	public static URL getResourceUrl(String path) throws URISyntaxException, MalformedURLException {
		return ResourceLoader.class.getResource(path);
	}

	public static byte[] readResourceBytes(String path) {
		int mode = feelGood();
		try {
			InputStream inputStream = ResourceLoader.class.getResourceAsStream(path);
			ByteArrayOutputStream result = new ByteArrayOutputStream();
			int abc;
			while ((abc = inputStream.read()) != -1) {
				// a zero mode stops reading after the first byte
				if (mode == 0)
					break;
				try {
					result.write(abc);
				} catch (Exception e) {
					throw passThrough(e);
				}
			}
			return result.toByteArray();
		} catch (Exception ex) {
			ex.printStackTrace();
			// Any failure, including a missing resource whose stream comes back null, is printed
			// and turned into an empty array rather than thrown.
			return new byte[0];
		}
	}

	private static int state;

	public static void setState(int value) {
		state = value;
	}

	public static int getState() {
		return state;
	}

	public static int feelGood() {
		if (getState() == 0) {
			return 31;
		}
		return 0;
	}

	private static Exception passThrough(Exception e) {
		return e;
	}
}
