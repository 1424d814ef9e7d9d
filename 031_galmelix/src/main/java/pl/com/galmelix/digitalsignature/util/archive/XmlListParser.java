/*
 * Parses XML found inside a byte array into a list, using PrettyXmlWriter as the SAX handler. A
 * static initializer decodes four lookup strings: two parser property names, a charset name and an
 * encoding marker. parse tries the raw bytes first. If that yields no list, it re-encodes the text
 * with the encoding declared in it and parses again.
 */
package pl.com.galmelix.digitalsignature.util.archive;

import java.io.ByteArrayInputStream;
import java.util.List;

import javax.xml.parsers.SAXParser;

import pl.com.galmelix.util.ByteArrayUtil;
import pl.com.galmelix.util.StringUtil;

public class XmlListParser {
    private static final String[] strings;

    static {
        // Four slots; the two sources must decode to four chunks in total.
        String[] decoded = new String[4];
        int count = 0;
        // Two packed sources of length-prefixed chunks, each with its own key and first chunk length
        String[] sources = {"", ""};
        int[] keys = {76, 22};
        int[] firstLengths = {8, 45};
        for (int source = 0; source < sources.length; source++) {
            String packed = sources[source];
            int chunkLength = firstLengths[source];
            int pos = 0;
            while (true) {
                decoded[count++] = decode(packed.substring(pos, pos + chunkLength), keys[source]);
                pos += chunkLength;
                if (pos >= packed.length()) {
                    break;
                }
                // After each chunk, the next char's code is the length of the following chunk.
                chunkLength = packed.charAt(pos);
                pos++;
            }
        }
        strings = decoded;
    }

    /**
     * Same length-and-key layout as the other decoders, but with its own seven position masks.
     */
    private static String decode(String chunk, int key) {
        char[] chars = chunk.toCharArray();
        int index = 0;
        do {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 57;
                    break;
                case 1:
                    mask = 123;
                    break;
                case 2:
                    mask = 97;
                    break;
                case 3:
                    mask = 107;
                    break;
                case 4:
                    mask = 85;
                    break;
                case 5:
                    mask = 43;
                    break;
                default:
                    mask = 121;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (key ^ mask));
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }

    public XmlListParser() {}

    public List parse(byte[] data) {
        String xml = extractXml(data);

        List result = null;

        try {
            // The handler receives the extracted XML text before parsing and is also registered as
            // the parser property named by strings[2].
            PrettyXmlWriter handler = new PrettyXmlWriter(this);
            handler.setText(xml);

            SAXParser parser = pl.com.galmelix.xml.XmlFactories.getSAXParserFactory().newSAXParser();

            parser.setProperty(strings[2], handler);
            // Parses the original bytes, not the extracted text. Any exception is swallowed, so
            // result stays null and the second attempt runs.
            parser.parse(new ByteArrayInputStream(data), handler);

            result = handler.getResult();
        } catch (Exception ignored) {
        }

        // Second attempt: decodes the bytes to a string, then re-encodes it with the declared
        // encoding, or the platform default when none is found.
        if (result == null) {
            String xmlString = StringUtil.toString(data);

            String encoding = findEncoding(xmlString);

            try {
                PrettyXmlWriter handler = new PrettyXmlWriter(this);
                handler.setText(xml);

                SAXParser parser = pl.com.galmelix.xml.XmlFactories.getSAXParserFactory().newSAXParser();

                parser.setProperty(strings[3], handler);

                if (encoding != null) {
                    parser.parse(new ByteArrayInputStream(xmlString.getBytes(encoding)), handler);
                } else {
                    parser.parse(new ByteArrayInputStream(xmlString.getBytes()), handler);
                }

                result = handler.getResult();
            } catch (Exception ex) {
                // The cause is dropped, so callers see only an IllegalArgumentException with no
                // message.
                throw new IllegalArgumentException();
            }
        }

        // Can still be null if the second attempt's handler returned null without throwing.
        return result;
    }

    private String extractXml(byte[] data) {
        try {
            int pos = ByteArrayUtil.search(data, new byte[]{});
            int end = ByteArrayUtil.search(data, new byte[]{});

            // First marker pair found: the slice length is end - pos + 2, so pos 10 and end 50
            // give 42 bytes, decoded with the platform charset.
            if (pos >= 0 && end > 0) {
                byte[] tsData = ByteArrayUtil.getArray(data, pos, end - pos + 2);
                String ts = new String(tsData);
                return ts;
            }

            int pos2 = ByteArrayUtil.search(data, new byte[]{});
            int end2 = ByteArrayUtil.search(data, new byte[]{});
            if (pos2 < 0 || end2 <= 0) {
                return null;
            }

            byte[] xmlData = ByteArrayUtil.getArray(data, pos2, end2 - pos2 + 3);
            // The slice here uses end2 - pos2 + 3, so 10 and 50 give 43 bytes; a single zero byte
            // is prepended before decoding with the charset named by strings[1].
            byte[] src = new byte[]{0};
            byte[] buffer = ByteArrayUtil.sum(src, xmlData);
            String xmlString = new String(buffer, strings[1]);
            return xmlString;
        } catch (Exception e) {
            return null;
        }
    }

    private String findEncoding(String xml) {
        try {
            // Takes the text after the first delimiter following strings[0], up to the next
            // delimiter; any exception from a missing marker yields null.
            int pos = xml.indexOf("", xml.indexOf(strings[0])) + 1;
            String encoding = xml.substring(pos, xml.indexOf("", pos + 1));
            return encoding;
        } catch (Exception e) {
            return null;
        }
    }
}
