/*
 * Builds XML output by appending encoded bytes to one in-memory buffer, which getBytes2 hands
 * back. The constructor fixes the charset used by every String write. Callers assemble markup by
 * calling the write methods in document order, since nothing tracks open elements. Markup
 * fragments and entity replacements come from a fifteen-entry table that the static initializer
 * decodes once. Each write method catches and prints any exception, so a bad charset or a null
 * argument leaves the buffer partly written instead of failing the caller.
 */
package pl.com.galmelix.xml;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import pl.com.galmelix.settings.Settings2;

public class XmlWriter {

    /**
     * Collects every byte written; it is never cleared, so its content keeps growing for the
     * writer's lifetime.
     */
    private ByteArrayOutputStream buffer = null;
    private String indent = "";
    public static final String EMPTY = "";
    private String encoding;
    private static final String[] STRINGS;

    // Decodes the string table: two encoded blocks of length-prefixed chunks.
    static {
        String[] values = new String[15];
        int count = 0;
        int[] mask = {16, 35, 43, 114, 98, 51, 87};
        String str = "";
        int strLength = "".length();
        int len = 5;
        int key = 75;
        boolean lastPart = false;
        int chunkIdx = -1;
        while (true) {
            chunkIdx++;
            // Uses the same decoding as the other tables: chars are XORed with key ^ mask[i % 7],
            // and each chunk length is read from the char after the previous chunk, followed by a
            // second block with length 6 and key 108.
            char[] chars = str.substring(chunkIdx, chunkIdx + len).toCharArray();
            int charIdx = 0;
            do {
                chars[charIdx] = (char) (chars[charIdx] ^ (key ^ mask[charIdx % 7]));
                charIdx++;
            } while (charIdx < chars.length);
            values[count++] = new String(chars).intern();
            if ((chunkIdx += len) < strLength) {
                len = str.charAt(chunkIdx);
                continue;
            }
            if (lastPart) {
                break;
            }
            str = "";
            strLength = "".length();
            len = 6;
            chunkIdx = -1;
            key = 108;
            lastPart = true;
        }
        STRINGS = values;
    }

    public XmlWriter(String indent, String encoding) {
        this.encoding = STRINGS[4];
        this.buffer = new ByteArrayOutputStream();
        this.indent = indent;
        // A null encoding, or one equal ignoring case to STRINGS[0] or STRINGS[6], is replaced by
        // STRINGS[12]. Any other name is kept and later passed to String.getBytes, so an unknown
        // charset makes each text write fail inside its catch.
        if (encoding == null || encoding.equalsIgnoreCase(STRINGS[0]) || encoding.equalsIgnoreCase(STRINGS[6])) {
            this.encoding = STRINGS[12];
        } else {
            this.encoding = encoding;
        }
    }

    public void endElement(boolean newline) {
        try {
            // A line break from newLine() follows, whatever newline is passed.
            this.buffer.write(new String(STRINGS[1])
                    .getBytes(encoding));
            newLine();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void writeText(String text) {
        writeString(text, false);
    }

    public void writeString(String text, boolean newline) {
        try {
            this.buffer.write(text.getBytes(encoding));
            if (newline) {
                newLine();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void writeEscaped(String inText) {
        try {
            // The escaped text is built in full before a single write, so a charset failure writes
            // none of it; a null inText throws inside the loop and is caught the same way.
            StringBuffer escBuffer = new StringBuffer();
            for (int index = 0; index < inText.length(); index++) {
                char inChar = inText.charAt(index);
                // Only these five chars are replaced, each by its own STRINGS entry; all other
                // chars, control chars included, pass through unchanged.
                switch (inChar) {
                    case '<':
                        escBuffer.append(STRINGS[9]);
                        break;
                    case '>':
                        escBuffer.append(STRINGS[11]);
                        break;
                    case '&':
                        escBuffer.append(STRINGS[5]);
                        break;
                    case '\'':
                        escBuffer.append(STRINGS[14]);
                        break;
                    case '"':
                        escBuffer.append(STRINGS[13]);
                        break;
                    default:
                        escBuffer.append(inChar);
                        break;
                }
            }
            this.buffer.write(escBuffer.toString().getBytes(encoding));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Raw bytes skip the encoding, so they must already be in the writer's charset to match the
     * rest of the buffer.
     */
    public void writeBytes(byte[] text) {
        try {
            this.buffer.write(text);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // Line breaks are left out while Settings2.isDebugMode() is set.
    private void newLine() throws UnsupportedEncodingException, IOException {
        if (!Settings2.isDebugMode()) {
            this.buffer.write("\n".getBytes(this.encoding));
        }
    }

    /**
     * Prefixes text with the indent given to the constructor, and no line break follows.
     */
    public void writeIndented(String text) {
        try {
            this.buffer.write(this.indent.getBytes(this.encoding));
            this.buffer.write(XmlWriter.EMPTY.getBytes(this.encoding));
            this.buffer.write(text.getBytes(this.encoding));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void writeBlankLine() {
        try {
            this.buffer.write(STRINGS[7].getBytes(this.encoding));
            newLine();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void writeEmpty(boolean newline) {
        try {
            this.buffer.write(XmlWriter.EMPTY.getBytes(this.encoding));
            if (newline) {
                newLine();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void writeLine(String text, boolean newline) {
        try {
            this.buffer.write(indent.getBytes(this.encoding));
            this.buffer.write(new String(XmlWriter.EMPTY + text + XmlWriter.EMPTY).getBytes(this.encoding));
            if (newline) {
                newLine();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Writes the indent, STRINGS[2] and name, then always a line break, subject to the debug check
     * in newLine().
     */
    public void writeElement(String name) {
        try {
            this.buffer.write(indent.getBytes(this.encoding));
            this.buffer.write(new String(STRINGS[2] + name + XmlWriter.EMPTY).getBytes(this.encoding));
            newLine();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void writeAttribute(String name, String value) {
        // A pair with a null name or value is skipped entirely; the value is written as given, not
        // through writeEscaped.
        if (name != null && value != null) {
            writeText(" ");
            writeText(name);
            writeText(STRINGS[3]);
            writeText(value);
            writeText("");
        }
    }

    public void writeRawText(String pString) {
        try {
            buffer.write(pString.getBytes(this.encoding));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void writeRawBytes(byte[] pBuf) {
        try {
            buffer.write(pBuf);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void writeComment(String pComment) {
        try {
            // pComment is placed between STRINGS[8] and STRINGS[10] without escaping; the string
            // is joined first, so a null comment is written as the text null and does not throw.
            this.buffer.write(new String(STRINGS[8] + pComment + STRINGS[10]).getBytes(this.encoding));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns a copy of everything written so far; the buffer is not reset, so later calls include
     * earlier output.
     */
    public byte[] getBytes2() {
        return this.buffer.toByteArray();
    }


}
