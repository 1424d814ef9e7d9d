package pl.com.galmelix.transport;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.net.URI;
import java.net.URISyntaxException;
import pl.com.galmelix.asn1.ASN1Utils;
import pl.com.galmelix.crypto.common.utils.ByteUtils;

public class TransportData {
	private URI uri;
	private byte[] data;
	private boolean local;
	private String path;

	public boolean isLocal() {
		return local;
	}

	public boolean hasContent() {
		boolean result = false;
		try {
			FileInputStream fileInputStream = openStream();
			if (fileInputStream == null) {
				return false;
			}
			result = fileInputStream.available() > ASN1Utils.getBigFileThreshold();
			fileInputStream.close();
		} catch (Exception ignored) {
		}
		return result;
	}

	public boolean hasContentAbove(int limit) {
		boolean result = false;
		try {
			FileInputStream fileInputStream = openStream();
			if (fileInputStream == null) {
				return false;
			}
			result = fileInputStream.available() > limit;
			fileInputStream.close();
		} catch (Exception ignored) {
		}
		return result;
	}

	public boolean hasUri() {
		return uri != null;
	}

	public boolean hasSource() {
		return hasUri() && ByteUtils.isLocal(uri);
	}

	private void setUri(URI uri) {
		this.uri = uri;
		this.local = (uri.getScheme() != null) && (uri.getScheme().startsWith(strings[1]));
		path = ByteUtils.getFileName(uri);
	}

	public TransportData(URI uri) {
		setUri(uri);
	}

	public TransportData(byte[] data) {
		this.data = data;
	}

	public TransportData(byte[] data, URI uri) {
		this.data = data;
		if (uri == null)
			return;
		path = ByteUtils.getFileName(uri);
	}

	public byte[] getData() {
		return data;
	}

	private FileInputStream openStream() throws FileNotFoundException, TransportException {
		if (!hasUri()) {
			return null;
		}
		String scheme = uri.getScheme();
		if ((scheme != null)
				&& ((scheme.equalsIgnoreCase(strings[0])) || (uri.getScheme().equalsIgnoreCase(strings[2])))) {
			return null;
		}

		return new FileInputStream(uri.getPath());
	}

	/** The data is there: in memory, or in the file it names (a URI it does not read itself is not checked). */
	public boolean exists() {
		if (data != null)
			return true;
		try {
			FileInputStream fileInputStream = openStream();
			if (fileInputStream == null)
				return hasUri();
			fileInputStream.close();
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public String getPath() {
		return path;
	}

	public URI getUri() {
		return uri;
	}

	public URI toUri() {
		URI result = null;
		try {
			if (hasUri()) {
				String uriString = ByteUtils.toUriString(getUri());
				return new URI(uriString);
			}
			if (path != null) {
				result = new URI(null, null, path, null);
			}
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
		return result;
	}

	public File toFile() {
		try {
			return local ? null : new File(uri.getPath());
		} catch (Exception ignored) {
		}
		return null;
	}

	private static final String[] strings;
	// decodes the packed string table; each part is preceded by its length
	static {
		String[] decoded = new String[3];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char partLength = '\u0004';
		int offset = -1;
		while (true) {
			offset++;
			char[] chars = packed.substring(offset, offset + partLength).toCharArray();
			int j = 0;
			do {
				int mask;
				switch (j % 7) {
					case 0:
						mask = 48;
						break;
					case 1:
						mask = 81;
						break;
					case 2:
						mask = 123;
						break;
					case 3:
						mask = 73;
						break;
					case 4:
						mask = 78;
						break;
					case 5:
						mask = 99;
						break;
					default:
						mask = 123;
						break;
				}
				chars[j] = (char) (chars[j] ^ (95 ^ mask));
				j++;
			} while (j < chars.length);
			decoded[count++] = new String(chars).intern();
			offset += partLength;
			if (offset < packedLength) {
				partLength = packed.charAt(offset);
				continue;
			}
			break;
		}
		strings = decoded;
	}
}
