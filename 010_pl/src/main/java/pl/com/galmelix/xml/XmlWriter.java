/*
 * Builds XML text into an in-memory byte buffer, encoding each string with the writer's chosen
 * charset. Callers append pieces through the write methods in document order, then read the result
 * with toByteArray. Markup fragments come from a 15-entry table that the static block decodes
 * once, at class initialization. Most write methods catch their exceptions and print them instead
 * of throwing, so output can be left partial.
 */
package pl.com.galmelix.xml;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import pl.com.galmelix.settings.Settings2;

public class XmlWriter {

    private ByteArrayOutputStream output = null;

    private String prefix = EMPTY;
    public static final String EMPTY = "";
    /**
     * This is the default charset name, kept only if the constructor does not overwrite it. Every
     * constructor path below does assign it.
     */
    private String encoding = strings()[8];

    public XmlWriter(String prefix, String encoding) {
        this.output = new ByteArrayOutputStream();
        this.prefix = prefix;
        if (encoding != null) {
            // Two charset names, compared case-insensitively, are replaced by table entry 9. A
            // null encoding also maps to entry 9, and any other name is used as given.
            if (encoding.equalsIgnoreCase(strings()[1]) || encoding.equalsIgnoreCase(strings()[2]))
                this.encoding = strings()[9];
            else
                this.encoding = encoding;
        } else {
            this.encoding = strings()[9];
        }
    }

    public void writePrefixed(String line) {
        try {
            output.write(prefix.getBytes(encoding));
            output.write(XmlWriter.EMPTY.getBytes(encoding));
            output.write(line.getBytes(encoding));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void write(String line) {
        writeText(line, false);
    }

    public void writeText(String line, boolean addNewLine) {
        try {
            output.write(line.getBytes(encoding));
            if (addNewLine) {
                newLine();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Builds the escaped text first and writes it with a single call. The five XML-special
     * characters &, <, >, ' and " are each replaced by their own table entry, and every other char
     * is copied unchanged.
     */
    public void writeEscaped(String s) {
        try {
            StringBuffer buffer = new StringBuffer();
            for (int i = 0; i < s.length(); i++) {
                char ch = s.charAt(i);
                if (ch == '&') {
                    buffer.append(strings()[6]);
                } else if (ch == '<') {
                    buffer.append(strings()[5]);
                } else if (ch == '>') {
                    buffer.append(strings()[3]);
                } else if (ch == '\'') {
                    buffer.append(strings()[10]);
                } else if (ch == '\"') {
                    buffer.append(strings()[0]);
                } else {
                    buffer.append(ch);
                }
            }
            output.write(buffer.toString().getBytes(encoding));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void writeBytes(byte[] value) {
        try {
            output.write(value);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void newLine() throws UnsupportedEncodingException, IOException {
        // Line breaks are written only while Settings2.isReady() returns false. Once it is ready,
        // the methods that call newLine emit no separators.
        if (!Settings2.isReady())
            output.write("\n".getBytes(encoding));
    }

    public void endElement(boolean nl) {
        try {
            output.write("".getBytes(encoding));
            if (nl)
                newLine();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void endTag(boolean nl) {
        try {
            output.write(new String(strings()[4]).getBytes(encoding));
            newLine();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void writeBreak() {
        try {
            output.write(strings()[14].getBytes(encoding));
            newLine();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void writeNamed(String name, boolean endTag) {
        try {
            output.write(prefix.getBytes(encoding));
            output.write(new String("" + name + "").getBytes(encoding));
            if (endTag)
                newLine();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void writeIndented(String data) {
        try {
            output.write(prefix.getBytes(encoding));
            output.write(new String(strings()[11] + data + "").getBytes(encoding));
            newLine();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * If either name or value is null the method writes nothing. Otherwise it writes a space, the
     * name, table entry 12 and the value. Each part goes through write and so shares its exception
     * handling.
     */
    public void writePair(String name, String value) {
        if (name == null || value == null)
            return;
        write(" ");
        write(name);
        write(strings()[12]);
        write(value);
        write("");
    }

    public void writeRaw(String line) {
        try {
            output.write(line.getBytes(encoding));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void writeRawBytes(byte[] line) {
        try {
            output.write(line);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void writeWrapped(String data) {
        try {
            output.write(new String(strings()[13] + data + strings()[7]).getBytes(encoding));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public byte[] toByteArray() {
        return output.toByteArray();
    }

	private static String[] strings() {
		return s;
	}

	private static final String[] s;

	static {
		String[] table = new String[15];
		// The first pass fills entries from index 0 using 6-char chunks and seed 51. The second
		// pass continues at the returned count with 4-char chunks and seed 123, so its entries
		// follow the first pass's entries without overlap.
		int count = decode(table, 0, "", 6, 51);
		decode(table, count, "", 4, 123);
		s = table;
	}

	// Decodes masked chunks of data into target from index count on; every chunk after
	// the first is preceded by a char holding its length. Returns the next free index.
	private static int decode(String[] target, int count, String data, int chunkLength, int seed) {
		int pos = 0;
		while (true) {
			char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
			int k = 0;
			do {
				// The key for position k is seed ^ mask(k % 7). With seed 51 at k = 9, mask(2)
				// gives 37, and 51 ^ 37 = 22.
				chars[k] = (char) (chars[k] ^ (seed ^ mask(k % 7)));
				k++;
			} while (k < chars.length);
			target[count++] = new String(chars).intern();
			pos += chunkLength;
			if (pos >= data.length())
				return count;
			// After the first chunk, each chunk's length is read from the single char that comes
			// before it.
			chunkLength = data.charAt(pos);
			pos++;
		}
	}

	private static int mask(int index) {
		switch (index) {
		case 0:
			return 118;
		case 1:
			return 93;
		case 2:
			return 37;
		case 3:
			return 114;
		case 4:
			return 127;
		case 5:
			return 61;
		default:
			return 10;
		}
	}

}
