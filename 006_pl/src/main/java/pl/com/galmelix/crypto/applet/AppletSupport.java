package pl.com.galmelix.crypto.applet;

import java.applet.Applet;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.function.Supplier;

import netscape.javascript.JSObject;

/**
 * Helpers of the applet: its platform line, addresses given by the page, the folder the loader
 * caches into, the page's window.
 */
public class AppletSupport {

	private AppletSupport() {
	}

	/** The platform the applet runs on: system, architecture and Java version. */
	public static String getSdkInfo() {
		return System.getProperty("os.name") + " " + System.getProperty("os.arch") + ", Java "
				+ System.getProperty("java.version");
	}

	/** The loader caches into the temporary folder: it must be there and writable. */
	public static void hideClass(String tempDir) throws IOException {
		File dir = new File(tempDir);
		// A missing folder and a read-only one both fail here, before anything is written to it.
		if (!dir.isDirectory() || !dir.canWrite()) {
			throw new IOException("temporary folder not writable: " + tempDir);
		}
	}

	/** An address relative to a base, as text. */
	public static String resolveUrl(URL base, String relative) throws MalformedURLException {
		// A relative value resolves against base, and an absolute one replaces it. For example, a
		// base ending "/app/main.html" with "lib.jar" gives an address ending "/app/lib.jar".
		return new URL(base, relative).toString();
	}

	/**
	 * The applet parameters handed on to the loaded library as its options; this version names
	 * none.
	 */
	public static String[] getBlockedNames() {
		// Each call returns a new empty array.
		return new String[0];
	}

	/** A URI given by the page; a bare path is a local file. */
	public static URI toUri(String value) throws URISyntaxException {
		// The value is parsed before the scheme check, so a path with spaces throws
		// URISyntaxException instead of becoming a file URI.
		URI uri = new URI(value);
		return uri.getScheme() != null ? uri : new File(value).toURI();
	}

	/**
	 * The page's window: JDK 17's JSObject has no getWindow (the Java Plug-in supplied it), so the
	 * host hands it in through the applet's context.
	 */
	@SuppressWarnings("unchecked")
	public static JSObject getWindow(Applet applet) {
		Object context = applet.getAppletContext();
		// The result is null when the context does not supply the window, and callers must handle
		// that null.
		return context instanceof Supplier ? ((Supplier<JSObject>) context).get() : null;
	}
}
