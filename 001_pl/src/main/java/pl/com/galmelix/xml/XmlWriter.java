/*
 * Builds markup into an in-memory byte buffer, converting every string with the encoding chosen at
 * construction. Callers append pieces in any order: padded opening lines, attributes, end tags,
 * escaped text, and raw strings or bytes. The writer keeps no tag stack, so nesting and matching
 * are up to the caller. Delimiters come from a private string table built at class load. Newlines
 * are added only while Config.isRunning() is false. The write methods catch and print exceptions
 * instead of throwing, so a failed piece is just left out and writing goes on.
 */
package pl.com.galmelix.xml;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import pl.com.galmelix.settings.Config;

public class XmlWriter
{

    /**
     * The padding is not checked; the methods that write it need it to be non-null.
     */
    public XmlWriter (String paddingIndent, String encoding) {
        this.output = new ByteArrayOutputStream();
        this.padding = paddingIndent;
        // A null encoding, or one equal to either of two table entries ignoring case, is replaced
        // by strings[14].
        this.encoding = (encoding != null && !encoding.equalsIgnoreCase(strings[2]) && !encoding.equalsIgnoreCase(strings[4])) 
            ? encoding
            : strings[14];
    }

    public void writeOpenTag (String tagName) {
        try {
            output.write(padding.getBytes(encoding));
            // The line is the padding, strings[6] and the tag name, followed by the conditional
            // newline.
            String line = strings[6] + tagName + "";
            output.write(line.getBytes(encoding));
            writeNewline();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void writeAttribute (String name, String value) {
        // If the name or value is null, nothing is written, so callers can pass optional
        // attributes without testing them. The value is written as given.
        if (name != null && value != null) {
            write(" ");
            write(name);
            write(strings[13]);
            write(value);
            write(EMPTY);
        }
    }

    public void writeEndTag (String tagName) {
        try {
            // End tags get no padding and no newline, so they end the current line.
            output.write((strings[12] + tagName + strings[11]).getBytes(encoding));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void endLine (boolean newline) {
        try {
            // Writes strings[9], then the same Config-dependent newline as the other methods.
            output.write(strings[9].getBytes(encoding));
            writeNewline();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void write (String text) {
        writeText(text, false);
    }

    public void writeText (String text, boolean newline) {
        try {
            // A null text throws inside the try, and it is only printed like any other failure.
            output.write(text.getBytes(encoding));
            if (newline) {
                writeNewline();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void writeEscaped (String text) {
        try {
            StringBuffer buffer = new StringBuffer();
            // Each of the five characters < > & ' " is replaced by its own table entry, and every
            // other character is copied as is. The whole result is then converted in one getBytes
            // call.
            for (int i = 0; i < text.length(); i++) {
                char chr = text.charAt(i);
                if (chr == '<') {
                    buffer.append(strings[0]);
                } else if (chr == '>') {
                    buffer.append(strings[7]);
                } else if (chr == '&') {
                    buffer.append(strings[3]);
                } else if (chr == '\'') {
                    buffer.append(strings[10]);
                } else if (chr == '\"') {
                    buffer.append(strings[5]);
                } else {
                    buffer.append(chr);
                }
            }
            output.write(buffer.toString().getBytes(encoding));
        } catch (Exception e) {  
            e.printStackTrace();
        }
    }

    public void writeIndented (String text) {
        try {
            // Padding and text with no newline, so the caller decides how the line ends.
            output.write(padding.getBytes(encoding));
            output.write(EMPTY.getBytes(encoding));
            output.write(text.getBytes(encoding));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void writeIndentedLine (String text, boolean newline) {
        try {
            // Same as writeIndented, except that a newline can be added through the flag.
            output.write(padding.getBytes(encoding));
            String line = EMPTY + text + "";
            output.write(line.getBytes(encoding));
            if (newline) {
                writeNewline();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void writeIndent (boolean newline) {
        try {
            output.write(EMPTY.getBytes(encoding));
            if (newline) {
                writeNewline();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void writeLineBreak () {
        try {
            // Writes strings[1], then the conditional newline.
            output.write(strings[1].getBytes(encoding));
            writeNewline();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void writeRaw (String data) {
        try {
            output.write(data.getBytes(encoding));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void writeRawBytes (byte[] data) {
        try {
            // The bytes are added unconverted, so they must already be in this writer's encoding.
            output.write(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void writeBytes (byte[] data) {
        try {
            output.write(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void writeNewline() throws UnsupportedEncodingException, IOException {
        // When Config reports running, none of the writer's newline calls add anything, and the
        // output comes out on a single line.
        if (!Config.isRunning()) {
            output.write("\n".getBytes(encoding));
        }  
    }

    public byte[] toBytes() {
        // ByteArrayOutputStream returns a new copy, so writing can go on after this and earlier
        // results stay unchanged.
        return this.output.toByteArray();
    }

    private ByteArrayOutputStream output;
    private String padding;
    public static final String EMPTY = "";
    private String encoding;
    private static final String[] strings;
    // decodes the string table; a second source is read with another seed once the first is exhausted
    static {
        // Fifteen slots shared by both sources; together they must yield no more than fifteen
        // chunks.
        String[] lsDecoded = new String[15];
        int liCount = 0;
        String lsSource = EMPTY;
        int liNumIterations = lsSource.length();
        int liChunkSize = 4;
        int liReadIndex = -1;
        int liTransformKeySeed = 0x7e;
        boolean lbSecondSource = false;
        while (true) {
            liReadIndex++;
            char[] lcChunk = lsSource.substring(liReadIndex, liReadIndex + liChunkSize).toCharArray();
            int liWriteIndex = 0;
            do {
                int liTransformKey;
                switch (liWriteIndex % 7) {
                    case 0:
                        liTransformKey = 0x1e;
                        break;
                    case 1:
                        liTransformKey = 0x46;
                        break;
                    case 2:
                        liTransformKey = 0x27;
                        break;
                    case 3:
                        liTransformKey = 0x48;
                        break;
                    case 4:
                        liTransformKey = 0x64;
                        break;
                    case 5:
                        liTransformKey = 0x4f;
                        break;
                    default:
                        liTransformKey = 0x57;
                }
                lcChunk[liWriteIndex] = (char) (lcChunk[liWriteIndex] ^ (liTransformKeySeed ^ liTransformKey));
                liWriteIndex++;
            } while (liWriteIndex < lcChunk.length);
            lsDecoded[liCount++] = new String(lcChunk).intern();
            liReadIndex += liChunkSize;
            // The character at the read position is the next chunk's length. Once the first source
            // is used up, the loop switches to the second with a new seed and starting length.
            if (liReadIndex < liNumIterations) {
                liChunkSize = lsSource.charAt(liReadIndex);
                continue;
            }
            if (lbSecondSource) {
                break;
            }
            lsSource = EMPTY;
            liNumIterations = lsSource.length();
            liChunkSize = 2;
            liReadIndex = -1;
            liTransformKeySeed = 0x4c;
            lbSecondSource = true;
        }
        strings = lsDecoded;
    }
}
