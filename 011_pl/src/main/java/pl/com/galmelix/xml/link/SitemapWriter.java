/*
 * Serialises a list of XadesSignature entries into one XML byte array through an XmlWriter. It
 * writes a header in which the nsPrefix placeholder has been substituted, then an opening element
 * with one attribute, then each entry's generateSignature bytes copied raw, then a closing tag.
 * All markup text comes from a STRINGS table decoded at class load. The output depends on the
 * shared key from Sitemap and on the length of Base.getValue().
 */
package pl.com.galmelix.xml.link;

import java.util.ArrayList;
import java.util.List;

import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.signing2.Base;
import pl.com.galmelix.xml.document.XadesSignature;

public class SitemapWriter extends XmlNodeBase {

    /**
     * Written in list order; each entry produces its own bytes through generateSignature using the
     * same encoding and prefix as the enclosing document.
     */
    private List<XadesSignature> entries;
    private static final String[] STRINGS;

    static {
        String[] strings = new String[8];
        // Both groups land in one eight-slot table, the second starting at the count returned by
        // the first.
        int count = unpack("", 5, 108, strings, 0);
        unpack("", 5, 47, strings, count);
        STRINGS = strings;
    }

    public List<XadesSignature> getEntries() {
        return entries;
    }

    public void setEntries(List<XadesSignature> entries) {
        this.entries = entries;
    }

    public SitemapWriter(){
        entries = new ArrayList<XadesSignature>();
    }

    public byte[] toXmlBytes(String encoding, String nsPrefix) {
        // Read once, so key changes made elsewhere during writing do not affect this call.
        int[] key = Sitemap.getKey();
        XmlWriter xw = new XmlWriter(encoding, nsPrefix);
        String headerTemplate = STRINGS[4];
        String s1 = STRINGS[3];
        // Every occurrence of the placeholder entry in the header template is replaced by nsPrefix
        // before the text is written.
        xw.writeText(StringUtil.replace(headerTemplate, s1, nsPrefix), true);
        xw.writeIndented(STRINGS[1]);
        s1 = STRINGS[6];
        // When Base.getValue() is non-empty, the attribute name gets a suffix taken from entry 0,
        // cut to one char less than entry 2's length.
        int i = Base.getValue().length();
        if (key != null) {
            if (i > 0) {
                s1 = s1 + "" + STRINGS[0].substring(0, STRINGS[2].length() - 1);
            }
            xw.writeAttribute(s1, STRINGS[5]);
            xw.writeBlankLine(true);
            if (key == null)
                return xw.getOutput();
            // With a non-null key, i is reused as the entry count, so an empty list skips straight
            // to the closing tag.
            i = entries.size();
        }
        if (i > 0) {
            int j = 0;
            // With three entries, j runs 0, 1 and 2 writing each entry, and at j equal to 3 the
            // closing tag is written and the output returned.
            do {
                if (j >= entries.size()) {
                    xw.writeOpenTag(STRINGS[7]);
                    return xw.getOutput();
                }
                // The entry's bytes are inserted without escaping, so they must already be
                // well-formed in the chosen encoding.
                xw.writeRawBytes(entries.get(j).generateSignature(encoding + "", nsPrefix));
                j++;
                if (key == null)
                    return xw.getOutput();
            } while (key != null);
            XmlNodeBase.setRegistry(new XmlNodeBase[1]);
        }
        // Reached when i is zero and the loop is skipped, so the closing tag is still written.
        xw.writeOpenTag(STRINGS[7]);
        return xw.getOutput();
    }

    // Strings are stored XOR-encoded in length-prefixed chunks.
    private static int unpack(String encoded, int chunkLength, int seed, String[] out, int count)
    {
        int length = encoded.length();
        int pos = -1;
        while (true) {
            pos++;
            out[count++] = decode(encoded.substring(pos, pos + chunkLength), seed);
            pos += chunkLength;
            if (pos >= length)
                return count;
            chunkLength = encoded.charAt(pos);
        }
    }

    private static String decode(String chunk, int seed)
    {
        char[] chars = chunk.toCharArray();
        // The do-while reads chars[0] before any length check, so every chunk passed in has at
        // least one char; the result is interned so equal strings share one instance.
        int index = 0;
        do {
            int mask;
            switch (index % 7) {
            case 0:
                mask = 4;
                break;
            case 1:
                mask = 49;
                break;
            case 2:
                mask = 69;
                break;
            case 3:
                mask = 27;
                break;
            case 4:
                mask = 65;
                break;
            case 5:
                mask = 11;
                break;
            default:
                mask = 68;
                break;
            }
            chars[index] = (char) (chars[index] ^ (seed ^ mask));
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }
}
