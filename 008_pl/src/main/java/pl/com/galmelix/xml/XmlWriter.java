/*
 * Builds XML output as bytes in an in-memory buffer: callers append prefixed elements, attributes,
 * escaped text, values and line ends, then read the result with toByteArray. Text is encoded with
 * the encoding chosen in the constructor, and newLine adds a line feed unless SdkSettings asks for
 * one-line output. Most methods consult AbstractXmlNode's shared value and write normally only
 * while it is null. I/O and encoding errors are printed and swallowed, so a failed write just
 * leaves the buffer short.
 */
package pl.com.galmelix.xml;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import pl.com.galmelix.properties.internal.SdkSettings;

public class XmlWriter {
    private ByteArrayOutputStream out = null;
    private String prefix;
    public static final String EMPTY = "";
    private String encoding;
    private static final String[] STRINGS;

    static {
        String[] strings = new String[15];
        int count = 0;
        // each source holds length-prefixed chunks, masked with its key and a 7-step pattern
        String[] sources = { "", "" };
        int[] firstLengths = { 4, 2 };
        int[] keys = { 118, 54 };
        int[] pattern = { 40, 3, 107, 24, 13, 118, 116 };
        // The fifteen slots are filled in order across both sources; the methods below pick
        // entries by index, such as replacement text in writeEscaped and encoding names in the
        // constructor.
        for (int part = 0; part < sources.length; part++) {
            String source = sources[part];
            int chunkLength = firstLengths[part];
            int pos = 0;
            while (true) {
                char[] chars = source.substring(pos, pos + chunkLength).toCharArray();
                int j = 0;
                do {
                    chars[j] = (char) (chars[j] ^ (keys[part] ^ pattern[j % 7]));
                    j++;
                } while (j < chars.length);
                strings[count++] = new String(chars).intern();
                pos += chunkLength;
                if (pos >= source.length()) {
                    break;
                }
                chunkLength = source.charAt(pos);
                pos++;
            }
        }
        STRINGS = strings;
    }

    /**
     * Writes STRINGS[14] followed by newLine's optional line feed.
     */
    public void writeBreak(boolean addNewLine) {
        try {
            out.write(new String(STRINGS[14]).getBytes(encoding));
            newLine();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void write(String text) {
        writeWithOptionalNewLine(text, false);
    }

    /**
     * With the shared value null, text is written and a line break follows only if addNewLine is
     * true; with it set, text is dropped and only the line break is attempted.
     */
    public void writeWithOptionalNewLine(String text, boolean addNewLine) {
        String sharedValue = AbstractXmlNode.getSharedValue();
        try {
            if (sharedValue == null) {
                out.write(text.getBytes(encoding));
                if (!addNewLine) {
                    return;
                }
            }
            newLine();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void writeEscaped(String text) {
        String sharedValue = AbstractXmlNode.getSharedValue();
        try {
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < text.length(); i++) {
                char c = text.charAt(i);
                // A set shared value returns on the first character, before anything reaches the
                // buffer.
                if (sharedValue != null) {
                    return;
                }
                // Five characters get replacement text from STRINGS, e.g. "a<b" becomes "a" +
                // STRINGS[0] + "b"; all others are copied unchanged.
                if (c == '&') {
                    sb.append(STRINGS[6]);
                } else if (c == '<') {
                    sb.append(STRINGS[0]);
                } else if (c == '>') {
                    sb.append(STRINGS[8]);
                } else if (c == '\'') {
                    sb.append(STRINGS[10]);
                } else if (c == '"') {
                    sb.append(STRINGS[5]);
                } else {
                    sb.append(c);
                }
            }
            out.write(sb.toString().getBytes(encoding));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void writeBytes(byte[] buffer) {
        try {
            out.write(buffer);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void newLine() throws UnsupportedEncodingException, IOException {
        // The setting is queried on each call rather than stored in the writer.
        if (SdkSettings.isXmlOutputOneLine()) {
            //do nothing
        } else {
            out.write("\n".getBytes(encoding));
        }
    }

    public void writePrefixed(String text) {
        try {
            out.write(prefix.getBytes(encoding));
            out.write(EMPTY.getBytes(encoding));
            out.write(text.getBytes(encoding));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void writeLineEnd() {
        try {
            out.write(STRINGS[4].getBytes(encoding));
            newLine();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void writeEmptyLine(boolean addNewLine) {
        String sharedValue = AbstractXmlNode.getSharedValue();
        try {
            if (sharedValue == null) {
                out.write(EMPTY.getBytes(encoding));
                if (!addNewLine) {
                    return;
                }
            }
            newLine();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void writeValue(String text, boolean addNewLine) {
        String sharedValue = AbstractXmlNode.getSharedValue();
        try {
            // The prefix is written even when the shared value is set; the text only while it is
            // null.
            out.write(prefix.getBytes(encoding));
            if (sharedValue == null) {
                out.write((new String("" + text + "")).getBytes(encoding));
                if (!addNewLine) {
                    return;
                }
            }
            newLine();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void writeElement(String name) {
        try {
            out.write(prefix.getBytes(encoding));
            // Emits the prefix, then STRINGS[13] directly followed by the name, then a line break.
            out.write((new String(STRINGS[13] + name + "")).getBytes(encoding));
            newLine();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void writeAttribute(String name, String value) {
        // With the shared value null, the attribute is written only if both name and value are
        // non-null; with it set, only the name is checked.
        String sharedValue = AbstractXmlNode.getSharedValue();
        String checked = name;
        if (sharedValue == null) {
            if (checked == null) {
                return;
            }
            checked = value;
        }
        if (checked != null) {
            // Each piece goes through write, so while the shared value is set these calls emit
            // line breaks instead of text.
            write(" ");
            write(name);
            write(STRINGS[11]);
            write(value);
            write(EMPTY);
        }
    }

    public void writeRaw(String text) {
        try {
            out.write(text.getBytes(encoding));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void writeRawBytes(byte[] toWrite) {
        try {
            out.write(toWrite);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void writeWrapped(String text) {
        try {
            out.write((new String(STRINGS[2] + text + STRINGS[1])).getBytes(encoding));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns a copy of everything written so far; the writer can keep appending afterwards.
     */
    public byte[] toByteArray() {
        return out.toByteArray();
    }

    /**
     * Encoding starts at STRINGS[9]; with the shared value null, a null encoding or one matching
     * STRINGS[3] or STRINGS[7] (case ignored) becomes STRINGS[12], and any other is kept. With the
     * shared value set, the argument is used as given, null included.
     */
    public XmlWriter(String prefix, String encoding) {
        String sharedValue = AbstractXmlNode.getSharedValue();
        this.prefix = EMPTY;
        this.encoding = STRINGS[9];
        out = new ByteArrayOutputStream();
        this.prefix = prefix;
        if (sharedValue == null) {
            if (encoding != null) {
                if (encoding.equalsIgnoreCase(STRINGS[3]) || encoding.equalsIgnoreCase(STRINGS[7]))
                    this.encoding = STRINGS[12];
                else
                    this.encoding = encoding;
            } else {
                this.encoding = STRINGS[12];
            }
        }
        if (sharedValue != null)
            this.encoding = encoding;
    }
}
