/*
 * Abstract base for encryption method elements: it holds an algorithm string and a prefix, and
 * turns an algorithm name or a DOM node into a concrete subclass. forAlgorithm maps a name to a
 * subclass by case-insensitive comparison with entries of a name table. fromNode uses it to get a
 * default, which a recognised child element can replace. Both paths branch on whether
 * BaseCipher.getKey() returns a value, and the name table and DEFAULT_NAMESPACE are filled once by
 * the static initializer.
 */
package pl.com.galmelix.xml.elements3;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.crypto.library.CanonicalizationMethods;
import pl.com.galmelix.xml.XmlBase;
import pl.com.galmelix.xml.XmlException;

public abstract class XmlEncryptionMethod
  extends XmlBase
{
  protected String algorithm = null;
  
  public String getAlgorithm()
  {
    return this.algorithm;
  }
  
  public void setAlgorithm(String algorithm)
  {
    this.algorithm = algorithm;
  }
  
  public static final String DEFAULT_NAMESPACE;
  private static final String[] ELEMENT_NAMES;
  
  /**
   * With a key present, checks run in a fixed order and the first match wins. Two names give
   * XPathFilter, one gives XmlEncryptor and one XmlDecryptor, any name CanonicalizationMethods
   * supports gives DigestEncryptionMethod, and one more gives PlainEncryptionMethod. An unmatched
   * name returns null, and a null name throws NullPointerException.
   */
  public static XmlEncryptionMethod forAlgorithm(String algorithmName)
  {
    XmlEncryptionMethod method = null;
    String serial = BaseCipher.getKey();
    boolean testResult = algorithmName.equalsIgnoreCase(ELEMENT_NAMES[0]);
    // Without a key only the plain method can be chosen
    if (serial != null)
    {
      if (testResult)
      {
        try
        {
          method = new XPathFilter(ELEMENT_NAMES[7]);
          method.setAlgorithm(algorithmName);
        }
        catch (Exception e)
        {
          // A failing constructor leaves method null, which is then returned. A failure in
          // setAlgorithm returns the object without its algorithm.
          e.printStackTrace();
        }
        return method;
      }
      testResult = algorithmName.equalsIgnoreCase(ELEMENT_NAMES[8]);
      if (testResult)
      {
        try
        {
          method = new XPathFilter(null);
          method.setAlgorithm(algorithmName);
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
        return method;
      }
      testResult = algorithmName.equalsIgnoreCase(ELEMENT_NAMES[2]);
      if (testResult)
      {
        try
        {
          method = new XmlEncryptor(null);
          method.setAlgorithm(algorithmName);
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
        return method;
      }
      testResult = algorithmName.equalsIgnoreCase(ELEMENT_NAMES[4]);
      if (testResult)
      {
        try
        {
          method = new XmlDecryptor(null);
          method.setAlgorithm(algorithmName);
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
        return method;
      }
      testResult = CanonicalizationMethods.isSupported(algorithmName);
      if (testResult)
      {
        method = new DigestEncryptionMethod();
        method.setAlgorithm(algorithmName);
        return method;
      }
      testResult = algorithmName.equalsIgnoreCase(ELEMENT_NAMES[5]);
    }
    // Without a key, testResult still holds the comparison with the first table entry, so that
    // name, not the one checked just above, yields PlainEncryptionMethod.
    if (testResult)
    {
      method = new PlainEncryptionMethod();
      method.setAlgorithm(algorithmName);
    }
    return method;
  }
  
  public abstract byte[] encodeRequest(String prefix, String spaces);
  
  public abstract byte[] encodeRequestWithKey(String prefix, String spaces, String challenge);
  
  /**
   * The node must carry the algorithm attribute and forAlgorithm must recognise its value, since
   * both results are dereferenced directly. The returned default is replaced by the first child
   * that selects a more specific class.
   */
  public static XmlEncryptionMethod fromNode(Node node)
    throws XmlException
  {
    String algorithm = node.getAttributes().getNamedItem(ELEMENT_NAMES[6]).getNodeValue();
    String condition = BaseCipher.getKey();
    XmlEncryptionMethod em = forAlgorithm(algorithm);
    em.setNode(node);
    NodeList children = node.getChildNodes();
    for (int i = 0; i < children.getLength(); i++)
    {
      String localName = children.item(i).getLocalName();
      boolean isLeaf;
      if (condition != null)
      {
        // Text and other nodes without a local name are skipped.
        if (localName == null) {
          continue;
        }
        isLeaf = localName.equals(XPathFilter.getElementName());
        // The same element name selects XPathFilter outside one namespace and XmlEncryptor inside
        // it.
        if ((isLeaf) && (!children.item(i).getNamespaceURI().equalsIgnoreCase(ELEMENT_NAMES[3])))
        {
          XmlEncryptionMethod xpf = XPathFilter.fromNode3(children.item(i));
          xpf.setAlgorithm(algorithm);
          // The method built from the child gets the algorithm and node of the parent element, not
          // of the child.
          xpf.setNode(node);
          return xpf;
        }
        isLeaf = children.item(i).getLocalName().equals(XPathFilter.getElementName());
        if ((isLeaf) && (children.item(i).getNamespaceURI().equalsIgnoreCase(ELEMENT_NAMES[3])))
        {
          XmlEncryptionMethod xem = XmlEncryptor.fromNode2(children.item(i));
          xem.setAlgorithm(algorithm);
          xem.setNode(node);
          return xem;
        }
        isLeaf = children.item(i).getLocalName().equals(XmlDecryptor.getTag());
        if (isLeaf) {
          isLeaf = children.item(i).getNamespaceURI().equalsIgnoreCase(ELEMENT_NAMES[1]);
        }
      }
      else
      {
        // Without a key, a child with the XPathFilter element name is parsed as XmlDecryptor
        // instead.
        isLeaf = localName.equals(XPathFilter.getElementName());
      }
      if (isLeaf)
      {
        XmlEncryptionMethod xd = XmlDecryptor.fromNode4(children.item(i));
        xd.setAlgorithm(algorithm);
        xd.setNode(node);
        return xd;
      }
      // Without a key only the first child is examined
      if (condition == null) {
        break;
      }
    }
    return em;
  }
  
  protected String prefix = null;
  
  public String getPrefix()
  {
    return this.prefix;
  }
  
  public void setPrefix(String prefix)
  {
    this.prefix = prefix;
  }
  
  // Decodes the packed name table
  static
  {
    // Ten entries are unpacked in two passes, each with its own starting length and key. The last
    // entry becomes DEFAULT_NAMESPACE.
    String[] result = new String[10];
    int count = 0;
    String seed = "";
    int seedLength = "".length();
    int len = '5';
    int idx = -1;
    int left = 123;
    boolean secondPart = false;
    for (;;)
    {
      idx++;
      char[] chars = seed.substring(idx, idx + len).toCharArray();
      int index = 0;
      do
      {
        int pos;
        switch (index % 7)
        {
        case 0: 
          pos = 77; break;
        case 1: 
          pos = 126; break;
        case 2: 
          pos = 31; break;
        case 3: 
          pos = 16; break;
        case 4: 
          pos = 49; break;
        case 5: 
          pos = 53; break;
        default: 
          pos = 42;
        }
        // Each character is XORed with left combined with a mask that repeats every seven
        // positions.
        chars[index] = ((char)(chars[index] ^ (left ^ pos)));
        index++;
      } while (index < chars.length);
      result[(count++)] = new String(chars).intern();
      idx += len;
      if (idx < seedLength)
      {
        len = seed.charAt(idx);
        continue;
      }
      if (secondPart) {
        break;
      }
      secondPart = true;
      seed = "";
      seedLength = "".length();
      len = ',';
      idx = -1;
      left = 43;
    }
    ELEMENT_NAMES = result;
    DEFAULT_NAMESPACE = result[9];
  }
}
