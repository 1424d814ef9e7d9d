/*
 * Accumulates XML output as bytes in an in-memory buffer, converting each string through the
 * configured character encoding. Callers emit pieces in order (declaration or header, prefixed
 * open tags, attributes, escaped text, raw bytes) and then read the whole result with getBytes2.
 * Literal markup comes from XOR-decoded strings chosen by array position. The write methods print
 * and swallow exceptions, so an unsupported encoding name drops that piece instead of failing the
 * caller.
 */
package pl.com.galmelix.xml;

import java.io.ByteArrayOutputStream;

public class XmlWriter {
	public static final String newline = "\n"; 
	public static final String emptyText = "";
	
	public static final String header;	

	// XOR-encoded text: [0] declaration, [1] default encoding, [2] open tag start,
	// [3] '<' escape, [4] '\'' escape, [5] '>' escape, [6] '"' escape, [7] '&' escape,
	// [8] attribute separator
	private static final String[] strings;

	static {
		header = decode("");
		strings = new String[] {
			decode(""), decode(""), decode(""),
			decode(""), decode(""), decode(""),
			decode(""), decode(""), decode("")
		};
	}

	/**
	 * Grows with every write and is never reset.
	 */
	private ByteArrayOutputStream buffer = new ByteArrayOutputStream();
	private String prefix = emptyText;
	/**
	 * This field is public, so it can be reassigned between writes. Later pieces then use the new
	 * encoding while bytes already written stay as they were.
	 */
	public String encoding = strings[1];

	/**
	 * A null encoding falls back to the default in strings[1]. The prefix is written before each
	 * prefixed line and open tag.
	 */
	public XmlWriter(String prefix, String encoding) {
		this.prefix = prefix;
		
		if (encoding != null) {
			this.encoding = encoding;
		} else {
			this.encoding = strings[1];
		}
	}

	/**
	 * Uses the same XOR scheme as XmlConstants but a different five-key cycle, so literals encoded
	 * for one class do not decode in the other.
	 */
	private static String decode(String text) {
		char[] chars = text.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 8;
					break;
				case 1:
					key = 49;
					break;
				case 2:
					key = 79;
					break;
				case 3:
					key = 124;
					break;
				default:
					key = 54;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
	
	public void writeHeader(boolean prefixed) {
		try {
			buffer.write(new String(header).getBytes(encoding));
		} catch (Exception e) {
			e.printStackTrace();
		} 
		
		// This newline sits outside the try, so it is written even when the header itself could
		// not be encoded.
		writeNewline();
	}
	
	public void write(String s) {
		writeText(s, false);
	}
	
	/**
	 * Here the flag only adds a trailing newline; no prefix is written.
	 */
	public void writeText(String s, boolean prefixed) {
		try {
			buffer.write(s.getBytes(encoding));
			if (prefixed) {
				writeNewline();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Each of the five markup characters is replaced by its escape from strings, and any other
	 * char passes through. For example, a<b becomes a, strings[3], b. The escaped text is encoded
	 * once at the end, so a failure drops all of it.
	 */
	public void writeEscaped(String text) {
		try {
			StringBuffer sbuffer = new StringBuffer();

			for (int i = 0; i < text.length(); i++) {
				char theChar = text.charAt(i);

				if (theChar == '&')
					sbuffer.append(strings[7]);
				else if (theChar == '<')
					sbuffer.append(strings[3]);
				else if (theChar == '>')
					sbuffer.append(strings[5]);
				else if (theChar == '\'')
					sbuffer.append(strings[4]);
				else if (theChar == '"')
					sbuffer.append(strings[6]);
				else
					sbuffer.append(theChar);
			}

			buffer.write(sbuffer.toString().getBytes(encoding));
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}
	
	/**
	 * Appends the bytes without any encoding conversion.
	 */
	public void writeBytes(byte[] b) {
		try {
			buffer.write(b);
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}
	
	public void writeNewline() {
		try {
			buffer.write(newline.getBytes(encoding));
		} catch (Exception e) {
			e.printStackTrace();
		} 		
	}
	
	public void writePrefixed(String text) {
		try {
			buffer.write(prefix.getBytes(encoding));
			buffer.write(emptyText.getBytes(encoding));
			buffer.write(text.getBytes(encoding));
		} catch (Exception e) {
			e.printStackTrace();
		} 				
	}
	
	/**
	 * Unlike writeHeader, the newline is inside the try and is skipped if the declaration fails.
	 */
	public void writeDeclaration() {
		try {
			buffer.write(strings[0].getBytes(encoding));
			writeNewline();
		} catch (Exception e) {
			e.printStackTrace();
		} 			
	}
	
	public void writeEmptyLine(boolean prefixed) {
		try {
			buffer.write(emptyText.getBytes(encoding));
			if (prefixed) writeNewline();
		} catch (Exception e) {
			e.printStackTrace();
		} 					
	}
	
	/**
	 * The parameter shadows the static newline field, so the separator must be reached as
	 * XmlWriter.newline.
	 */
	public void writePrefixedLine(String text, boolean newline) {
		try {
			buffer.write(prefix.getBytes(encoding));
			buffer.write(new String(emptyText+text+emptyText).getBytes(encoding));
			if (newline) {
				buffer.write(XmlWriter.newline.getBytes(encoding));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} 					
	}
	
	public void writeOpenTag(String element) {
		try {
			buffer.write(prefix.getBytes(encoding));
			// The opening markup from strings[2] comes before the element name. Closing the tag is
			// left to the caller.
			buffer.write(new String(strings[2]+element+emptyText).getBytes(encoding));
			buffer.write(newline.getBytes(encoding));
		} catch (Exception e) {
			e.printStackTrace();
		} 							
	}
	
	/**
	 * If the name or value is null, nothing is written. Otherwise a space, the name, the separator
	 * from strings[8] and the value are written unescaped through write.
	 */
	public void writeAttribute(String attribute, String value) { 
		if ((attribute == null) || 
			(value == null)) {
			return;
		}
		
		write(" ");
		write(attribute);
		write(strings[8]);
		write(value);
		write(emptyText); 
	}
	
	public void writeRaw(String text) {
		try {
			buffer.write(text.getBytes(encoding));
		} catch (Exception e) {
			e.printStackTrace();
		} 		
	}
	
	public void writeRawBytes(byte[] data) {
		try {
			buffer.write(data);
		} catch (Exception e) {
			e.printStackTrace();
		} 		
	}	
	
	/**
	 * ByteArrayOutputStream returns a copy while keeping its contents, so repeated calls give
	 * growing snapshots.
	 */
	public byte[] getBytes2() {
		return buffer.toByteArray();
	}
}
