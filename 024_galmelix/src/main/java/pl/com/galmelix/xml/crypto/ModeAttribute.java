package pl.com.galmelix.xml.crypto;

import org.w3c.dom.Node;
import pl.com.galmelix.xml.DomSerializer;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.elements3.BaseCipher;

public class ModeAttribute
  extends BaseCipher
{
  private static final String[] strings;
  public static final int KIND_ZERO = 0;
  public static final int KIND_ONE = 1;
  public static final int KIND_TWO = 2;
  
  public byte[] toBytes(String paramString1, String paramString2)
  {
    return encodeWith(strings[2], paramString1, paramString2);
  }
  
  public static ModeAttribute parse(Node paramNode)
    throws XmlException
  {
    int flag = BaseCodec.controlFlag();
    if (paramNode.getLocalName().equals(strings[3]))
    {
      ModeAttribute localModeAttribute = new ModeAttribute();
      localModeAttribute.setNode(paramNode);
      Node localNode = paramNode.getChildNodes().item(0);
      if ((flag == 0) && (localNode != null))
      {
        localModeAttribute.setHeader(DomSerializer.identity(localNode.getNodeValue()));
      }
      else
      {
        localModeAttribute.setHeader("");
      }
      boolean bool2 = localModeAttribute.getHeader().equalsIgnoreCase(strings[0]);
      if (flag == 0)
      {
        if (bool2)
        {
          localModeAttribute.mode = 1;
          return localModeAttribute;
        }
        if ((localModeAttribute.getHeader().equalsIgnoreCase(strings[1])) || (localModeAttribute.getHeader().length() == 0))
        {
          localModeAttribute.mode = 0;
          return localModeAttribute;
        }
      }
      localModeAttribute.mode = 2;
      return localModeAttribute;
    }
    throw new XmlException(strings[4]);
  }
  private int mode = 0;
  public static final String tagName;
  
  static
  {
    // The string table is stored as two XOR-encoded blobs of length-prefixed chunks.
    String[] arrayOfString = new String[5];
    int count = 0;
    String packed = "";
    int packedLength = "".length();
    int chunkLength = 4;
    int position = -1;
    int key = 15;
    boolean secondBlob = false;
    for (;;)
    {
      position++;
      char[] chars = packed.substring(position, position + chunkLength).toCharArray();
      int index = 0;
      do
      {
        int salt;
        switch (index % 7)
        {
        case 0: 
          salt = 51;
          break;
        case 1: 
          salt = 104;
          break;
        case 2: 
          salt = 54;
          break;
        case 3: 
          salt = 75;
          break;
        case 4: 
          salt = 66;
          break;
        case 5: 
          salt = 9;
          break;
        default: 
          salt = 29;
        }
        chars[index] = ((char)(chars[index] ^ (key ^ salt)));
        index++;
      } while (index < chars.length);
      arrayOfString[(count++)] = new String(chars).intern();
      position += chunkLength;
      if (position < packedLength)
      {
        chunkLength = packed.charAt(position);
        continue;
      }
      if (secondBlob) {
        break;
      }
      secondBlob = true;
      packed = "";
      packedLength = "".length();
      chunkLength = 10;
      position = -1;
      key = 77;
    }
    strings = arrayOfString;
    tagName = strings[3];
  }
  
  public int getMode()
  {
    return mode;
  }
}
