package pl.com.galmelix.digitalsignature.util.browser;

import java.io.ByteArrayInputStream;
import java.util.List;

import javax.xml.parsers.SAXParser;

import pl.com.galmelix.util.ByteArrayUtil;
import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.xml.XmlUtils;

/*
 * Parser tworzacy liste linijek z dokumentu XML
 */
class XmlListParser {
    
    private static final String[] strings;
    
    public XmlListParser() {}
    
    public List parseXml(byte[] xml) {
        List lines = null;
        
        /* Najprostsza wersja */
        String header = extractXml(xml);
        try {
            XmlPrettyPrinter handler = new XmlPrettyPrinter(this);
            handler.setHeader(header);
            SAXParser parser = XmlUtils.createSaxFactory().newSAXParser();
            parser.setProperty(strings[2], handler);
            parser.parse(new ByteArrayInputStream(xml), handler);
            lines = handler.getLines();
        } catch (Exception e) {
            lines = null;
        }
        if (lines != null) return lines;
        
        /* Wersja ze zdefiniowanym kodowaniem */
        String xmlString = StringUtil.toString(xml);
        String encoding = extractEncoding(xmlString);
        try {
            XmlPrettyPrinter handler = new XmlPrettyPrinter(this);
            handler.setHeader(header);
            SAXParser parser = XmlUtils.createSaxFactory().newSAXParser();
            parser.setProperty(strings[1], handler);
            if (encoding != null) {
                parser.parse(new ByteArrayInputStream(xmlString.getBytes(encoding)), handler);
            } else {
                parser.parse(new ByteArrayInputStream(xmlString.getBytes()), handler);
            }
            lines = handler.getLines();
        } catch (Exception e) {
            throw new IllegalArgumentException();
        }   
        return lines;
    }
    
    private String extractXml(byte[] input) {
        try {
            
            int iTagStart = ByteArrayUtil.search(input, new byte[] {});
            int iTagEnd = ByteArrayUtil.search(input, new byte[] {});
            if ((iTagStart >= 0) && (iTagEnd > 0)) {
                byte[] block = ByteArrayUtil.getArray(input, iTagStart, (iTagEnd - iTagStart + 2));
                return new String(block);
            }
            
            int iEofStart = ByteArrayUtil.search(input, new byte[] {});
            int iEofEnd = ByteArrayUtil.search(input, new byte[] {});
            if ((iEofStart < 0) || (iEofEnd <= 0)) return null;
            byte[] blockOut = ByteArrayUtil.getArray(input, iEofStart, (iEofEnd - iEofStart + 3));
            byte[] blockIn = ByteArrayUtil.sum(new byte[] {0}, blockOut);
            return new String(blockIn, strings[0]);
            
        } catch (Exception e) {
            /* content not found */
            return null;
        }
    }
    
    private String extractEncoding(String input) {
        String encoding;
        try {
            int index = input.indexOf(strings[3]);
            int iEncodingType = input.indexOf("", index);
            int iEncodingStart = iEncodingType + 1;
            int iEncodingEnd = input.indexOf("", iEncodingStart + 1);
            encoding = input.substring(iEncodingStart, iEncodingEnd);
        } catch (Exception e) {
            return null;
        }
        return encoding;
    }

    static {
        /* Dekodowanie tablicy napisow */
        String[] decoded = new String[4];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\u0006';
        int offset = -1;
        int key = 98;
        boolean secondPart = false;
        while (true) {
            offset++;
            char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
            int n = 0;
            do {
                int mask;
                switch (n % 7) {
                    case 0:
                        mask = 20;
                        break;
                    case 1:
                        mask = 84;
                        break;
                    case 2:
                        mask = 125;
                        break;
                    case 3:
                        mask = 100;
                        break;
                    case 4:
                        mask = 67;
                        break;
                    case 5:
                        mask = 8;
                        break;
                    default:
                        mask = 86;
                        break;
                }
                chars[n] = (char) (chars[n] ^ (key ^ mask));
                n++;
            } while (n < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((offset += chunkLength) < packedLength) {
                chunkLength = packed.charAt(offset);
                continue;
            }
            if (secondPart) {
                break;
            }
            packed = "";
            packedLength = "".length();
            chunkLength = '-';
            offset = -1;
            key = 105;
            secondPart = true;
        }
        strings = decoded;
    }
    
}
