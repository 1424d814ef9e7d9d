/*
 * Wraps two AlgorithmIdentifier values and two INTEGER tags as one ASN.1 SEQUENCE value. The
 * constructor fills both the fields and the encoder, in the order primary, secondary, primaryTag,
 * secondaryTag; the setters change only the fields, so encoding reflects the constructor
 * arguments. A static initializer fills a four-entry string table that main uses for reading and
 * writing files, an object identifier and a printed message.
 */
package pl.com.galmelix.codec;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.pkix.primitive.AlgorithmIdentifier;

import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.DataWriter;

public class CertTool implements ASN1Value 
{
  static Tag typeTag;
  
  private SEQUENCE encoder = new SEQUENCE();
  
  private AlgorithmIdentifier primary;
  private AlgorithmIdentifier secondary;

  private INTEGER primaryTag;
  private INTEGER secondaryTag;

  public AlgorithmIdentifier getPrimary() {
    return primary;
  }

  public void setPrimary(AlgorithmIdentifier primary) {
    this.primary = primary;
  }

  public AlgorithmIdentifier getSecondary() {
    return secondary;
  }

  public void setSecondary(AlgorithmIdentifier secondary) {
    this.secondary = secondary;
  }

  public INTEGER getPrimaryTag() {
    return this.primaryTag;
  }

  public void setPrimaryTag(INTEGER primaryTag) {
    this.primaryTag = primaryTag;
  }

  public INTEGER getSecondaryTag() {
    return this.secondaryTag;
  }

  public void setSecondaryTag(INTEGER secondaryTag) {
    this.secondaryTag = secondaryTag;
  }

  public CertTool(final AlgorithmIdentifier primary, final AlgorithmIdentifier secondary, final INTEGER primaryTag, final INTEGER secondaryTag) {
    this.primary = primary;
    this.secondary = secondary;
    this.primaryTag = primaryTag;
    this.secondaryTag = secondaryTag;

    encoder.addElement(primary);
    encoder.addElement(secondary);
    encoder.addElement(primaryTag);
    encoder.addElement(secondaryTag);
  }

  /**
   * Set only by the static initializer; main reads entries 0 to 3.
   */
  private static final String[] strings;

  public static void main(String[] strings) throws Exception
  {
    // Reads the input bytes, encodes an AlgorithmIdentifier built from the identifier in entry 3
    // into memory, and writes those bytes out through entry 2 before trying to decode the input.
    byte[] cimport = DataReader.readFromFile(pl.com.galmelix.codec.CertTool.strings[0]);
    AlgorithmIdentifier d = new AlgorithmIdentifier(new OBJECT_IDENTIFIER(pl.com.galmelix.codec.CertTool.strings[3]));
    ByteArrayOutputStream bas = new ByteArrayOutputStream();
    d.encode(bas);

    DataWriter.writeData(pl.com.galmelix.codec.CertTool.strings[2], bas.toByteArray());
    try 
    {
      // Decode failures are printed and do not stop main, so entry 1 is printed and the process
      // exits with status 0 either way.
      CertTool tool = (CertTool) org.mozilla.jss.asn1.ASN1Util.decode(
        new CertToolDecoder(), cimport);
    }
    catch (Exception e) {
        e.printStackTrace();
    }
    
    System.out.println(pl.com.galmelix.codec.CertTool.strings[1]);
    System.exit(0);
  }

  // decodes the string constants from two encoded blocks
  static
  {
    // Each chunk is size characters long and every character is XORed with key combined with one
    // of seven constants chosen by its position modulo 7. The character right after a chunk gives
    // the next chunk's length; when the first block runs out the second is read with its own
    // starting size and key.
    String secret = "";
    int secretLength = secret.length();
    String[] decoded = new String[4];
    int i = 0;
    
    int offset = -1;
    int size = 14;
    int key = 11;
    boolean lastPart = false;
    
    for (;;)
    {
        offset++;
        char[] array = 
                secret.substring(offset, offset + size).toCharArray();
        
        int j = 0;
        do {
          switch (j % 7) {
              case 0: array[j] ^= key ^ 119; break;
              case 1: array[j] ^= key ^ 97; break;
              case 2: array[j] ^= key ^ 109; break;
              case 3: array[j] ^= key ^ 18; break;
              case 4: array[j] ^= key ^ 106; break;
              case 5: array[j] ^= key ^ 104; break;
              default: array[j] ^= key ^ 77; break;
          }
          j++;
        } while (j < array.length);
        
        decoded[i++] = new String(array).intern();
        
        if ((offset += size) < secretLength) {
          size = secret.charAt(offset);
          continue;
        }

        // Stops after the second block, so results from both blocks fill the one decoded array.
        if (lastPart)
          break;

        // switch to the second encoded block
        secret = "";
        secretLength = secret.length();
        size = 13;
        key = 86;
        offset = -1;
        lastPart = true;
    }

    strings = decoded;
    typeTag = SEQUENCE.TAG;
  }

  @Override
  public Tag getTag() {
    return CertTool.typeTag;
  }

  @Override
  public void encode(OutputStream outs) throws IOException {
    // Delegates to the tagged form with the universal SEQUENCE tag.
    encode(CertTool.typeTag, outs);
  }

  @Override
  public void encode(Tag alternateTag, OutputStream outs) throws IOException {
    encoder.encode(alternateTag, outs);
  }
}
