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
    String str1 = paramAbstractNodeBase.getBaseLocalName();
    String str2 = paramAbstractNodeBase.getBaseNamespace();
    String str3 = paramElement.getLocalName();
    String str4 = paramElement.getNamespaceURI();
    // The namespace is compared by reference, the local name by value.
    if ((str2 == str4) && (str1.equals(str3))) {
      return;
    }
    Object[] localObject = new Object[2];
    localObject[0] = (str4 + "" + str3);
    localObject[1] = (str2 + "" + str1);
    throw new XMLSecurityException(errorFormat, localObject);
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
      chars[i] = ((char)(chars[i] ^ (93 ^ k)));
      i++;
    } while (i < chars.length);
    errorFormat = new String(chars).intern();
  }
}
