/*
 * Builds a DER SEQUENCE holding a certificate sequence, optionally followed by context-tagged [0]
 * and [1] time ranges, and exposes it to the JSS ASN.1 encoder. The constructor assembles that
 * SEQUENCE once, so both encode methods and getTag only read prebuilt state, and the getters
 * return the constructor arguments unchanged. Flags.getValues() at the moment of each call decides
 * which tagged elements appear, both in the encoding and in toString. The static initializer fills
 * the private string table used by toString and sets TAG before any instance is created.
 */
package pl.com.galmelix.cert.encoding;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ASN1Value;

import pl.com.galmelix.asn1.d.signed.Flags;
import pl.com.galmelix.asn1.d.signed.TimeRange;

public class CertBlock implements ASN1Value
{
   /**
    * Assigned at the end of the static initializer as SEQUENCE.TAG, so getTag reports the
    * universal SEQUENCE tag.
    */
   public static final Tag TAG;

   /**
    * Built only in the constructor, and there are no setters, so what encode writes always matches
    * the arguments given at construction.
    */
   private SEQUENCE encoded;
   private SEQUENCE cert;
   private TimeRange first;
   private TimeRange second;

    public CertBlock(SEQUENCE _cert, TimeRange _first, TimeRange _second) {
        // Read once per construction; a null result selects the path where [0] and [1] each depend
        // only on whether their own argument is null.
        String[] guard = Flags.getValues();
        cert = _cert;
        first = _first;
        second = _second;

        encoded = new SEQUENCE();
        // The certificate sequence is added unconditionally as the first element, ahead of any
        // tagged element.
        encoded.addElement(_cert);

        TimeRange last = _first;
        // With a null guard, a non-null first becomes [0] and a non-null second becomes [1]. For
        // example, createCertBlock passes two non-null ranges, giving SEQUENCE { cert, [0] first,
        // [1] second }.
        if (guard == null) {
            if (_first != null)
                encoded.addElement(new Tag(0L), _first);
            last = _second;
        }

        if (last != null)
            encoded.addElement(new Tag(1L), _second);
    }

    @Override
    public void encode(OutputStream out)
        throws IOException
    {
       // Writes the prebuilt sequence under its own universal tag.
       encoded.encode(out);
    }

    @Override
   public void encode(Tag tag, OutputStream out) throws IOException
   {
      // Writes the same contents under the caller's tag instead, for when this block is nested as
      // an implicitly tagged element.
      encoded.encode(tag, out);
   }

   @Override
   public Tag getTag()
   {
      return TAG;
   }

   public SEQUENCE getCert() {
        return cert;
    }

    public TimeRange getFirst() {
        return first;
    }

    public TimeRange getSecond() {
        return second;
    }

    @Override
    public String toString() {
        // Uses the same guard test as the constructor, so the text follows the same element
        // selection as the encoding.
        String[] guard = Flags.getValues();
        StringBuilder sb = new StringBuilder();

        // Table entries 3 and 0 open and close the text, and the other entries label each element.
        sb.append(strings[3]);

        TimeRange last = first;
        if (guard == null) {
            if (cert != null) {
                sb.append(strings[4]).append(cert).append(strings[1]);
            }

            if (first != null) {
                sb.append(strings[2]).append(first).append(strings[5]);
            }
            last = second;
        }

        if (last != null) {
            sb.append(strings[6]).append(second);
        }

        sb.append(strings[0]);

        return sb.toString();
    }

    private static final String[] strings;

    // decodes the string table
    static {
        // Holds seven entries, filled in order as count advances once per decoded chunk across
        // both passes.
        String[] table = new String[7];
        int count = 0;
        String data = "";
        int length = data.length();
        int chunkLength = 3;
        int key = 60;
        boolean secondPart = false;
        int pos = -1;
        while (true) {
            pos++;
            // pos starts at -1 and is incremented before each read, which skips the length
            // character that precedes every chunk after the first.
            char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
            int i = 0;
            do {
                int mask;
                switch (i % 7) {
                    case 0: {
                        mask = 4;
                        break;
                    }
                    case 1: {
                        mask = 60;
                        break;
                    }
                    case 2: {
                        mask = 110;
                        break;
                    }
                    case 3: {
                        mask = 93;
                        break;
                    }
                    case 4: {
                        mask = 64;
                        break;
                    }
                    case 5: {
                        mask = 78;
                        break;
                    }
                    default: {
                        mask = 73;
                        break;
                    }
                }
                // Each character is XORed with key ^ mask, and mask cycles every seven positions;
                // in the first pass, position 0 uses 60 ^ 4 = 56.
                chars[i] = (char) (chars[i] ^ (key ^ mask));
                i++;
            } while (i < chars.length);
            table[count++] = new String(chars).intern();

            // If data remains, the character at the new pos gives the next chunk's length.
            if ((pos += chunkLength) < length) {
                chunkLength = data.charAt(pos);
                continue;
            }
            if (secondPart)
                break;

            // The second pass uses new data, chunk length 2 and key 125; once it runs out,
            // secondPart ends the loop.
            data = "";
            length = data.length();
            chunkLength = 2;
            key = 125;
            secondPart = true;
            pos = -1;
        }
        strings = table;
        TAG = SEQUENCE.TAG;
    }
 }
