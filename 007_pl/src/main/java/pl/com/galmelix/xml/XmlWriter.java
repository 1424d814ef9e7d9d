/*
 * Builds XML as bytes in an in-memory buffer. Callers write a declaration, elements, attributes,
 * text and a footer in order. Each piece is encoded with the writer's encoding and appended, and
 * toByteArray returns everything written so far. Markup fragments come from a string table decoded
 * once at class load. Several methods check the shared default encoding in XmlNodeBase2 and, when
 * it is set, write only a newline or nothing. Write errors are printed and swallowed rather than
 * thrown.
 */
package pl.com.galmelix.xml;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import pl.com.galmelix.settings.Config;

public class XmlWriter {

	public static final String EMPTY = "";

	private String encoding;

	private ByteArrayOutputStream buffer = null;

	private String prefix = EMPTY;

	/**
	 * With no default encoding set, a null encoding, or one matching either of two table entries
	 * ignoring case, is replaced by a third table entry. Any other encoding is kept. With a
	 * default encoding set, the argument is kept as given.
	 */
	public XmlWriter(String prefix, String encoding) {

		String app = XmlNodeBase2.getDefaultEncoding();

		this.encoding = _STRINGS[7];
		buffer = new ByteArrayOutputStream();

		this.prefix = prefix;

		if (app != null) {

			this.encoding = encoding;

			return;
		}

		if (encoding == null || encoding.equalsIgnoreCase(_STRINGS[5]) || encoding.equalsIgnoreCase(_STRINGS[11]))
			this.encoding = _STRINGS[12];
		else
			this.encoding = encoding;

	}

