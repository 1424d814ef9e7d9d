package pl.com.galmelix.xml;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import pl.com.galmelix.config.Settings2;

/**
 * Class for writing xml data
 */
public class XmlWriter{
	private ByteArrayOutputStream out = null;
	private String indent = EMPTY, encoding = strings[6];
	private static final String[] strings;
	// Decodes the string table used by this class
	static{
		String[] decoded = new String[15];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		char chunkLength = '\u0004';
		int position = -1;
		int key = 88;
		boolean lastPart = false;
		while(true){
			position++;
			char[] chars = data.substring(position, position + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch(index % 7){
				case 0:
					mask = 23;
					break;
				case 1:
					mask = 66;
					break;
				case 2:
					mask = 22;
					break;
				case 3:
					mask = 101;
					break;
				case 4:
					mask = 56;
					break;
				case 5:
					mask = 19;
					break;
				default:
					mask = 106;
					break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while(index < chars.length);
			decoded[count++] = new String(chars).intern();
			if((position += chunkLength) < dataLength){
				chunkLength = data.charAt(position);
				continue;
			}
			if(lastPart)
				break;
			data = "";
			dataLength = data.length();
			chunkLength = '\u0004';
			position = -1;
			key = 102;
			lastPart = true;
		}
		strings = decoded;
	}
	 public static final String EMPTY = ""; 
	
	/**
	 * Creates a writer with the given indent prefix and encoding;
	 * a null or one of two fixed encodings is replaced by the default one
	 */
	public XmlWriter(String prefix, String encoding) {
		this.indent = prefix;
		if(encoding == null || encoding.equalsIgnoreCase(strings[1]) || encoding.equalsIgnoreCase(strings[0]))
			this.encoding = strings[14];
		else
			this.encoding = encoding;
		out = new ByteArrayOutputStream();
	}
	/**
	 * Writes the opening constant and a newline; the flag is not used
	 */ 
	public void writeDeclaration(boolean compact) {
		try {
			out.write((new String(strings[8])).getBytes(encoding));
			newLine();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Writes a line of code - alias for writeValue(str, false)
	 */ 
	public void write(String str) {
		writeValue(str, false);
	}
	/**
	 * Writes a line of code and a newline if addNewLine is set to true
	 */			
	public void writeValue(String value, boolean addNewLine) {
		try {
			out.write(value.getBytes(encoding));
			if (addNewLine) {
				newLine();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes a line of code and escapes its content
	 * @param text text to escape
	 */			
	public void writeEscaped(String text) {
		try {
			StringBuffer buff = new StringBuffer();
			for (int i = 0; i < text.length(); i++) {
				char c = text.charAt(i);
				if (c == '&') {
					buff.append(strings[10]);
					continue;
				}
				if (c == '<') {
					buff.append(strings[11]);
					continue;
				}
				if (c == '>') {
					buff.append(strings[13]);
					continue;
				}
				if (c == '\'') {
					buff.append(strings[3]);
					continue;
				}																
				if (c == '"') {
					buff.append(strings[4]);
					continue;
				}								
				buff.append(c);
			}
			out.write(buff.toString().getBytes(encoding));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Write binary data as given
	 * @param data given
	 */
	public void writeBytes(byte[] data) {
		try {
			out.write(data);
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}
	/**
	 * Writes a line break unless Settings2.isVerbose() is set
	 */
	private void newLine() throws UnsupportedEncodingException, IOException {
		if(!Settings2.isVerbose()) {
			out.write("\n".getBytes(encoding));
		}
	}
	/**
	 * Writes the indent prefix followed by the given line
	 */
	public void writeIndented(String line) {
		try {
			out.write(indent.getBytes(encoding));
			out.write(("").getBytes(encoding));
			out.write(line.getBytes(encoding));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Writes the closing constant and a newline
	 */
	public void writeFooter() {
		try {
			out.write(strings[2].getBytes(encoding));
			newLine();
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}
	/**
	 * Writes an empty line of code and a newline if addNewLine is set to true
	 * @param addNewLine whether a newline follows
	 */			
	public void writeEmptyLine(boolean addNewLine) {
		try {
			out.write("".getBytes(encoding));
			if (addNewLine) {
				newLine();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Writes an indented text line of code and a newline if addNewLine is set to true 
	 */
	public void writeIndentedText(String text, boolean addNewLine) {
		try {
			out.write(indent.getBytes(encoding));
			out.write((new String("" + text + "")).getBytes(encoding));
			if (addNewLine) {
				newLine();
			}			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Writes the indent prefix, a fixed marker with the given name and a newline
	 */
	public void writeElement(String name) {
		try {
			out.write(indent.getBytes(encoding));
			out.write((new String(strings[9] + name + "")).getBytes(encoding));
			newLine();
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}		
	/**
	 * Writes a name/value pair; nothing is written if either is null
	 * @param name of value
	 * @param value of attribute
	 */		
	public void writeAttribute(String name, String value) {
		if (name == null || value == null) {	
			return;
		}
			write(" ");
			write(name);
			write(strings[5]);
			write(value);
			write("");
		}		
	/**
	 * Returns a byte array containing the contents of the stream
	 * This call has no effect on the stream
	 */
	public byte[] toByteArray() {
		return out.toByteArray();
	}
	/**
	 * Writes the given text as it is
	 * @param s text to write
	 */		
	public void writeRaw(String s) {
		try {
			out.write(s.getBytes(encoding));
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}
	/**
	 * Writes bytes
	 * @param data given in bytes
	 */
	public void writeRawBytes(byte[] data) {
		try {
			out.write(data);
		} catch (Exception e) {
			e.printStackTrace();
		}			
	}
	/**
	 * Writes the text between two fixed markers
	 * @param s text to wrap inside
	 */		
	public void writeWrapped(String s) {
		try {
			out.write((new String(new StringBuilder().append(strings[12]).append(s).append(strings[7]).toString())).getBytes(encoding));
		} catch (Exception e) {
			e.printStackTrace();
		}	
	}
}
