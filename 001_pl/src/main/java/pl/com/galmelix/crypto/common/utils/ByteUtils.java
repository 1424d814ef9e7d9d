package pl.com.galmelix.crypto.common.utils;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

/**
 * The engine's byte, hex, Base64, temporary-file and URI helpers. The parts call this class
 * ByteUtils, CommonUtils, PathUtils, ByteArrayUtils, BinaryUtils, UriUtils, DigestUtils and
 * ArrayUtils; their callers are pointed here.
 * <p>
 * URIs: a local file has no scheme or a scheme other than http(s); a data buffer ({@code data:}
 * URI) carries its content itself and is not read by the transport layer.
 */
public class ByteUtils {

	private static final String DATA_SCHEME = "data";

	static String tempDir;

	private static final List<File> tempFiles = new ArrayList<File>();

	static {
		init();
	}

	/** Reads the temporary-file folder from the system settings. */
	public static void init() {
		// Calling init again picks up a changed java.io.tmpdir. Files already listed keep their
		// old paths.
		tempDir = System.getProperty("java.io.tmpdir");
	}

	/** Two buffers are equal when both are given and hold the same bytes. */
	public static boolean areEqual(byte[] first, byte[] second) {
		// A null buffer is never equal to anything, not even to another null.
		if (first == null || second == null || first.length != second.length) {
			return false;
		}
		for (int i = 0; i < first.length; i++) {
			if (first[i] != second[i]) {
				return false;
			}
		}
		return true;
	}

	/** The {@code length} bytes from {@code offset} (zeros past the end of {@code data}). */
	public static byte[] subArray(byte[] data, int offset, int length) {
		// Arrays.copyOfRange pads with zeros past the end of data. A negative length, or an offset
		// below zero or beyond data.length, throws.
		return java.util.Arrays.copyOfRange(data, offset, offset + length);
	}

	/** Upper-case hex digits, two a byte, no separator. */
	public static String toHexString(byte[] data) {
		StringBuilder sb = new StringBuilder(data.length * 2);
		for (int i = 0; i < data.length; i++) {
			// Adding 0x100 forces three hex digits, so substring(1) keeps the leading zero: byte
			// 0x0A gives "10a", which becomes "0A".
			sb.append(Integer.toHexString(0x100 + (data[i] & 0xFF)).substring(1).toUpperCase());
		}
		return sb.toString();
	}

	public static byte[] fromHex(String hex) {
		// An odd trailing character is ignored, so "ABC" gives the single byte 0xAB. A non-hex
		// pair throws NumberFormatException.
		byte[] result = new byte[hex.length() / 2];
		for (int i = 0; i < result.length; i++) {
			result[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return result;
	}

	public static String toBase64(byte[] data) {
		return Base64.getEncoder().encodeToString(data);
	}

	/** A new file in the temporary folder, deleted by {@link #cleanup()}. */
	public static File createTempFile() {
		File file = null;
		try {
			file = File.createTempFile("sig", ".tmp", new File(tempDir));
		} catch (IOException e) {
			e.printStackTrace();
			// Callers get null rather than an exception when the file cannot be created, so they
			// must check the result.
			return null;
		}
		synchronized (tempFiles) {
			tempFiles.add(file);
		}
		return file;
	}

	public static void deleteTempFile(File file) {
		// The file is unlisted even when delete fails, so cleanup will not try it again.
		file.delete();
		synchronized (tempFiles) {
			tempFiles.remove(file);
		}
	}

	/** Deletes the temporary files made so far; those still open stay listed. */
	public static void cleanup() {
		synchronized (tempFiles) {
			for (int i = 0; i < tempFiles.size();) {
				File file = tempFiles.get(i);
				// A file that is already gone counts as deleted. The index advances only when
				// nothing was removed, because a removal shifts the next file into slot i.
				if (file.delete() || !file.exists()) {
					tempFiles.remove(i);
				} else {
					i++;
				}
			}
		}
	}

	/** A data buffer URI, which the transport layer does not read. */
	public static boolean isUnsupported(URI uri) {
		// A URI without a scheme is a local path, never a data buffer.
		return uri.getScheme() != null && uri.getScheme().equalsIgnoreCase(DATA_SCHEME);
	}

	/** An http or https URI. */
	public static boolean isRemote(URI uri) {
		String scheme = uri.getScheme();
		return scheme != null && (scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https"));
	}

	/** A local file (or an entry of a local archive): neither remote nor a data buffer. */
	public static boolean isLocal(URI uri) {
		return !isRemote(uri) && !isUnsupported(uri);
	}

	/** The file name: the last segment of the decoded path. */
	public static String getFileName(URI uri) {
		return lastSegment(uri.getPath());
	}

	/** The file name as it stands in a URI: the last segment of the ASCII form. */
	public static String toUriString(URI uri) {
		return lastSegment(uri.toASCIIString());
	}

	/** A path or URI string with forward slashes only. */
	public static String normalize(String path) {
		return path.replace('\\', '/');
	}

	/** A file name (or path) as the raw path of a URI reference to it. */
	public static String toRawPath(String name) {
		try {
			// The multi-argument URI constructor percent-encodes the name, so "my file.xml" gives
			// "my%20file.xml".
			return new URI(null, null, lastSegment(name), null).getRawPath();
		} catch (URISyntaxException e) {
			return lastSegment(name);
		}
	}

	/** The URI for messages: the address of a remote URI, the path of a local one. */
	public static String toDisplayString(URI uri) {
		if (isRemote(uri)) {
			String query = uri.getQuery();
			return uri.getScheme() + "://" + uri.getAuthority() + uri.getPath()
					+ (query != null && query.length() > 0 ? "?" + query : "");
		}
		// An opaque URI has no path, so its scheme-specific part is shown instead.
		String path = uri.getPath() != null ? uri.getPath() : uri.getSchemeSpecificPart();
		if (path.length() > 2 && path.charAt(0) == '/' && path.charAt(2) == ':') {
			// a Windows path: /C:/dir/file
			path = path.substring(1);
		}
		return path;
	}

	/**
	 * The folder of a document, against which the relative references of its signature are
	 * resolved; the flags keep the URI's scheme and authority.
	 */
	public static URI resolveUri(URI uri, boolean withScheme, boolean withAuthority) {
		String path = uri.getPath() == null ? "" : uri.getPath().replace('\\', '/');
		// Keeps everything up to and including the last slash, so /a/b/doc.xml gives /a/b/. A path
		// with no slash gives an empty path.
		path = path.substring(0, path.lastIndexOf('/') + 1);
		try {
			return new URI(withScheme ? uri.getScheme() : null, withAuthority ? uri.getAuthority() : null, path,
					null, null);
		} catch (URISyntaxException e) {
			// Falls back to the unchanged URI when the pieces do not form a valid URI.
			return uri;
		}
	}

	/** The short name of a file for messages: the last segment of its path. */
	public static String shortName(String name) {
		return lastSegment(name);
	}

	/** A URI or path string up to its last slash: the folder a file name beside it is resolved in. */
	public static String getParentPath(String uri) {
		String normalized = normalize(uri);
		return normalized.substring(0, normalized.lastIndexOf('/') + 1);
	}

	private static String lastSegment(String path) {
		String normalized = path.replace('\\', '/');
		// lastIndexOf returns -1 when there is no slash, so the whole string is returned.
		return normalized.substring(normalized.lastIndexOf('/') + 1);
	}
}
