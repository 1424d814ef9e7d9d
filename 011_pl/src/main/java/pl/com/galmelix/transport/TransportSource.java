package pl.com.galmelix.transport;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.net.URI;
import java.net.URISyntaxException;
import pl.com.galmelix.crypto.common.utils.ByteUtils;
import pl.com.galmelix.settings.Limits;

public class TransportSource {
	private URI uri;
	private byte[] data;
	private boolean isRemote;
	private String path;
	private static final String[] schemes;

	public boolean isRemote() {
		return isRemote;
	}

	public boolean isLargerThanLimit() {
		boolean dataReaderState = DataReader.isActive();
		int result = 0;

		try {
			FileInputStream inputStream = openStream();
			if (dataReaderState && inputStream == null) {
				return (result & 1) != 0;
			}
			int available = inputStream.available();
			if (dataReaderState) {
				available = available > Limits.getMaxSize() ? 1 : 0;
			}
			result = available;
			inputStream.close();
		} catch (Exception e) {
		}

		return (result & 1) != 0;
	}

	public boolean isLargerThan(int max) {
		boolean dataReaderState = DataReader.isActive();
		int result = 0;

		try {
			FileInputStream inputStream = openStream();
			if (dataReaderState && inputStream == null) {
				return (result & 1) != 0;
			}
			int available = inputStream.available();
			if (dataReaderState) {
				available = available > max ? 1 : 0;
			}
			result = available;
			inputStream.close();
		} catch (Exception e) {
		}

		return (result & 1) != 0;
	}

	public boolean hasUri() {
		boolean result = false;
		if (uri != null) {
			result = true;
		}

		return result;
	}

	public boolean isValid() {
		boolean dataReaderState = DataReader.isActive();
		boolean result = hasUri();
		if (dataReaderState) {
			if (!result) {
				return false;
			}
			result = new File(ByteUtils.toDisplayString(this.uri)).exists();
		}

		return result;
	}

	private void setUri(URI uri) {
		boolean dataReaderState = DataReader.isActive();
		this.uri = uri;
		String scheme = uri.getScheme();
		if (dataReaderState && scheme == null) {
			this.isRemote = false;
			this.path = ByteUtils.toDisplayString(uri);
			return;
		}

		this.isRemote = scheme.startsWith(schemes[2]);
		this.path = ByteUtils.toDisplayString(uri);
	}

	public TransportSource(URI uri) {
		this.uri = null;
		this.data = null;
		this.isRemote = false;
		this.path = null;
		this.setUri(uri);
	}

	public TransportSource(byte[] data) {
		this.uri = null;
		this.data = null;
		this.isRemote = false;
		this.path = null;
		this.data = data;
	}

	public TransportSource(byte[] data, URI uri) {
		boolean dataReaderState = DataReader.isActive();
		this.uri = null;
		String path = null;
		this.data = null;
		this.isRemote = false;
		this.path = path;
		if (dataReaderState) {
			this.data = data;
			if (uri == null) {
				return;
			}
		}
		this.path = ByteUtils.toDisplayString(uri);
	}

	public byte[] getData() {
		return this.data;
	}

	private FileInputStream openStream() throws FileNotFoundException, TransportException {
		boolean dataReadState = DataReader.isBypassed();
		if (!dataReadState && !this.hasUri()) {
			return null;
		}
		String scheme = this.uri.getScheme();
		if (dataReadState || scheme != null) {
			boolean matches = scheme.equalsIgnoreCase(schemes[1]);
			if (!dataReadState && !matches) {
				matches = this.uri.getScheme().equalsIgnoreCase(schemes[0]);
			}
			if (matches) {
				return null;
			}
		}

		return new FileInputStream(this.uri.getPath());
	}

	public String getPath() {
		return this.path;
	}

	public URI getUri() {
		return this.uri;
	}

	public URI toUri() {
		boolean dataReaderState = DataReader.isActive();
		URI result = null;

		try {
			boolean needCreate = dataReaderState;
			if (dataReaderState) {
				needCreate = this.hasUri();
			}

			if (needCreate) {
				String location = ByteUtils.toUriString(this.getUri());
				return new URI(location);
			} else if (this.path != null) {
				result = new URI((String) null, (String) null, this.path, (String) null);
			}
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}

		return result;
	}

	public File toFile() {
		File file = null;

		try {
			if (!this.isRemote) {
				file = new File(this.uri.getPath());
			}
		} catch (Exception e) {
		}

		return file;
	}

	// Decodes the scheme table.
	static {
		String[] decoded = new String[3];
		int slot = 0;
		String encoded = "";
		int encodedLength = "".length();
		char partLength = '\u0005';
		int offset = -1;
		decoding: while (true) {
			offset++;
			char[] chars = encoded.substring(offset, offset + partLength).toCharArray();
			int charCount = chars.length;
			int index = 0;
			int mask = 1;
			int checkEnd;
			if (charCount <= 1) {
				checkEnd = 0;
			} else {
				checkEnd = 1;
			}
			while (true) {
				if (checkEnd == 0) {
					int currentMask = mask;
					char[] target = chars;
					int position = index;
					while (true) {
						char current = target[position];
						int salt;
						switch (index % 7) {
							case 0:
								salt = 45;
								break;
							case 1:
								salt = 120;
								break;
							case 2:
								salt = 99;
								break;
							case 3:
								salt = 81;
								break;
							case 4:
								salt = 125;
								break;
							case 5:
								salt = 71;
								break;
							default:
								salt = 121;
								break;
						}
						target[position] = (char) (current ^ (currentMask ^ salt));
						index++;
						if (mask != 0) {
							break;
						}
						currentMask = mask;
						target = chars;
						position = mask;
					}
					checkEnd = 1;
					continue;
				}
				if (charCount <= index) {
					decoded[slot++] = new String(chars).intern();
					if ((offset += partLength) < encodedLength) {
						partLength = encoded.charAt(offset);
						break;
					}
					schemes = decoded;
					break decoding;
				}
				checkEnd = 0;
			}
		}
	}
}
