package pl.com.galmelix.codec;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.T;
import org.mozilla.jss.asn1.ad;
import org.mozilla.jss.asn1.ai;
import org.mozilla.jss.asn1.ay;
import org.mozilla.jss.asn1.j;
import org.mozilla.jss.d.c.d;

import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.DataWriter;

public class CertTool implements j 
{
  static ai typeTag;
  
  private ad encoder = new ad();
  
  private d primary;
  private d secondary;

  private ay primaryTag;
  private ay secondaryTag;

  public d getPrimary() {
    return primary;
  }

  public void setPrimary(d primary) {
    this.primary = primary;
  }

  public d getSecondary() {
    return secondary;
  }

  public void setSecondary(d secondary) {
    this.secondary = secondary;
  }

  public ay getPrimaryTag() {
    return this.primaryTag;
  }

  public void setPrimaryTag(ay primaryTag) {
    this.primaryTag = primaryTag;
  }

  public ay getSecondaryTag() {
    return this.secondaryTag;
  }

  public void setSecondaryTag(ay secondaryTag) {
    this.secondaryTag = secondaryTag;
  }

  public CertTool(final d primary, final d secondary, final ay primaryTag, final ay secondaryTag) {
    this.primary = primary;
    this.secondary = secondary;
    this.primaryTag = primaryTag;
    this.secondaryTag = secondaryTag;

    encoder.a(primary);
    encoder.a(secondary);
    encoder.a(primaryTag);
    encoder.a(secondaryTag);
  }

  private static final String[] strings;

  public static void main(String[] strings) throws Exception
  {
    byte[] cimport = DataReader.readFromFile(pl.com.galmelix.codec.CertTool.strings[0]);
    d d = new d(new T(pl.com.galmelix.codec.CertTool.strings[3]));
    ByteArrayOutputStream bas = new ByteArrayOutputStream();
    d.a(bas);

    DataWriter.writeData(pl.com.galmelix.codec.CertTool.strings[2], bas.toByteArray());
    try 
    {
      CertTool tool = (CertTool) org.mozilla.jss.asn1.i.a(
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
    typeTag = ad.d;
  }

  @Override
  public ai a_3() {
    return CertTool.typeTag;
  }

  @Override
  public void a(OutputStream outs) throws IOException {
    a(CertTool.typeTag, outs);
  }

  @Override
  public void a(ai alternateTag, OutputStream outs) throws IOException {
    encoder.a(alternateTag, outs);
  }
}
