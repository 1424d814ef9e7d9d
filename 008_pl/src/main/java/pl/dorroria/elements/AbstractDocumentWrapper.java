/*
 * Abstract ElementProxy base with the same two construction paths: build a fresh element inside a
 * non-null document, or wrap an existing element and its base URI. A two-entry table, decoded once
 * at class load with its own key set, gives the null-document message and the namespace. The local
 * name is left to subclasses through getBaseLocalName, which the document constructor calls.
 */
package pl.dorroria.elements;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import org.apache.xml.security.exceptions.XMLSecurityException;
import org.apache.xml.security.utils.ElementProxy;

public abstract class AbstractDocumentWrapper
  extends ElementProxy
{
  /**
   * Entry 0 is the exception message for a null document, and entry 1 is the value returned by
   * getBaseNamespace.
   */
  private static final String[] messages;
  
  protected AbstractDocumentWrapper() {}
  
  public AbstractDocumentWrapper(Document document)
  {
    if (document == null) {
      throw new RuntimeException(messages[0]);
    }
    setDocument(document);
    // createElementForFamily builds the element from getBaseNamespace and the subclass's
    // getBaseLocalName, and this proxy then takes it as its element.
    setElement(createElementForFamily(document, getBaseNamespace(), getBaseLocalName()));
  }
  
  public AbstractDocumentWrapper(Element element, String baseURI)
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
          k = 119;
          break;
        case 1: 
          k = 45;
          break;
        case 2: 
          k = 63;
          break;
        case 3: 
          k = 42;
          break;
        case 4: 
          k = 12;
          break;
        case 5: 
          k = 81;
          break;
        default: 
          k = 85;
        }
        // The key cycles every seven chars; at index 0 it is 119, so the mask is 26 ^ 119 = 109.
        chars[i] = ((char)(chars[i] ^ (26 ^ k)));
        i++;
      } while (i < chars.length);
      localObject[count++] = new String(chars).intern();
      start += segmentLength;
      // The char right after a segment gives the next segment's length, and the loop stops once
      // start reaches the end of the source.
      if (start < length) {
        segmentLength = str.charAt(start);
      }
    } while (start < length);
    messages = localObject;
  }
}
