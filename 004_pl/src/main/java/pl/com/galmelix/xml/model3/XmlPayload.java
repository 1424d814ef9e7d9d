/*
 * Serializes a payload element to bytes through XmlWriter. toBytes opens an element named by one
 * entry of the class's decoded string table, writes the signer's and the attachment's bytes as raw
 * nested content, then finishes with the table's other entry. The static initializer fills the
 * table and ROOT_NAME once, before toBytes can run.
 */
package pl.com.galmelix.xml.model3;

import pl.com.galmelix.xml.NodeHolder;
import pl.com.galmelix.xml.XmlWriter;

public class XmlPayload extends NodeHolder
{
    public static final String ROOT_NAME;
    protected SignerElement signer;
    protected Link attachment;
    private static final String[] SEGMENTS;
    
    public XmlPayload() {
        this.signer = null;
        this.attachment = null;
    }
    
    public byte[] toBytes(final String prefix, String string, final String encoding) {
        final XmlWriter xmlWriter = new XmlWriter(string, encoding);
        final String[] stringCache = BaseElement.getStringCache();
        xmlWriter.writeIndented(prefix + XmlPayload.SEGMENTS[1]);
        // The signer is written only when BaseElement's shared string cache and the signer are
        // both set; with no cache it is skipped even if a signer is present.
        if (stringCache != null && this.signer != null) {
            xmlWriter.writeRawBytes(this.signer.sign(prefix, new StringBuilder().append(string).append("").toString(), encoding));
        }
        // The attachment is written after the signer, so its bytes always follow the signer's in
        // the output.
        if (this.attachment != null) {
            string = new StringBuilder().append(string).append("").toString();
            xmlWriter.writeRawBytes(this.attachment.serialize(prefix, string, encoding));
        }
        xmlWriter.writeOpenTag(prefix + XmlPayload.SEGMENTS[0]);
        return xmlWriter.getOutput();
    }
    
    // Decodes the string table.
    static {
        final String[] array = new String[2];
        int n = 0;
        final String encoded = "";
        final int length = "".length();
        char c = '\f';
        int i = -1;
        while (true) {
            // Each chunk's length comes from the character just before it, except the first, which
            // takes its length of 12 from the initial value of c.
            ++i;
            final char[] chars = encoded.substring(i, i + c).toCharArray();
            int j = 0;
            do {
                int mask;
                switch (j % 7) {
                    case 0: {
                        mask = 41;
                        break;
                    }
                    case 1: {
                        mask = 50;
                        break;
                    }
                    case 2: {
                        mask = 29;
                        break;
                    }
                    case 3: {
                        mask = 13;
                        break;
                    }
                    case 4: {
                        mask = 109;
                        break;
                    }
                    case 5: {
                        mask = 54;
                        break;
                    }
                    default: {
                        mask = 21;
                        break;
                    }
                }
                // Each character is XORed with 34 combined with a mask that repeats every seven
                // positions of j.
                chars[j] = (char)(chars[j] ^ (34 ^ mask));
                ++j;
            } while (chars.length > j);
            array[n++] = new String(chars).intern();
            if ((i += c) < length) {
                c = encoded.charAt(i);
                continue;
            }
            break;
        }
        SEGMENTS = array;
        // ROOT_NAME has to be assigned after SEGMENTS, because it reads that array's first entry.
        ROOT_NAME = XmlPayload.SEGMENTS[0];
    }
}
