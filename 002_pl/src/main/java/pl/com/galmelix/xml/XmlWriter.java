/*
 * Collects output in an in-memory byte buffer: each write method converts its text to bytes with
 * the writer's encoding and appends them, and toBytes returns what has been collected. Newlines go
 * through writeNewline, which checks Options. Markup pieces and escape replacements come from a
 * string table decoded when the class loads. Failures inside the write methods are printed and not
 * rethrown.
 */
package pl.com.galmelix.xml;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import pl.com.galmelix.config.Options;

public class XmlWriter  {
	
	public static final String EMPTY = "";
	
	private ByteArrayOutputStream out = null;
	private String prefix = EMPTY;
	
	/**
	 * strings is static, so it is filled at class load, before this instance initializer reads it,
	 * even though it is declared further down.
	 */
	private String encoding = strings[6];
	
	public XmlWriter(String prefix, String encoding) {
		this.out = new ByteArrayOutputStream();
		this.prefix = prefix;
		
		// A null encoding, or one that matches entry 7 or entry 0 ignoring case, is replaced by
		// entry 14; any other name is used as given.
		if (encoding == null || encoding.equalsIgnoreCase(strings[7]) || 
				encoding.equalsIgnoreCase(strings[0])) {
			this.encoding = strings[14];
		} else {
			this.encoding = encoding;
		}

	}
	
	/**
	 * Writes table entry 11 and then a newline; terminateLine is not consulted.
	 */
	public void writeDeclaration(boolean terminateLine) {
		try {
			out.write((strings[11].getBytes(encoding)));
			writeNewline();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void writeString(String text) {
		writeText(text, false);
	}
	
	public void writeText(String text, boolean terminateLine) {
		try {
			out.write((text.getBytes(encoding)));
			if (terminateLine) {
				writeNewline();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private static final String strings[] = decodeStrings();
	
	static private String[] decodeStrings() {
		String[] decoded = new String[15];
		// decodeBlock returns the next free index, so the second block's strings continue in the
		// same table.
		int count = decodeBlock(decoded, 0, "", 4, 102);
		decodeBlock(decoded, count, "", 3, 113);
		return decoded;
	}
	
	// Each chunk after the first is preceded by a character holding its length.
	static private int decodeBlock(String[] decoded, int count, String block, int firstLength, int key) {
		// The first chunk's length comes from the caller; each later length is the char just
		// before that chunk, so a char with code 5 means the next five chars form one string.
		int position = 0;
		int chunkLength = firstLength;
		while (true) {
			String chunk = block.substring(position, position + chunkLength);
			decoded[count++] = new String(decode(chunk, key)).intern();
			int next = position + chunkLength;
			if (next >= block.length()) {
				return count;
			}
			chunkLength = block.charAt(next);
			position = next + 1;
		}
	}

	static private char[] decode(String encoded, int key) {
		char[] out = encoded.toCharArray();
		int oi = 0;
		do {
			int mask;
			switch (oi % 7) {
				case 0: 
					mask = 38;
					break;
				case 1: 
					mask = 40;
					break;
				case 2: 
					mask = 120;
					break;
				case 3: 
					mask = 2;
					break;
				case 4: 
					mask = 2;
					break;
				case 5: 
					mask = 116;
					break;
				default: 
					mask = 82;
					break;
			}
			// With key 102, position 0 XORs by 102^38 = 64; the masks repeat every seven
			// positions.
			out[oi] = (char) (out[oi] ^ (key ^ mask));
			oi++;
		} while (oi < out.length);
		return out;
	}
	
	/**
	 * Builds the escaped text first and encodes it once: each of & < > ' " is replaced by its
	 * table entry, so "a<b" becomes a, entry 9, b, while all other chars pass through unchanged.
	 */
	public void escapeText(String text) {
		try {
			StringBuffer sb = new StringBuffer();
			
			for (int i = 0; i < text.length(); i++) {
				char character = text.charAt(i);
				
				if (character == '&')
					sb.append(strings[1]);
				else if (character == '<')
					sb.append(strings[9]);
				else if (character == '>')
					sb.append(strings[4]);
				else if (character == '\'')
					sb.append(strings[5]);
				else if (character == '"')
					sb.append(strings[2]);
				else
					sb.append(character);
			}
			out.write((sb.toString().getBytes(encoding)));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	public void writeBytes(byte text[]) {
		try {
			out.write(text);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The newline is written only when Options.isVerbose() returns false.
	 */
	private void writeNewline() throws UnsupportedEncodingException, IOException {
		if (!Options.isVerbose())
			out.write(("\n".getBytes(encoding)));
	}
	
	public void writePrefixed(String text) {
		try {
			out.write((prefix.getBytes(encoding)));
			out.write((EMPTY.getBytes(encoding)));
			out.write((text.getBytes(encoding)));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void writeClosing() {
		try {
			out.write((strings[10].getBytes(encoding)));
			writeNewline();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void writeEmptyLine(boolean terminateLine) {
		try {
			out.write((EMPTY.getBytes(encoding)));
			if (terminateLine) {
				writeNewline();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void writePrefixedText(String text, boolean terminateLine) {
		try {
			out.write((prefix.getBytes(encoding)));
			out.write((new String(EMPTY + text + EMPTY).getBytes(encoding)));
			if (terminateLine) {
				writeNewline();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void writePrefixedLine(String text) {
		try {
			out.write((prefix.getBytes(encoding)));
			out.write((new String(strings[8] +text + EMPTY).getBytes(encoding)));
			writeNewline();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void writeAttribute(String name, String value) {
		// Nothing is written if name or value is null; the value is written as given, without
		// escapeText.
		if (name == null || value == null )
			return;
		
		writeString(" ");
		writeString(name);
		writeString(strings[3]);
		writeString(value);
		writeString(EMPTY);
	}
	
	public void writeRaw(String text) {
		try {
			out.write((text.getBytes(encoding)));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void writeRawBytes(byte[] array) {
		try {
			out.write(array);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void writeElement(String name) {
		try {
			out.write((new String(strings[12] + name + strings[13]).getBytes(encoding)));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	

	
	/**
	 * Returns a copy of the buffered bytes; the writer keeps its content and can go on appending.
	 */
	public byte[] toBytes() {
		return out.toByteArray();
	}
	
}
