package pl.com.galmelix.xml;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import pl.com.galmelix.settings.Config;

public class XmlWriter {

	public static final String EMPTY = "";

	private static final String[] strings;

	// decodes the string table used by this class
	static {
		String[] decoded = new String[15];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		int chunkLength = 6;
		int position = -1;
		int key = 16;
		boolean lastPart = false;

		while (true) {
			position++;
			char[] chars = data.substring(position, position + chunkLength)
					.toCharArray();
			int i = 0;
			do {
				chars[i] = (char) (chars[i] ^ (key ^ (i % 7 == 0 ? 51
						: i % 7 == 1 ? 12 : i % 7 == 2 ? 3 : i % 7 == 3 ? 8
						: i % 7 == 4 ? 9 : i % 7 == 5 ? 63
						: 20)));
				i++;
			} while (i < chars.length);
			decoded[count++] = new String(chars).intern();

			position += chunkLength;
			if (position < dataLength) {
				chunkLength = data.charAt(position);
			} else if (!lastPart) {
				data = "";
				dataLength = data.length();
				chunkLength = 2;
				position = -1;
				key = 108;
				lastPart = true;
			} else {
				break;
			}
		}
		strings = decoded;
	}

	private String encoding = strings[8];
	private String prefix = EMPTY;
	private ByteArrayOutputStream buffer = null;

	/**
	 * Constructor
	 */
	public XmlWriter(String prefix, String encoding) {

		super();
		this.buffer = new ByteArrayOutputStream();

		this.prefix = prefix;

		// check for encoding
		if (encoding == null
				|| encoding.equalsIgnoreCase(strings[12])
				|| encoding.equalsIgnoreCase(strings[4]))
			this.encoding = strings[1];
		else
			this.encoding = encoding;
	}

	/**
	 * This method writes the declaration followed by a newline
	 */
	public void writeXmlDeclaration(boolean newline) {
		try {
			this.buffer.write(new String(strings[2]).getBytes(this.encoding));
			this.writeNewline();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Write raw string value to output without escape and without newline
	 */
	public void write(String value) {
		writeText(value, false);
	}

	/**
	 * Write raw string value to output without escape, with optional newline
	 */
	public void writeText(String value, boolean newline) {
		try {
			this.buffer.write(value.getBytes(this.encoding));

			if (newline) {
				writeNewline();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void writeEscaped(String value) {
		try {
			StringBuffer buff = new StringBuffer();

			for (int i = 0; i < value.length(); i++) {
				char c = value.charAt(i);

				if (c == '&') {
					buff.append(strings[14]);
				} else if (c == '<') {
					buff.append(strings[5]);
				} else if (c == '>') {
					buff.append(strings[10]);
				} else if (c == '\'') {
					buff.append(strings[7]);
				} else if (c == '\"') {
					buff.append(strings[0]);
				} else {
					buff.append(c);
				}
			}

			this.buffer.write(buff.toString().getBytes(this.encoding));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Write bytes of binary data
	 */
	public void writeBytes(byte[] value) {
		try {
			this.buffer.write(value);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Write newline character
	 * 
	 * @throws UnsupportedEncodingException
	 * @throws IOException
	 */
	private void writeNewline() throws UnsupportedEncodingException,
			IOException {
		if (!Config.isRunning()) {
			this.buffer.write("\n".getBytes(this.encoding));
		}
	}

	/**
	 * Write value with prefix
	 */
	public void writeIndented(String value) {
		try {
			this.buffer.write(this.prefix.getBytes(this.encoding));
			this.buffer.write(EMPTY.getBytes(this.encoding));
			this.buffer.write(value.getBytes(this.encoding));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Write end of line followed by a newline
	 */
	public void writeCloseLine() {
		try {
			this.buffer.write(strings[13].getBytes(this.encoding));
			this.writeNewline();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * A new line may be appended to the end of the output depends on newline
	 * flag
	 */
	public void writeBlankLine(boolean newline) {
		try {
			this.buffer.write(EMPTY.getBytes(this.encoding));

			if (newline) {
				writeNewline();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Write prefix and value to output
	 */
	public void writePrefixed(String value, boolean newline) {
		try {
			this.buffer.write(this.prefix.getBytes(this.encoding));
			this.buffer.write(new String(EMPTY + value + EMPTY)
					.getBytes(this.encoding));

			if (newline) {
				writeNewline();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Write prefix and opening tag, followed by a newline
	 */
	public void writeOpenTag(String tagName) {
		try {
			this.buffer.write(this.prefix.getBytes(this.encoding));
			this.buffer.write(new String(strings[6] + tagName + EMPTY)
					.getBytes(this.encoding));
			this.writeNewline();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Write attribute of tag, only when both name and value are given
	 */
	public void writeAttribute(String name, String value) {
		if (name != null && value != null) {
			write(" ");
			write(name);
			write(strings[11]);
			write(value);
			write(EMPTY);
		}
	}

	/**
	 * Write raw string value
	 */
	public void writeRaw(String value) {
		try {
			this.buffer.write(value.getBytes(this.encoding));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Write raw Bytes
	 */
	public void writeRawBytes(byte[] value) {
		try {
			this.buffer.write(value);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Write comment
	 */
	public void writeComment(String text) {
		try {
			this.buffer.write(new String(strings[9] + text + strings[3])
					.getBytes(encoding));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Get raw output of stream
	 */
	public byte[] getOutput() {
		return this.buffer.toByteArray();
	}
}
