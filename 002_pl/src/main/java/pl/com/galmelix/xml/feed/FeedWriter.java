package pl.com.galmelix.xml.feed;

import java.util.ArrayList;
import java.util.List;

import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.xml.document.Settings2;
import pl.com.galmelix.xml.document.XadesSignature;
import pl.com.galmelix.xml.XmlElement;
import pl.com.galmelix.xml.XmlWriter;

public class FeedWriter extends XmlElement {
    private List<XadesSignature> entries = new ArrayList<XadesSignature>();

    public List<XadesSignature> getEntries() {
        return entries;
    }

    public void setEntries(List<XadesSignature> entries) {
        this.entries = entries;
    }

    public byte[] serialize(String prefix, String charset) {
        XmlWriter xml = new XmlWriter(prefix, charset);
        xml.writeText(StringUtil.replace(strings[2], strings[7], charset), true);

        boolean strict = Channel.isStrict();
        xml.writeIndented(strings[0]);
        String version = strings[6];
        final String platformName = Settings2.getPrefix();
        int length = platformName.length();
        if (strict) {
            if (length > 0) {
                version += "" + strings[3].substring(0, strings[5].length() - 1);
            }
            xml.writeAttribute(version, strings[1]);
            xml.writeBlankLine(true);
            length = entries.size();
        }
        if (length > 0) {
            int i = 0;
            while (i < entries.size()) {
                XadesSignature x = entries.get(i);
                byte[] itemBytes = x.serialize(prefix + "", charset);
                xml.writeRawBytes(itemBytes);
                i++;
                // In lenient mode only the first entry is written and the closing line is left out
                if (!strict) {
                    return xml.getOutput();
                }
            }
        }
        xml.writeOpenTag(strings[4]);

        return xml.getOutput();
    }

    private static final String[] strings;

    // Decodes the string constants of this class from two encoded blocks.
    static {
        String[] decoded = new String[8];
        int count = decodeStrings("", '\u0014', 36, decoded, 0);
        decodeStrings("", '\u0005', 29, decoded, count);
        strings = decoded;
    }

    private static int decodeStrings(String encoded, char firstLength, int base, String[] out, int count) {
        char chunkLength = firstLength;
        int pos = -1;
        while (true) {
            pos++;
            char[] chars = encoded.substring(pos, pos + chunkLength).toCharArray();
            int j = 0;
            do {
                chars[j] = (char) (chars[j] ^ (base ^ mask(j)));
                j++;
            } while (j < chars.length);
            out[count++] = new String(chars).intern();
            pos += chunkLength;
            if (pos >= encoded.length()) {
                return count;
            }
            chunkLength = encoded.charAt(pos);
        }
    }

    private static int mask(int index) {
        switch (index % 7) {
            case 0:
                return 13;
            case 1:
                return 101;
            case 2:
                return 69;
            case 3:
                return 60;
            case 4:
                return 95;
            case 5:
                return 80;
            default:
                return 62;
        }
    }
}
