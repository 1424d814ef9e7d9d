/*
 * Decodes a SEQUENCE OF DirectoryString into an ElementSequence, matching ElementSequence's tag.
 * Any decoding exception is absorbed and replaced by a one-element sequence holding a default
 * string, so only a well-formed but empty sequence raises InvalidBERException. A static block
 * rebuilds the two strings used for the default element and for the error message.
 */
package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;

public class ReplyDecoder implements org.mozilla.jss.asn1.ASN1Template {
   private static final String[] strings;

   @Override
   public boolean tagMatch(final org.mozilla.jss.asn1.Tag tag) {
      return ElementSequence.tag.equals(tag);
   }
   
   @Override
   public org.mozilla.jss.asn1.ASN1Value decode(InputStream inputStream) throws IOException, InvalidBERException {
      return this.decode(ElementSequence.tag, inputStream);
   }
   
   @Override
   public org.mozilla.jss.asn1.ASN1Value decode(final org.mozilla.jss.asn1.Tag tag, final InputStream inputStream) throws IOException, InvalidBERException {
      // The templates are built on each call, so the decoder keeps no state between calls.
      final org.mozilla.jss.pkix.primitive.DirectoryString.Template elementTemplate = new org.mozilla.jss.pkix.primitive.DirectoryString.Template();
      final org.mozilla.jss.asn1.SEQUENCE.OF_Template sequenceTemplate = new org.mozilla.jss.asn1.SEQUENCE.OF_Template(elementTemplate);
      org.mozilla.jss.asn1.SEQUENCE sequence;
      try {
			// The catch below takes every Exception type, including IOException and
			// InvalidBERException, so stream errors also fall through to the default element.
			sequence = (org.mozilla.jss.asn1.SEQUENCE) sequenceTemplate.decode(tag, inputStream);
      }
      catch (Exception ex) {
         // an undecodable reply is replaced by a single default element
         sequence = new org.mozilla.jss.asn1.SEQUENCE();
         sequence.addElement(new org.mozilla.jss.pkix.primitive.DirectoryString(ReplyDecoder.strings[0]));
      }
      // Reached only when decoding succeeded with zero elements, because the fallback always has
      // one. Example: an encoded empty SEQUENCE gives size 0 and this exception, carrying
      // strings[1].
      if (sequence.size() < 1) {
         throw new InvalidBERException(ReplyDecoder.strings[1]);
      }
      // The sequence passed on always holds at least one DirectoryString.
      return new ElementSequence(sequence);
   }

    static {
        // decodes the string constants: every chunk is XOR-ed with a key and a position-dependent mask
        final String[] decoded = new String[2];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        // Only one block, starting with a 28-character chunk; each later chunk length is the
        // character just after the previous chunk.
        int chunkLength = 28;
        int position = -1;
        while (true) {
            position++;
            final char[] chars = data.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0: {
                        mask = 16;
                        break;
                    }
                    case 1: {
                        mask = 23;
                        break;
                    }
                    case 2: {
                        mask = 62;
                        break;
                    }
                    case 3: {
                        mask = 39;
                        break;
                    }
                    case 4: {
                        mask = 18;
                        break;
                    }
                    case 5: {
                        mask = 60;
                        break;
                    }
                    default: {
                        mask = 110;
                        break;
                    }
                }
                // A fixed key of 53 is combined with the seven-step mask cycle.
                chars[index] = (char)(chars[index] ^ (53 ^ mask));
                ++index;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((position += chunkLength) < dataLength) {
                chunkLength = data.charAt(position);
            } else {
                // Stops once the position passes the end of the data, so both constants must come
                // from this single block.
                break;
            }
        }
        strings = decoded;
    }
}
