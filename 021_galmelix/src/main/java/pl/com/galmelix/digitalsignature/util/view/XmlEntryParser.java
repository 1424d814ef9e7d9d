/*
 * Parses XML bytes into a list with EntryHandler and a SAX parser, giving the handler a header
 * string cut from the raw bytes by findXmlBlock. When the first parse fails and getHolders returns
 * non-null, it decodes the bytes to text, re-encodes them with the charset named in that text, and
 * parses again. Parser property names and a charset come from a table decoded in the static
 * initializer.
 */
package pl.com.galmelix.digitalsignature.util.view;

import java.io.ByteArrayInputStream;
import java.util.List;

import javax.xml.parsers.SAXParser;

import pl.com.galmelix.digitalsignature.dialogs.BaseDialog;
import pl.com.galmelix.util.ByteArrayUtil;
import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.xml.XmlFactories;

class XmlEntryParser {
    private static final String[] constants;

    public XmlEntryParser() {
        super();
    }

    /**
     * Returns null when the first parse fails and getHolders returns null; with holders, a failed
     * second attempt throws IllegalArgumentException.
     */
    public List parse(byte[] source) {
        BaseDialog[] holders = ValueEditorPanel.getHolders();
        String encoding;
        List result;
        String xmlText;

        encoding = this.findXmlBlock(source);

        try {
            EntryHandler handler = new EntryHandler(this);
            handler.setHeader(encoding);
            SAXParser parser = XmlFactories.getSAXParserFactory().newSAXParser();
            parser.setProperty(constants[2], handler);
            parser.parse(new ByteArrayInputStream(source), handler);

            result = handler.getOutput();
        } catch (Exception e) {
            result = null;
        }

        if (holders == null) {
            return result;
        }

        if (result == null) {
            // The retry goes through a String so the bytes can be re-encoded with the declared
            // charset, or the platform default when none is found.
            xmlText = StringUtil.toString(source);
            String charset = this.extractEncoding(xmlText);
            try {
                EntryHandler handler = new EntryHandler(this);
                handler.setHeader(encoding);
                SAXParser parser = XmlFactories.getSAXParserFactory().newSAXParser();
                parser.setProperty(constants[3], handler);
                if (charset != null) {
                    parser.parse(new ByteArrayInputStream(xmlText.getBytes(charset)),
                            handler);
                } else {
                    parser.parse(new ByteArrayInputStream(xmlText.getBytes()), handler);
                }

                result = handler.getOutput();
            } catch (Exception e) {
                throw new IllegalArgumentException();
            }
        }

        return result;

    }

    /**
     * Returns null on any exception or when the searched markers are missing.
     */
    private String findXmlBlock(byte[] source) {
        BaseDialog[] holders = ValueEditorPanel.getHolders();
        byte[] segment, combined;

        try {
            int declStart = ByteArrayUtil.search(source, new byte[] {});
            int declEnd = ByteArrayUtil.search(source, new byte[] {});
            int blockStart;
            if (holders == null) {
                blockStart = declStart;
            } else {
                // Both markers found: returns declStart through declEnd + 1, e.g. declStart 0 and
                // declEnd 36 give 38 bytes, decoded with the default charset.
                if (declStart >= 0 && declEnd > 0) {
                    segment = ByteArrayUtil.getArray(source, declStart, declEnd - declStart + 2);
                    return new String(segment);
                }
                blockStart = ByteArrayUtil.search(source, new byte[] {});
            }

            int blockEnd = ByteArrayUtil.search(source, new byte[] {});
            int check = blockStart;
            // With holders, a negative blockStart or non-positive blockEnd gives null; without
            // holders only blockStart is tested, so even 0 gives null.
            if (holders != null) {
                if (check < 0) {
                    return null;
                }
                check = blockEnd;
            }
            if (check <= 0) {
                return null;
            }

            // Takes blockEnd - blockStart + 3 bytes, e.g. blockStart 10 and blockEnd 20 give bytes
            // 10 through 22.
            segment = ByteArrayUtil.getArray(source, blockStart, blockEnd - blockStart + 3);

            // A single zero byte is prepended before decoding with the charset named in the table.
            combined = ByteArrayUtil.sum(new byte[] { 0 }, segment);

            return new String(combined, constants[1]);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns the text between the two delimiters after the constants[0] marker; any index failure
     * yields null, so the caller uses the default charset.
     */
    private String extractEncoding(String headerText) {
        try {
            int q1 = headerText.indexOf(constants[0]);
            q1 = headerText.indexOf("", q1) + 1;
            int q2 = headerText.indexOf("", q1 + 1);
            return headerText.substring(q1, q2);
        } catch (Exception e) {
            return null;
        }
    }

    static {
        // decodes the string table from two encoded blocks, each with its own key
        String encoded = "";
        int encodedLength = encoded.length();
        int chunkLength = 8;
        int position = -1;
        int key = 45;
        boolean secondPart = false;
        int[] keys = new int[] { 57, 114, 31, 63, 81, 19, 37 };
        String[] result = new String[4];
        int count = 0;
        while (true) {
            position++;
            char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                chars[index] = (char) (chars[index] ^ (key ^ keys[index % keys.length]));
                index++;
            } while (index < chars.length);
            result[count++] = new String(chars).intern();

            position += chunkLength;
            if (position < encodedLength) {
                // Each chunk is followed by its successor's length character; the second block
                // starts with length '-', used as 45.
                chunkLength = encoded.charAt(position);
                continue;
            }
            if (secondPart) {
                break;
            }

            encoded = "";
            encodedLength = encoded.length();
            chunkLength = '-';
            position = -1;
            key = 83;
            secondPart = true;
        }

        constants = result;

    }    
    
}
