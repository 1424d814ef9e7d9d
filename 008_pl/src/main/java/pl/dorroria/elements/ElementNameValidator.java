/*
 * Checks that a DOM element carries the local name and namespace expected by a given ElementProxy,
 * and throws XMLSecurityException when either one differs. The expected pair comes from the
 * proxy's getBaseLocalName and getBaseNamespace, and the actual pair from the element's DOM
 * accessors. On a mismatch, the actual and expected names fill a message format decoded at class
 * load.
 */
package pl.dorroria.elements;

import org.w3c.dom.Element;

import org.apache.xml.security.exceptions.XMLSecurityException;
import org.apache.xml.security.utils.ElementProxy;

public class ElementNameValidator
  extends AbstractElementValidator
{
  private static final String errorFormat;
  
  @Override
  public void validateElement(ElementProxy paramAbstractNodeBase, Element paramElement)
    throws XMLSecurityException
  {
    String expectedName = paramAbstractNodeBase.getBaseLocalName();
    // Because of the == check below, a match needs the same String instance, such as two interned
    // strings; a null expected namespace matches only a null element namespace.
    String expectedNamespace = paramAbstractNodeBase.getBaseNamespace();
    String actualName = paramElement.getLocalName();
    String actualNamespace = paramElement.getNamespaceURI();
    // The namespace is compared by reference, the local name by value.
    if ((expectedNamespace == actualNamespace) && (expectedName.equals(actualName))) {
      return;
    }
    Object[] args = new Object[2];
    // Namespace and local name are joined with nothing between them, and a null namespace prints
    // as "null"; for example, null + "" + "Foo" gives "nullFoo".
    args[0] = (actualNamespace + "" + actualName);
    args[1] = (expectedNamespace + "" + expectedName);
    throw new XMLSecurityException(errorFormat, args);
  }
  
  // Decodes the obfuscated message format.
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
        k = 101;
        break;
      case 1: 
        k = 3;
        break;
      case 2: 
        k = 23;
        break;
      case 3: 
        k = 52;
        break;
      case 4: 
        k = 34;
        break;
      case 5: 
        k = 30;
        break;
      default: 
        k = 99;
      }
      // At index 0 the key is 101, so the mask is 93 ^ 101 = 56.
      chars[i] = ((char)(chars[i] ^ (93 ^ k)));
      i++;
    } while (i < chars.length);
    errorFormat = new String(chars).intern();
  }
}
