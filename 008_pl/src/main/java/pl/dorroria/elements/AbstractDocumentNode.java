/*
 * Abstract base for XML Security ElementProxy wrappers that either creates a new element in a
 * given document or wraps an existing element along with its base URI. The namespace and the
 * null-document error message both come from a two-entry string table that the static block fills
 * once, when the class loads. Subclasses supply the local name through getBaseLocalName. The
 * document constructor calls that method, so it runs before any subclass field initializer.
 */
package pl.dorroria.elements;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import org.apache.xml.security.exceptions.XMLSecurityException;
import org.apache.xml.security.utils.ElementProxy;

public abstract class AbstractDocumentNode
  extends ElementProxy
{
  /**
   * Index 0 holds the message thrown for a null document, and index 1 holds the namespace returned
   * by getBaseNamespace.
   */
  private static final String[] messages;
  
  protected AbstractDocumentNode() {}
  
  public AbstractDocumentNode(Document document)
  {
    if (document == null) {
      throw new RuntimeException(messages[0]);
    }
    setDocument(document);
    // Both names come from overridable methods called inside this constructor, so a subclass's
    // answers cannot depend on its own instance fields.
    setElement(createElementForFamily(document, getBaseNamespace(), getBaseLocalName()));
  }
  
  public AbstractDocumentNode(Element element, String baseURI)
    throws XMLSecurityException
  {
    super(element, baseURI);
  }
  
  @Override
  public String getBaseNamespace()
  {
    return messages[1];
  }
  
  // Decodes the obfuscated string table; each segment after the first is prefixed by its length.
  static
  {
    // Each pass XORs the chars of one segment with 26 ^ a key picked by index mod 7, then reads
    // the following char as the next segment's length; at index 8 the key is 41, so the mask is 26
    // ^ 41 = 51.
    String[] localObject = new String[2];
    int count = 0;
    String str = "";
    int length = str.length();
    char segmentLength = '\020';
    int start = -1;
    do
    {
      start++;
      char[] chars = str.substring(start, start + segmentLength).toCharArray();
      int i = 0;
      do
      {
        int k;
        switch (i % 7)
        {
        case 0: 
          k = 50;
          break;
        case 1: 
          k = 41;
          break;
        case 2: 
          k = 123;
          break;
        case 3: 
          k = 47;
          break;
        case 4: 
          k = 115;
          break;
        case 5: 
          k = 77;
          break;
        default: 
          k = 70;
        }
        chars[i] = ((char)(chars[i] ^ (26 ^ k)));
        i++;
      } while (i < chars.length);
      // Interning makes equal strings share one instance, which matters wherever the namespace is
      // compared with ==.
      localObject[count++] = new String(chars).intern();
      start += segmentLength;
      if (start < length) {
        segmentLength = str.charAt(start);
      }
    } while (start < length);
    messages = localObject;
  }
}
