/*
 * Builds XML output in an in-memory byte buffer. Each write method encodes its text in the
 * writer's encoding and appends it, and toByteArray returns everything written so far. Fixed
 * markup pieces come from a fifteen-entry table decoded at class load. Newlines are added only
 * through endLine. Failures are caught and printed, so callers never get an exception and the
 * failing piece is simply not written.
 */
package pl.com.galmelix.xml;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import pl.com.galmelix.settings.Config;

public class XmlWriter2 {
	private ByteArrayOutputStream buffer = null;
	private String prefix = XmlWriter2.empty;
	/**
	 * Reading the decoded table here works because static fields are set before any instance
	 * exists.
	 */
	private String encoding = XmlWriter2.constants[1];
	public static final String empty = "";
	private static final String[] constants;
	
	// Decodes the string table; it is stored in two encoded blocks with different keys.
	static {
		String s = "";
		String[] as = new String[15];
		int i = 0;
		int j = s.length();
		char c = '\002';
		int key = 56;
		boolean secondBlock = false;
		int index = -1;
		while (true) {
			index++;
			// Uses the same chunk-and-XOR scheme as XmlConstants, with other masks and keys; the
			// two blocks fill one fifteen-slot array in order.
			char[] chars = s.substring(index, index + c).toCharArray();
			int k = 0;
			do {
				int mask;
				switch (k % 7) {
				case 0:
					mask = 37;
					break;
				case 1:
					mask = 15;
					break;
				case 2:
					mask = 127;
					break;
				case 3:
					mask = 95;
					break;
				case 4:
					mask = 79;
					break;
				case 5:
					mask = 87;
					break;
				default:
					mask = 82;
					break;
				}
				chars[k] = (char) (chars[k] ^ (key ^ mask));
				k++;
			} while (k < chars.length);
			as[i++] = new String(chars).intern();
			if ((index += c) < j) {
				c = s.charAt(index);
				continue;
			}
			if (secondBlock)
				break;
			s = "";
			j = s.length();
			c = '\006';
			index = -1;
			key = 22;
			secondBlock = true;
		}
		constants = as;
	}
	
	public XmlWriter2(String prefix, String encoding) {
		this.buffer = new ByteArrayOutputStream();
		this.prefix = prefix;

		// A null encoding, or one equal to either of two table entries ignoring case, is replaced
		// by a third table entry.
		if (encoding == null || encoding.equalsIgnoreCase(XmlWriter2.constants[7]) || encoding.equalsIgnoreCase(XmlWriter2.constants[2])) {
			encoding = XmlWriter2.constants[6];
		}
		this.encoding = encoding;
	}

	public void writeEndMarker(boolean ifOriginalFormat) {
		try {
			buffer.write(new String(XmlWriter2.constants[14]).getBytes(this.encoding));
			endLine();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void write(String str) {
		writeText(str, false);
	}
	
	/**
	 * Even with the flag true, no newline is written while Config reports running, because endLine
	 * checks that.
	 */
	public void writeText(String str, boolean ifOriginalFormat) {
		try {
			buffer.write(str.getBytes(this.encoding));
			if (ifOriginalFormat)
				endLine();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void writeEscaped(String str) {
		try {
			StringBuffer sb = new StringBuffer();
			// Replaces each of & < > ' and " with its table entry. Because the whole result is
			// encoded in one step, an encoding failure writes none of it.
			for (int i = 0; i < str.length(); i++) {
				char c = str.charAt(i);
				if (c == '&')
					sb.append(XmlWriter2.constants[8]);
				else if (c == '<')
					sb.append(XmlWriter2.constants[12]);
				else if (c == '>')
					sb.append(XmlWriter2.constants[9]);
				else if (c == '\'')
					sb.append(XmlWriter2.constants[5]);
				else if (c == '"')
					sb.append(XmlWriter2.constants[13]);
				else
					sb.append(c);
			}
			buffer.write(sb.toString().getBytes(this.encoding));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void writeBytes(byte[] a_data) {
		try {
			buffer.write(a_data);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Called every time by writeEndMarker, writeSelfClosing and writeStartTag, and by writeText,
	 * writeEndLine and writeLine only when their flag is true.
	 */
	private void endLine() throws UnsupportedEncodingException, IOException {
		if (Config.isRunning() == false)
			buffer.write("\n".getBytes(this.encoding));
	}

	public void writeIndentedText(String str) {
		try {
			buffer.write(this.prefix.getBytes(this.encoding));
			buffer.write(XmlWriter2.empty.getBytes(this.encoding));
			buffer.write(str.getBytes(this.encoding));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void writeSelfClosing() {
		try {
			buffer.write(XmlWriter2.constants[10].getBytes(this.encoding));
			endLine();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void writeEndLine(boolean ifOriginalFormat) {
		try {
			buffer.write(XmlWriter2.empty.getBytes(this.encoding));
			if (ifOriginalFormat)
				endLine();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void writeLine(String str, boolean ifOriginalFormat) {
		try {
			buffer.write(this.prefix.getBytes(this.encoding));
			buffer.write(new String(XmlWriter2.empty + str + XmlWriter2.empty).getBytes(this.encoding));
			if (ifOriginalFormat)
				endLine();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void writeStartTag(String name) {
		try {
			buffer.write(this.prefix.getBytes(this.encoding));
			buffer.write(new String(XmlWriter2.constants[0] + name + XmlWriter2.empty).getBytes(this.encoding));
			endLine();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void writeAttribute(String name, String value) {
		if (name == null)
			return;
		// Nothing is written if the name or the value is null. Each part is encoded and written
		// separately, and the value is not escaped.
		if (value != null) {
			write(" ");
			write(name);
			write(XmlWriter2.constants[11]);
			write(value);
			write(XmlWriter2.empty);
		}
	}

	public void writeRaw(String str) {
		try {
			buffer.write(str.getBytes(this.encoding));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void writeRawBytes(byte[] a_data) {
		try {
			buffer.write(a_data);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void writeElement(String text) {
		try {
			// The text goes between table entries 4 and 3 without escaping.
			buffer.write(new String(XmlWriter2.constants[4] + text + XmlWriter2.constants[3]).getBytes(this.encoding));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public byte[] toByteArray() {
		// ByteArrayOutputStream.toByteArray returns a copy, so writing can continue after this
		// call.
		return buffer.toByteArray();
	}
	
}
