/*
 * Registers a transform under the URI in messages[1] that can only fail: performing it always
 * throws a TransformationException keyed by messages[0] with messages[2] as its single argument,
 * so no reference naming this URI can be processed. The static block fills the three-entry string
 * table when the class is initialised, before either method runs.
 */
package pl.obrano.transform;

import java.io.OutputStream;

import org.apache.xml.security.signature.XMLSignatureInput;
import org.apache.xml.security.transforms.Transform;
import org.apache.xml.security.transforms.TransformSpi;
import org.apache.xml.security.transforms.TransformationException;

public class ErrorTransform
  extends TransformSpi
{
  public static final String name;
  private static final String[] messages;
  
  // Decodes the string table.
  static
  {
    // Single pass: each chunk's length is the char after the previous chunk, and char i is XORed
    // with 12 ^ mask[i % 7].
    String[] decoded = new String[3];
    int count = 0;
    String encoded = "";
    int length = "".length();
    char chunkLength = '%';
    int pos = -1;
    while (true)
    {
      pos++;
      char[] chars = encoded.substring(pos, pos + chunkLength).toCharArray();
      int index = 0;
      do
      {
        int mask;
        switch (index % 7)
        {
        case 0: 
          mask = 123;
          break;
        case 1: 
          mask = 53;
          break;
        case 2: 
          mask = 29;
          break;
        case 3: 
          mask = 84;
          break;
        case 4: 
          mask = 86;
          break;
        case 5: 
          mask = 49;
          break;
        default: 
          mask = 39;
          break;
        }
        chars[index] = (char)(chars[index] ^ (12 ^ mask));
        index++;
      } while (index < chars.length);
      decoded[count++] = new String(chars).intern();
      if ((pos += chunkLength) < length)
      {
        chunkLength = encoded.charAt(pos);
        continue;
      }
      break;
    }
    messages = decoded;
    name = messages[1];
  }
  
  @Override
  protected XMLSignatureInput enginePerformTransform(XMLSignatureInput writer, OutputStream out, Transform context)
    throws TransformationException
  {
    // The input, output stream and transform element are all ignored.
    throw new TransformationException(messages[0], new Object[] { messages[2] });
  }

  @Override
  protected String engineGetURI() {
    return name;
  }
}
