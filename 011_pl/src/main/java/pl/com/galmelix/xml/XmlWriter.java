/*
 * Builds output in an in-memory byte buffer: each write method encodes its text with the charset
 * chosen in the constructor and appends it, and getBytes returns what has been written so far.
 * Line endings come from writeNewline, which adds nothing when CryptoConfig reports compact
 * output. Write failures are caught and printed, not thrown, so a method that makes several writes
 * can leave a partial result, such as a prefix without its text.
 */
package pl.com.galmelix.xml;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import pl.com.galmelix.config.crypto.CryptoConfig;

public class XmlWriter {
	public static final String EMPTY = "";
	private String encoding;
	private String prefix = "";
	private ByteArrayOutputStream buffer = null;

	public XmlWriter(String pref, String charsetStr) {
		{
			encoding = strings[8];
			buffer = new ByteArrayOutputStream();

			prefix = pref;

			// A null charset, or either of two table names compared case-insensitively, maps to
			// strings[9]; any other name is kept as given, and an unsupported one only appears
			// later as an UnsupportedEncodingException that each write catches and prints,
			// appending nothing.
			if (charsetStr != null)
			{
				if (charsetStr.equalsIgnoreCase(strings[11]))
					encoding = strings[9];
				else
				{
					if (charsetStr.equalsIgnoreCase(strings[4]))
						encoding = strings[9];
					else
						encoding = charsetStr;
				}
			}
			else
				encoding = strings[9];
		}
	}

	public void writeLine(boolean useIndent) {
		{
			{
				// Appends table entry 1, then a newline unless compact output is on.
				try {
					buffer.write(new
							String(strings[1]).getBytes(encoding));
					writeNewline();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	public void write(String text) {
		{
			writeText(text, false);
		}
	}

	public void writeText(String text, boolean addNewline) {
		{
			{
				try {
					{
						{
							// A null text throws NullPointerException here, which the catch below
							// prints, so nothing is written.
							buffer.write(text.getBytes(encoding));
							if (addNewline)
								writeNewline();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	public void writeEscaped(String text) {
		{
			{
				{
					try {
						{
							StringBuffer escapedText = new
									StringBuffer();
							// Each of & < > ' and " is replaced by its own table entry and other
							// characters are copied, so "a<b" becomes a, strings[13], b; the
							// result is encoded in one write, so a failure appends nothing.
							for (int i = 0; i < text.length();
									i++) {
								char currentChar = text.charAt(i);
								{
									if (currentChar == '&')
										escapedText.append(strings[3]);
									else
										if (currentChar == '<')
											escapedText.append(strings[13]);
										else
											if (currentChar == '>')
												escapedText.append(strings[6]);
											else
												if (currentChar == '\'')
													escapedText.append(strings[10]);
												else
													if (currentChar == '"')
														escapedText.append(strings[7]);
													else
														{
															escapedText.append(currentChar);
														}
								}
							}
							buffer.write(escapedText.toString()
									.getBytes(encoding));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	public void writeBytes(byte[] bytes) {
		{
			{
				try {
					buffer.write(bytes);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	private void writeNewline() throws UnsupportedEncodingException,
			IOException {
		{
			{
				// Declared to throw rather than catch, so each caller's handler reports a failed
				// newline.
				if (!CryptoConfig.isCompactOutput())
				{
					{
						{
							buffer.write(new String("\n").getBytes(encoding));
						}
					}
				}
			}
		}
	}

	public void writeIndented(String text) {
		{
			// Prefix, empty fragment and text go out as three separate writes, so a null text
			// still leaves the prefix in the buffer.
			try {
				buffer.write(new
						String(prefix).getBytes(encoding));

				buffer.write(new String(XmlWriter.EMPTY)
						.getBytes(encoding));

				buffer.write(new
						String(text).getBytes(encoding));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void writeEmptyLine() {
		{
			{
				try {
					buffer.write(new
							String(strings[14]).getBytes(encoding));

					writeNewline();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	public void writeEmpty(boolean addNewline) {
		{
			{
				try {
					{
						{
							buffer.write(new
									String(XmlWriter.EMPTY)
								.getBytes(encoding));

							if (addNewline)
								writeNewline();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	public void writePrefixed(String text, boolean addNewline) {
		{
			{
				try {
					{
						{
							buffer.write(new
									String(prefix).getBytes(encoding));

							buffer.write(new
									String(new
									String("")
									+ text + "")
								.getBytes(encoding));

							if (addNewline)
								writeNewline();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Like writePrefixed, but puts table entry 12 before the text and always ends with a newline.
	 */
	public void writeTagLine(String text) {
		{
			{
				try {
					{
						{
							buffer.write(new
									String(prefix).getBytes(encoding));

							buffer.write(new
									String(new
									String(strings[12])
									+ text + "")
								.getBytes(encoding));

							writeNewline();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	public void writeAttribute(String name, String value) {
		{
			// A null name or null value writes nothing; otherwise the output is a space, the name,
			// table entry 2, the value and an empty string, with the value not escaped.
			if (null == name)
			{
				return;
			}

			if (null != value)
			{
				write(new
						String(" "));

				write(name);

				write(new
						String(strings[2]));

				write(value);

				write(new
						String(""));

			}
		}
	}

	public void writeRaw(String raw) {
		{
			{
				try {
					buffer.write(raw.getBytes(encoding));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	public void writeRawBytes(byte[] bytes) {
		{
			{
				try {
					buffer.write(bytes);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	public void writeElement(String text) {
		{
			{
				try {
					// The whole string is built before writing, so an encoding failure leaves the
					// buffer untouched.
					buffer.write(new
							String(new
							String(strings[0])
							+ text + strings[5]).getBytes(encoding));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Returns a copy; the buffer keeps its contents, so later writes add to what was already
	 * returned.
	 */
	public byte[] getBytes() {
		return buffer.toByteArray();
	}

	private static final String[] strings;

	// decodes the obfuscated string table, made of two encoded parts
	static {
		String[] decoded = new String[15];
		int count = 0;
		String input = "";
		int inputLength = "".length();
		char segmentLength = 4;
		int pos = -1;
		int seed = 69;
		boolean secondPart = false;
		while (true) {
			pos++;
			char[] chars = input.substring(pos, pos + segmentLength).toCharArray();
			int i = 0;
			do {
				int mask;
				switch (i % 7) {
				case 0:
					mask = 125;
					break;
				case 1:
					mask = 28;
					break;
				case 2:
					mask = 63;
					break;
				case 3:
					mask = 90;
					break;
				case 4:
					mask = 73;
					break;
				case 5:
					mask = 121;
					break;
				default:
					mask = 38;
					break;
				}
				// Each character is XORed with the seed and a mask picked by its index modulo 7;
				// after the first input the loop resets with seed 15 and fills the later slots.
				chars[i] ^= seed ^ mask;
				i++;
			} while (i < chars.length);
			decoded[count++] = new String(chars).intern();
			pos += segmentLength;
			if (pos < inputLength) {
				segmentLength = input.charAt(pos);
				continue;
			}
			if (secondPart) {
				break;
			}
			input = "";
			inputLength = "".length();
			segmentLength = 4;
			pos = -1;
			seed = 15;
			secondPart = true;
		}
		strings = decoded;
	}
}
