package pl.com.galmelix.xml.model;

import pl.com.galmelix.xml.signature3.AbstractSerializer;

import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.crypto.ByteEncoder;

public class EncodedElement
  extends XmlNodeBase
{
  private ByteEncoder encoder;
  public static final String KEY_NAME;
  private static final String[] keys;
  
  static
  {
    String[] decoded = new String[2];
    decodeChunks("", '\u000b', 39, decoded, 0);
    keys = decoded;
    KEY_NAME = keys[1];
  }
  
  public EncodedElement() {}
  
  // Decodes a table of chunks, each after the first preceded by its length character.
  private static int decodeChunks(String data, int firstLength, int key, String[] target, int count)
  {
    int length = firstLength;
    int position = 0;
    while (true) {
      char[] chars = data.substring(position, position + length).toCharArray();
      int index = 0;
      do {
        int mask;
        switch (index % 7) {
        case 0: 
          mask = 50;
          break;
        case 1: 
          mask = 95;
          break;
        case 2: 
          mask = 43;
          break;
        case 3: 
          mask = 51;
          break;
        case 4: 
          mask = 66;
          break;
        case 5: 
          mask = 46;
          break;
        default: 
          mask = 66;
        }
        chars[index] = (char)(chars[index] ^ (key ^ mask));
        index++;
      } while (index < chars.length);
      target[count++] = new String(chars).intern();
      position += length;
      if (position >= data.length()) {
        return count;
      }
      length = data.charAt(position);
      position++;
    }
  }
  
  public ByteEncoder getEncoder()
  {
    return encoder;
  }
  

  public void setEncoder(ByteEncoder encoder)
  {
    this.encoder = encoder;
  }
  

  public byte[] serialize(String encoding, String digestMethod)
  {
    XmlWriter writer = new XmlWriter(encoding, digestMethod);
    String[] decodedStrings = AbstractSerializer.getStrings();
    writer.writePrefixed(keys[0], valid);
    if (decodedStrings != null) { if (encoder != null)
        writer.writeRawBytes(encoder.encode(encoding + "", digestMethod));
      writer.writeOpenTag(keys[1]);
    }
    return writer.getOutput();
  }
}