	public void writeDeclaration(boolean newline) {

		try {

			buffer.write(new String(_STRINGS[6]).getBytes(encoding));

			writeNewline();

		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	public void writeText(String text) {

		this.writeText(text, false);
	}

	public void writeText(String text, boolean newline) {

		String app = XmlNodeBase2.getDefaultEncoding();

		try {

			if (app == null) {

				buffer.write(text.getBytes(encoding));

				if (newline)
					writeNewline();
			} else
				writeNewline();

		} catch (Exception e) {

			e.printStackTrace();
		}

	}

	/**
	 * Each of &, <, > (chars 38, 60, 62), ' and " is replaced by its own table entry, and any
	 * other char is copied as is. The result is written in one call, so "a<b" becomes 'a', entry
	 * 0, then 'b'.
	 */
	public void writeEscaped(String text) {

		String app = XmlNodeBase2.getDefaultEncoding();

		try {

			StringBuffer sb = new StringBuffer();

			int i = 0;

			while (i < text.length()) {

				final char ch = text.charAt(i);

				// With a default encoding set, this returns at the first char and writes nothing;
				// empty text skips the loop and writes zero bytes.
				if (app != null)
					return;

				if (ch == 38)
					sb.append(_STRINGS[14]);

				else if (ch == 60)
					sb.append(_STRINGS[0]);

				else if (ch == 62)
					sb.append(_STRINGS[10]);

				else if (ch == 39)
					sb.append(_STRINGS[13]);

				else if (ch == 34)
					sb.append(_STRINGS[9]);

				else
					sb.append(ch);

				i++;
			}

			buffer.write(sb.toString().getBytes(encoding));

		} catch (Exception e) {

			e.printStackTrace();
		}

	}

	public void writeBytes(byte[] buf) {

		try {

			buffer.write(buf);

		} catch (Exception e) {

			e.printStackTrace();
		}

	}

	/**
	 * Debug mode in Config suppresses every newline this method would write.
	 */
	private void writeNewline() throws UnsupportedEncodingException, IOException {

		if (Config.isDebug())
			return;

		buffer.write("\n".getBytes(encoding));
	}

	public void writeEntry(String entry) {

		try {

			buffer.write(prefix.getBytes(encoding));
			buffer.write((EMPTY).getBytes(encoding));
			buffer.write(entry.getBytes(encoding));

		} catch (Exception e) {

			e.printStackTrace();
		}

	}

	public void writeFooter() {

		try {

			buffer.write(_STRINGS[8].getBytes(encoding));

			writeNewline();

		} catch (Exception e) {

			e.printStackTrace();
		}

	}

	public void writeEmptyLine(boolean newline) {

		String app = XmlNodeBase2.getDefaultEncoding();

		try {

			if (app == null) {

				buffer.write((EMPTY).getBytes(encoding));

				if (newline)
					writeNewline();
			} else
				writeNewline();

		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	/**
	 * The prefix is always written; the entry and optional newline follow only without a default
	 * encoding, and otherwise just a newline follows.
	 */
	public void writePrefixed(String entry, boolean newline) {

		String app = XmlNodeBase2.getDefaultEncoding();

		try {

			buffer.write(prefix.getBytes(encoding));

			if (app == null) {

				buffer.write(new String((EMPTY) + entry + (EMPTY)).getBytes(encoding));

				if (newline)
					writeNewline();
			} else
				writeNewline();

		} catch (Exception e) {

			e.printStackTrace();
		}

	}

	/**
	 * Writes the prefix, a table entry joined to the name, then a newline unless in debug mode.
	 */
	public void writeElement(String name) {

		try {

			buffer.write(prefix.getBytes(encoding));
			buffer.write(new String(_STRINGS[2] + name + (EMPTY)).getBytes(encoding));
			writeNewline();

		} catch (Exception e) {

			e.printStackTrace();
		}

	}

	/**
	 * Without a default encoding, both the attribute and the value must be non-null; with one,
	 * only the attribute is checked. Every piece goes through writeText, so the value is not
	 * escaped, and with a default encoding set each of those calls emits just a newline.
	 */
	public void writeAttribute(String attribute, String value) {

		String app = XmlNodeBase2.getDefaultEncoding();

		boolean write = app == null ? attribute != null && value != null : attribute != null;

		if (write) {

			writeText(" ");
			writeText(attribute);
			writeText(_STRINGS[1]);
			writeText(value);
			writeText((EMPTY));
		}

	}

	public void writeRaw(String text) {

		try {

			buffer.write(text.getBytes(encoding));

		} catch (Exception e) {

			e.printStackTrace();
		}

	}

	public void writeBytes2(byte[] buf) {

		try {

			buffer.write(buf);

		} catch (Exception e) {

			e.printStackTrace();
		}

	}

	/**
	 * Surrounds the text with two table entries and writes it unescaped.
	 */
	public void writeWrapped(String text) {

		try {

			buffer.write(new String(_STRINGS[3] + (text) + _STRINGS[4]).getBytes(encoding));

		} catch (Exception e) {

			e.printStackTrace();
		}

	}

	/**
	 * Returns a copy of the buffer; the writer keeps its contents, so later writes add to them.
	 */
	public byte[] toByteArray() {

		return buffer.toByteArray();
	}

	private static final String[] _STRINGS;

	// decodes the string table, which is stored in two parts
	static {
		String[] strings = new String[15];
		int stringIndex = 0;
		String text = "";
		int textLen = text.length();
		int lenChar = 4;
		int salt = 4;
		int textPos = -1;
		boolean secondPart = false;
		while (true) {
			textPos++;
			char[] cdata = text.substring(textPos, textPos + lenChar).toCharArray();
			int i = 0;
			// the first char is decoded even for an empty entry
			do {
				int mask;
				switch (i % 7) {
				case 0:
					mask = 23;
					break;
				case 1:
					mask = 30;
					break;
				case 2:
					mask = 121;
					break;
				case 3:
					mask = 20;
					break;
				case 4:
					mask = 109;
					break;
				case 5:
					mask = 66;
					break;
				default:
					mask = 56;
					break;
				}
				// Each char is XORed with salt ^ mask; for the first char of the first pass that
				// is 4 ^ 23 = 19.
				cdata[i] = (char) (cdata[i] ^ (salt ^ mask));
				i++;
			} while (i < cdata.length);
			strings[stringIndex++] = (new String(cdata)).intern();
			textPos += lenChar;
			if (textPos < textLen) {
				lenChar = text.charAt(textPos);
				continue;
			}
			if (secondPart)
				break;
			// The second pass restarts at the start of its own text, with salt 24 and a first
			// entry length of 6, and adds its entries after those of the first pass.
			text = "";
			textLen = text.length();
			lenChar = 6;
			salt = 24;
			textPos = -1;
			secondPart = true;
		}
		_STRINGS = strings;
	}

}
