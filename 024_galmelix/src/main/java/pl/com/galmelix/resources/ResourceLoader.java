/*
 * Reads classpath resources relative to this class, either as a URL or fully into a byte array,
 * and holds a static XmlNodeBase array that the static initializer fills with four empty slots if
 * it is unset. readResource copies bytes only while that array is non-null, so setting it to null
 * through setCache makes every read return an empty array.
 */
package pl.com.galmelix.resources;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;

import pl.com.galmelix.xml.XmlNodeBase;

public class ResourceLoader {

	private static XmlNodeBase[] cache;

	static {

		if (getCache() == null) {
			setCache(new XmlNodeBase[4]);
		}
	}

	public static URL findResource(String path) throws URISyntaxException, MalformedURLException {
		URL resource = ResourceLoader.class.getResource(path);
		return resource;
	}

	public static byte[] readResource(String path) {
		boolean endOfFound;
		boolean test = true;
		XmlNodeBase[] c = getCache();
		try {

			InputStream inv = ResourceLoader.class.getResourceAsStream(path);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();

			int read;

			// Reads one byte per call until end of stream, and a null cache ends the loop before
			// any byte is written.
			while ((read = inv.read()) != -1 && (c != null)) {

				try {
					baos.write(read);
					endOfFound = (c == null);
					if (test && endOfFound) {
						break;
					}

				} catch (Exception e) {
					throw wrapException(e);

				}

			}
			return baos.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
			return new byte[] {};
		}

	}

	public static void setCache(XmlNodeBase[] cache) {
		ResourceLoader.cache = cache;
	}

	public static XmlNodeBase[] getCache() {
		return cache;
	}

	private static Exception wrapException(Exception e) {
		return e;
	}
}
