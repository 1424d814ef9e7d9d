/*
 * Abstract ElementProxy base whose namespace is a single constant decoded once at class load.
 * Because getBaseNamespace is final, every subclass reports that same namespace. Both constructors
 * hand off directly to ElementProxy.
 */
package pl.dorroria.elements;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import org.apache.xml.security.exceptions.XMLSecurityException;
import org.apache.xml.security.utils.ElementProxy;

public abstract class AbstractSchemaNode
  extends ElementProxy
{
  private static final String errorMessage;
  
  // Decodes the obfuscated namespace constant.
  static
  {
    char[] chars = "".toCharArray();
    int i = 0;
    do
    {
      int k;
      switch (i % 7)
      {
      case 0: 
        k = 77;
        break;
      case 1: 
        k = 44;
        break;
      case 2: 
        k = 97;
        break;
      case 3: 
        k = 52;
        break;
      case 4: 
        k = 117;
        break;
      case 5: 
        k = 75;
        break;
      default: 
        k = 5;
      }
      // Each char is XORed with 53 ^ a key chosen by index mod 7; at index 2 the key is 97, so the
      // mask is 53 ^ 97 = 84.
      chars[i] = ((char)(chars[i] ^ (53 ^ k)));
      i++;
    } while (i < chars.length);
    // The string is interned so that reference comparisons against the namespace can match.
    errorMessage = new String(chars).intern();
  }
  
  public AbstractSchemaNode(Document document)
  {
    super(document);
  }
  
  public AbstractSchemaNode(Element element, String baseURI)
    throws XMLSecurityException
  {
    super(element, baseURI);
  }
  
  @Override
  public final String getBaseNamespace()
  {
    return errorMessage;
  }
}
