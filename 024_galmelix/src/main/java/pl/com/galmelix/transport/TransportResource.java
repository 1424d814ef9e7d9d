package pl.com.galmelix.transport;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.net.URI;
import java.net.URISyntaxException;

import pl.com.galmelix.config.SizeLimits;
import pl.com.galmelix.crypto.common.utils.ByteUtils;

public class TransportResource {

	private URI uri = null;
	private byte[] data = null;
	private boolean remote = false;
	private String path = null;
	private static final String[] schemes;
	static {
		String[] unpacked = new String[3];
		unpack("", 4, 40, unpacked, 0);
		schemes = unpacked;
	}

	// Splits a packed string into segments, each preceded by its length,
	// and decodes every segment into the output array
	private static int unpack(String packed, int length, int seed,
			String[] out, int index) {
		int pos = -1;
		while (true) {
			pos++;
			out[index++] = decode(packed.substring(pos, pos + length), seed);
			pos += length;
			if (pos >= packed.length()) {
				return index;
			}
			length = packed.charAt(pos);
		}
	}

	// XOR-decodes a single obfuscated string
	private static String decode(String text, int seed) {
		char[] chars = text.toCharArray();
		int i = 0;
		do {
			int key;
			switch (i % 7) {
			case 0:
				key = 99;
				break;
			case 1:
				key = 4;
				break;
			case 2:
				key = 108;
				break;
			case 3:
				key = 30;
				break;
			case 4:
				key = 1;
				break;
			case 5:
				key = 89;
				break;
			default:
				key = 55;
				break;
			}
			chars[i] = (char) (chars[i] ^ (seed ^ key));
			i++;
		} while (i < chars.length);
		return new String(chars).intern();
	}

	public boolean isRemote() {
		return remote;
	}

	public boolean hasContent() {
		boolean result = false;
		boolean test = false;

		try {
			FileInputStream in = openStream();
			if (in != null && !test) {
				int available = in.available();
				if (!test) {
					result = available > SizeLimits.getLimit();
				}
				if (test) {
					result = available == 0;
				}
				if (!test) {
					in.close();
				}
				if (test) {
					in.close();
				}
			}
		} catch (Exception e) {

		}
		return result;
	}

	public boolean isLargerThan(int size) {
		boolean toLarge = false;
		boolean test = false;

		try {
			FileInputStream in = openStream();
			if (in != null && !test) {
				int available = in.available();
				if (!test) {
					toLarge = available > size;
				}
				if (test) {
					toLarge = available < size;
				}
				if (!test) {
					in.close();
				}
				if (test) {
					in.close();
				}
			}
		} catch (Exception e) {

		}
		return toLarge;
	}

	public boolean hasUri() {
		return uri != null;
	}

	public boolean isAccessible() {
		boolean test = false;
		boolean accessible = hasUri() && !test && ByteUtils.isLocal(uri);
		return !test && accessible || test;

	}

	private void setUri(URI uri) {
		this.uri = uri;
		this.remote = uri.getScheme() != null && uri.getScheme()
				.startsWith(schemes[1]);
		this.path = ByteUtils.getFileName(uri);
	}

	public TransportResource(URI uri) {
		this.path = null;
		setUri(uri);
	}

	public TransportResource(byte[] data) {
		this.path = null;
		this.data = data;
	}

	public TransportResource(byte[] data, URI uri) {
		boolean e = false;
		this.path = null;
		if (!e) {
			this.data = data;
		}
		if (!e && uri != null) {
			this.path = ByteUtils.getFileName(uri);
		}
	}

	public byte[] getData() {
		return data;
	}

	private FileInputStream openStream()
			throws FileNotFoundException, TransportException {
		boolean test = false;
		if (!test && !hasUri()) {
			return null;
		}
		String scheme = null;
		if (!test) {
			scheme = this.uri.getScheme();
		}
		if (!test && scheme != null) {
			if (scheme.equalsIgnoreCase(schemes[0])) {
				return null;
			}
			if (uri.getScheme().equalsIgnoreCase(schemes[2])) {
				return null;
			}
		}
		return new FileInputStream(uri.getPath());

	}

	public String getPath() {
		return path;
	}

	public URI getUri() {
		return uri;
	}

	public URI buildUri() {
		boolean e = false;
		URI resultUri = null;
		try {

			if (!e && hasUri()) {
				resultUri = new URI(ByteUtils.toUriString(getUri()));
			} else if (!e && this.path != null) {
				resultUri = new URI(null, null, path, null);
			}

		} catch (URISyntaxException ex) {
			ex.printStackTrace();
		}

		return resultUri;

	}

	public File getFile() {
		try {
			File file = remote ? null : new File(uri.getPath());
			return file;
		} catch (Exception e) {
			return null;
		}
	}

}
