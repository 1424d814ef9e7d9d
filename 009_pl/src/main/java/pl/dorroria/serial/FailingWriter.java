/*
 * Defines a transform that fails on every use. enginePerformTransform always throws a
 * TransformationException built from the string table, and engineGetURI reports the table's first
 * entry as the transform's identifier. The static initializer fills the table once at class load,
 * before either method can run.
 */
package pl.dorroria.serial;

import java.io.OutputStream;

import org.apache.xml.security.transforms.TransformSpi;
import org.apache.xml.security.transforms.TransformationException;
import org.apache.xml.security.transforms.Transform;
import org.apache.xml.security.signature.XMLSignatureInput;

public class FailingWriter extends TransformSpi
{
  /**
   * Decoded strings: entry 0 is the URI, and entries 1 and 2 feed the exception.
   */
  private static final String[] messages;
  public static final String tagName;

  // Decodes the packed string table.
  static
  {
    String[] decoded = new String[3];
    int count = 0;
    String packed = "";
    int packedLength = packed.length();
    // The first chunk's length comes from this constant. Each later length is the char that
    // follows the previous chunk in the packed string.
    char chunkLength = 42;
    int pos = -1;
    int key = 44;
    while (true)
    {
      pos++;
      char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
      int index = 0;
      do
      {
        // Each char is XORed with the key combined with one of seven constants, chosen by index
        // modulo 7. For example, index 9 gives 9 % 7 = 2, which selects 42.
        chars[index] = (char) (chars[index] ^ (key ^ (
                index % 7 == 0 ? 47 :
                index % 7 == 1 ? 86 :
                index % 7 == 2 ? 42 :
                index % 7 == 3 ? 36 :
                index % 7 == 4 ? 10 :
                index % 7 == 5 ? 119 :
                125
          )));
        index++;
      } while (index < chars.length);
      decoded[count++] = new String(chars).intern();
      pos = pos + chunkLength;
      if (pos >= packedLength)
        break;
      chunkLength = packed.charAt(pos);
    }
    messages = decoded;
    tagName = messages[0];
  }

  @Override
  protected XMLSignatureInput enginePerformTransform(XMLSignatureInput data, OutputStream out, Transform descr) throws TransformationException
  {
    // No input ever passes this transform: messages[2] is the message key and messages[1] is its
    // only argument.
    throw new TransformationException (messages[2], new Object[] { messages[1] });
  }

  @Override
  protected String engineGetURI() {
    return tagName;
  }
}
