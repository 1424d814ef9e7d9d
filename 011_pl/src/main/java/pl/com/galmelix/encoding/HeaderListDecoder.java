/*
 * Decodes a SEQUENCE OF DirectoryString into a HeaderList. When the class loads, a static block
 * restores two message texts stored in scrambled form. The first text becomes the single item when
 * the input cannot be decoded, and the second is the error text when the decoded sequence is
 * empty. Instances have no fields of their own, so HeaderList hands out one shared instance.
 */
package pl.com.galmelix.encoding;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.pkix.primitive.DirectoryString;

public class HeaderListDecoder implements ASN1Template {
    /**
     * Index 0 holds the fallback item text; index 1 holds the empty-list error text.
     */
    private static final String[] messages;

    static {
        //Scrambled texts are packed one after another; each but the first
        //is preceded by a char holding its length.
        String packed = "";
        String[] texts = new String[2];
        int count = 0;
        int length = packed.length();
        // The first part has no length char before it, so its length, 28, is fixed here.
        int partLength = '\u001c';
        // Starting at -1 makes the loop's first increment land on 0. On later passes the increment
        // steps past the length char: the first part spans chars 0 to 27, its end is 28, the
        // length char sits at 28, and the next part starts at 29.
        int start = -1;
        while (true) {
            start++;
            // texts has two slots, so the packed data must hold exactly two parts.
            texts[count++] = decode(packed.substring(start, start + partLength));
            start += partLength;
            if (start >= length) {
                break;
            }
            // The char right after a part gives the length of the next part.
            partLength = packed.charAt(start);
        }
        messages = texts;
    }

    public HeaderListDecoder() {
        super();
    }

    @Override
    public boolean tagMatch(Tag type) {
        // Only the universal SEQUENCE tag is accepted.
        return HeaderList.TYPE.equals(type);
    }

    @Override
    public ASN1Value decode(InputStream istream) throws IOException, InvalidBERException {
        return decode(HeaderList.TYPE, istream);
    }

    @Override
    public ASN1Value decode(Tag type, InputStream istream)
            throws IOException, InvalidBERException {
        DirectoryString.Template decoder = new DirectoryString.Template();
        // Each member of the sequence must decode as a DirectoryString.
        SEQUENCE.OF_Template codec = new SEQUENCE.OF_Template(decoder);
        SEQUENCE items;
        try {
            // Any exception, including an IOException from the stream, is caught here, so
            // unreadable input still yields a one-item list instead of failing.
            items = (SEQUENCE)codec.decode(type, istream);
        }
        catch (Exception e) {
            //Falls back to a single default item when decoding fails.
            items = new SEQUENCE();
            items.addElement(new org.mozilla.jss.pkix.primitive.DirectoryString(messages[0]));
        }
        try {
            // An empty SEQUENCE OF decodes without error, so it is rejected here with
            // InvalidBERException.
            if (items.size() < 1) {
                throw new InvalidBERException(messages[1]);
            }
        }
        catch (Exception e) {
            throw e;
        }
        return new HeaderList(items);
    }

    //Restores a text stored in scrambled form.
    private static String decode(String text) {
        char[] chars = text.toCharArray();
        int index = 0;
        do {
            int key;
            switch (index % 7) {
                case 0:
                    key = 59;
                    break;
                case 1:
                    key = 10;
                    break;
                case 2:
                    key = 89;
                    break;
                case 3:
                    key = 87;
                    break;
                case 4:
                    key = 61;
                    break;
                case 5:
                    key = 100;
                    break;
                default:
                    key = 15;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (50 ^ key));
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }

}
