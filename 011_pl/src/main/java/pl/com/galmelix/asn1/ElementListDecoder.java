/*
 * Turns a BER-encoded SEQUENCE OF DirectoryString into an ElementList. If the inner decode throws
 * anything, it falls back to a one-element list built from the first entry of a string table. If
 * the decode succeeds but the sequence is empty, it throws InvalidBERException with the second
 * entry as its message. A static initializer builds that table before any decode can run.
 */
package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.pkix.primitive.DirectoryString;

public class ElementListDecoder implements ASN1Template {

    private static final String[] STRINGS;

    // decodes the class's string table
    static {
        String[] decoded = new String[2];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        // Only the first chunk has a fixed length; each later length is read from the character
        // just after the previous chunk.
        int chunkLength = 28;
        int pos = -1;
        while (true) {
            pos++;
            char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                // The mask is picked by position modulo 7, so position 7 reuses the mask of
                // position 0. Each character is XORed with 17 combined with that mask.
                switch (index % 7) {
                    case 0:
                        mask = 52;
                        break;
                    case 1:
                        mask = 99;
                        break;
                    case 2:
                        mask = 29;
                        break;
                    case 3:
                        mask = 80;
                        break;
                    case 4:
                        mask = 80;
                        break;
                    case 5:
                        mask = 23;
                        break;
                    default:
                        mask = 41;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (17 ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            pos += chunkLength;
            if (pos < dataLength) {
                chunkLength = data.charAt(pos);
                continue;
            }
            break;
        }
        STRINGS = decoded;
    }

    @Override
    public boolean tagMatch(Tag tag) {
        // Accepts only the tag that ElementList itself reports, the universal SEQUENCE tag.
        return ElementList.TAG.equals(tag);
    }

    @Override
    public ASN1Value decode(InputStream ins)
        throws IOException, InvalidBERException {
        return decode(ElementList.TAG, ins);
    }

    @Override
    public ASN1Value decode(Tag tag, InputStream join)
        throws IOException, InvalidBERException {

            // Both templates are built on each call, so nothing is shared between decodes.
            DirectoryString.Template idec = new DirectoryString.Template();

            SEQUENCE.OF_Template codec = new SEQUENCE.OF_Template(idec);

            SEQUENCE seq;

            try {
                
                // Catching Exception also catches IOException and InvalidBERException, so a
                // malformed or truncated element still returns a list. How far the stream was read
                // before the failure depends on the inner decoder.
                seq = (SEQUENCE)codec.decode(tag,join);
            }  catch (Exception e) {
                seq = new SEQUENCE();
                seq.addElement(new DirectoryString(STRINGS[0]));
            }

            // This can only trigger after a successful decode of an empty sequence, because the
            // fallback branch always adds one element.
            if (seq.size() <1) {
              throw new InvalidBERException(STRINGS[1]);
            }

            ElementList st = new ElementList(seq);

            return st;
        }
}
