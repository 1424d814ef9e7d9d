/*
 * Holds a certificate SEQUENCE and two optional TimeRange values and encodes them as one BER
 * SEQUENCE built once in the constructor. The layout of that SEQUENCE and the output of toString
 * both follow the static table from Flags.getValues at the time of each call, so changing the
 * table between construction and printing can make them disagree. EnvelopeDecoder creates
 * instances with both ranges null.
 */
package pl.com.galmelix.envelope.fields;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ASN1Value;

import pl.com.galmelix.asn1.d.signed.Flags;
import pl.com.galmelix.asn1.d.signed.TimeRange;

public class SignedEnvelope implements ASN1Value
  {
   /**
    * Both encode methods write only this SEQUENCE; the getters return the constructor arguments
    * unchanged.
    */
   private SEQUENCE body;
   private SEQUENCE certificate;
   private TimeRange startRange;
   private TimeRange endRange;
   public static final Tag berTag;

   public SignedEnvelope(SEQUENCE certificate, TimeRange startRange, TimeRange endRange)
    {
     String[] marker = Flags.getValues();
     this.certificate = certificate;
     this.startRange = startRange;
     this.endRange = endRange;
     body = new SEQUENCE();
        
     body.addElement(certificate);
     // The shared marker decides which of the optional ranges are checked.
     TimeRange range = startRange;
     // Without a marker the order is certificate, [0] startRange, [1] endRange, each range only if
     // non-null. With a marker, [0] is skipped and [1] is added when startRange is non-null, still
     // carrying endRange.
     if(marker == null)
      {
       if(startRange != null)
           body.addElement(new Tag(0L), startRange);
       range = endRange;
      }
     if(range != null)
           body.addElement(new Tag(1L), endRange);
    }

   /**
    * Encodes this value with its own tag.
    */
   @Override
   public void encode(OutputStream ostream) throws IOException
    {
     body.encode(ostream);
    }

   /**
    * Encodes this value with the given tag in place of its own.
    */
   @Override
   public void encode(Tag tag, OutputStream ostream) throws IOException
    {
     body.encode(tag, ostream);
    }

   @Override
   public Tag getTag()
    {
     // berTag is SEQUENCE.TAG, the same tag body is written with, so getTag agrees with encode.
     return berTag;
    }

   public SEQUENCE getCertificate()
    {
     return certificate;
    }

   public TimeRange getStartRange()
    {
     return startRange;
    }

   public TimeRange getEndRange()
    {
     return endRange;
    }
   
   @Override
   public String toString()
    {
        String[] marker = Flags.getValues();
        StringBuilder result = new StringBuilder();
        result.append(strings[3]);
        // Mirrors the constructor: the certificate and the [0] range are printed only without a
        // marker, and endRange is printed under the same condition that adds tag 1.
        if(marker == null && certificate != null)
        {
            result.append(strings[6]);
            result.append(certificate);
            result.append(strings[4]);
        }
        TimeRange range = startRange;
        if(marker == null)
        {
            if(startRange != null)
            {
                result.append(strings[5]);
                result.append(startRange);
                result.append(strings[1]);
            }
            range = endRange;
        }
        if(range != null) 
        {
            result.append(strings[2]);
            result.append(endRange);
        }
        result.append(strings[0]);
        return result.toString();
    }

    /**
     * Splits a packed string into length-prefixed chunks, decodes each chunk
     * and stores the results from the given index on. Returns the next free index.
     */
    private static int unpack(String packed, int firstLength, int key, String[] target, int index)
    {
      // The first chunk length comes from the caller; each later chunk is preceded by one char
      // whose code is its length. Example: firstLength 3 and a 6-char input whose fourth char has
      // code 2 give chunks at positions 0 to 2 and 4 to 5, returning index + 2.
      int length = firstLength;
      int position = 0;
      while(true)
      {
        target[index++] = decode(packed.substring(position, position + length), key);
        position += length;
        if(position >= packed.length())
            return index;
        length = packed.charAt(position);
        position++;
      }
    }

    private static String decode(String chunk, int key)
    {
      // Each char is XORed with key ^ mask, the mask cycling with period seven; XOR undoes itself,
      // so the same key over the output restores the input.
      char[] chars = chunk.toCharArray();
      for(int i = 0; i < chars.length; i++)
      {
        int mask;
        switch(i % 7)
        {
          case 0: mask = 81; break;
          case 1: mask = 104; break;
          case 2: mask = 87; break;
          case 3: mask = 83; break;
          case 4: mask = 56; break;
          case 5: mask = 60; break;
          default: mask = 2; break;
        }
        chars[i] = (char) (chars[i] ^ (key ^ mask));
      }
      return new String(chars).intern();
    }
    
    private static final String[] strings;
    static
    {
      String[] decoded = new String[7];
      int next = unpack("", 3, 8, decoded, 0);
      unpack("", 10, 17, decoded, next);
      strings = decoded;
      berTag = SEQUENCE.TAG;
    }
  }
