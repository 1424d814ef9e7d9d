package pl.com.galmelix.digitalsignature.util.viewer;

import java.io.ByteArrayInputStream;
import java.util.List;

import javax.xml.parsers.SAXParser;

import pl.com.galmelix.util.ByteArrayUtil;
import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.digitalsignature.util.archive.PrettyXmlWriter;
import pl.com.galmelix.xml.XmlFactories;

class XmlListParser extends pl.com.galmelix.digitalsignature.util.archive.XmlListParser {
    private static final String[] strings;

    static {
        String[] decoded = new String[4];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        int segmentLength = '-';
        int position = -1;
        int key = 24;
        boolean secondPart = false;
        // Each segment is followed by a char holding the length of the next one.
        while (true) {
            position++;
            decoded[count++] = decode(packed.substring(position, position + segmentLength), key);
            if ((position += segmentLength) < packedLength) {
                segmentLength = packed.charAt(position);
                continue;
            }
            if (secondPart) {
                break;
            }
            packed = "";
            packedLength = "".length();
            segmentLength = '\u0006';
            position = -1;
            key = 20;
            secondPart = true;
        }
        strings = decoded;
    }

    public XmlListParser() {}

    public List parse(byte[] bytes) {
        int offset = BasePanel.getOffset();
        List list = null;
        String xml = extractXml(bytes);
        try {
            PrettyXmlWriter handler = new PrettyXmlWriter(this);
            handler.setText(xml);
            SAXParser saxParser = XmlFactories.getSAXParserFactory().newSAXParser();
            saxParser.setProperty(strings[0], handler);
            saxParser.parse(new ByteArrayInputStream(bytes), handler);
            list = handler.getResult();
        } catch (Exception e) {
            list = null;
        }

        if ((offset == 0) && (list == null)) {
            String contents = StringUtil.toString(bytes);
            String encoding = findEncoding(contents);
            try {
                PrettyXmlWriter handler = new PrettyXmlWriter(this);
                handler.setText(xml);
                SAXParser saxParser = XmlFactories.getSAXParserFactory().newSAXParser();
                saxParser.setProperty(strings[3], handler);
                if (encoding != null) {
                    saxParser.parse(new ByteArrayInputStream(contents.getBytes(encoding)), handler);
                } else {
                    saxParser.parse(new ByteArrayInputStream(contents.getBytes()), handler);
                }
                list = handler.getResult();
            } catch (Exception e) {
                throw new IllegalArgumentException();
            }
        }

        return (list);
    }

    private String extractXml(byte[] bytes) {
        int offset = BasePanel.getOffset();
        String xml = null;
        try {
            byte b1[] = {};
            byte b2[] = {};
            int position = ByteArrayUtil.search(bytes, b1);
            int position2 = ByteArrayUtil.search(bytes, b2);
            if ((offset == 0) && (position >= 0) && (position2 > 0)) {
                byte[] xmlBytes = ByteArrayUtil.getArray(bytes,
                                                         position,
                                                         position2 - position + 2);
                xml = new String(xmlBytes);
            } else {
                byte b3[] = {};
                byte b4[] = {};
                if (offset == 0) {
                    position = ByteArrayUtil.search(bytes, b3);
                }
                position2 = ByteArrayUtil.search(bytes, b4);
                boolean found;
                if (offset == 0) {
                    found = (position >= 0) && (position2 > 0);
                } else {
                    found = position > 0;
                }
                if (found) {
                    byte[] xmlBytes = ByteArrayUtil.getArray(bytes,
                                                             position,
                                                             position2 - position + 3);
                    byte[] patchedBytes = ByteArrayUtil.sum(new byte[] {
                                                            0
                    }, xmlBytes);
                    xml = new String(patchedBytes, strings[2]);
                }
            }
        } catch (Exception e) {
            xml = null;
        }
        return (xml);
    }

    private String findEncoding(String contents) {
        String encoding = null;
        try {
            int index = contents.indexOf("", contents.indexOf(strings[1])) + 1;
            int index2 = contents.indexOf("", index + 1);
            encoding = contents.substring(index, index2);
        } catch (Exception e) {
            encoding = null;
        }
        return (encoding);
    }

    // Decodes one segment of the packed string table.
    private static String decode(String segment, int key) {
        char[] chars = segment.toCharArray();
        int index = 0;
        do {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 25;
                    break;
                case 1:
                    mask = 58;
                    break;
                case 2:
                    mask = 38;
                    break;
                case 3:
                    mask = 65;
                    break;
                case 4:
                    mask = 116;
                    break;
                case 5:
                    mask = 78;
                    break;
                default:
                    mask = 50;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (key ^ mask));
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }
}
