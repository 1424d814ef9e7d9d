package pl.com.galmelix.xml.element;

import pl.com.galmelix.xml.signing2.SignatureBase;

public abstract class BaseCodec
  extends SignatureBase
{
  public byte[] encrypt(String profile, String playerHash)
  {
    return signBytes(constantTable[1], profile, playerHash);
  }
  
  public static final String tableEntryDec;
  
  private static final String[] constantTable;
  // Decodes the string table from length-prefixed encoded chunks.
  static
  {
    String[] table = new String[2];
    int tableIndex = 0;
    String encoded = "";
    int encodedLength = encoded.length();
    char chunkSize = '\f';
    int pos = -1;
    for (;;)
    {
      pos++;
      char[] chars = encoded.substring(pos, pos + chunkSize).toCharArray();

      int i2 = chars.length;

      int key = 107;

      {
        int i1 = 0;
        do {

          int bits=0;

          switch(i1%7) {
          case 0: bits=84;break;
          case 1: bits=29;break;
          case 2: bits=70;break;
          case 3: bits=66;break;
          case 4: bits=98;break; 
          case 5: bits=2;break;
          default: bits =121;

          }
          chars[i1] = ((char) (chars[i1]^(key ^ bits)));
          i1++;
        } while (i1 < i2);
        
      }
      
      String value = new String(chars).intern();
      
      
      table[(tableIndex++)] = value;
      if ((pos += chunkSize) >= encodedLength)
        break;
      chunkSize = encoded.charAt(pos);
    }
    constantTable = table;
    
    tableEntryDec = constantTable[0];
  }
}
