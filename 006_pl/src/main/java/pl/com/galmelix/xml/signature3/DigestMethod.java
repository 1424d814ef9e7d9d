/*
 * Base type for digest methods read from or written to XML, with factories that pick the concrete
 * subclass. create compares an algorithm string case-insensitively against entries of the decoded
 * table. A match yields XPathSelector, XPathSerializer, DomSerializer, CanonicalDigest or
 * SimpleDigestMethod. fromElement calls create with the element's algorithm attribute, then lets a
 * recognised child element replace that choice. Subclasses implement the two string-based methods
 * that return bytes.
 */
package pl.com.galmelix.xml.signature3;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.crypto.library.CanonicalizationMethods;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase2;

public abstract class DigestMethod
  extends XmlNodeBase2
{
  /**
   * Set only through setKeyName; null until then.
   */
  protected String keyName = null;
  /**
   * Set by create and fromElement from the algorithm string. CanonicalDigest resolves its
   * canonicalizer from it and writes it as an attribute when non-null.
   */
  protected String algorithm = null;
  /**
   * Public alias for table slot 2, assigned once the table is filled.
   */
  public static final String namespace;
  private static final String[] strings;
  
  // Unpacks the class's XOR-encoded string table.
  static
  {
    // Same unpacking scheme as in CanonicalDigest, with its own seeds, keys and first lengths,
    // filling ten slots.
    String[] arrayOfString = new String[10];
    int count = 0;
    String[] packed = { "", "" };
    char[] firstLengths = { '#', '+' };
    int[] seeds = { 19, 18 };
    int[] keys = { 6, 42, 19, 62, 76, 33, 126 };
    for (int pass = 0; pass < packed.length; pass++)
    {
      String source = packed[pass];
      int segmentLength = firstLengths[pass];
      int position = -1;
      while (true)
      {
        position++;
        char[] chars = source.substring(position, position + segmentLength).toCharArray();
        int j = 0;
        do
        {
          chars[j] = (char)(chars[j] ^ (seeds[pass] ^ keys[j % 7]));
          j++;
        } while (j < chars.length);
        arrayOfString[count++] = new String(chars).intern();
        position += segmentLength;
        if (position >= source.length()) {
          break;
        }
        segmentLength = source.charAt(position);
      }
    }
    strings = arrayOfString;
    namespace = strings[2];
  }
  
  public void setAlgorithm(String paramString)
  {
    this.algorithm = paramString;
  }
  
  /**
   * Checks stop at the first match and their order matters. Fixed table names are tried before
   * CanonicalizationMethods.isSupported, so a name matching both still gets the XPath or DOM
   * subclass. Returns null when nothing matches; a null argument throws at the first comparison.
   */
  public static DigestMethod create(String paramString)
  {
    String[] arrayOfString = AbstractSerializer.getStrings();
    DigestMethod localDigestMethod = null;
    
    // bool is carried past the if below. When AbstractSerializer.getStrings() returns null it
    // still holds this slot 9 comparison, so the final check then builds SimpleDigestMethod on a
    // slot 9 match instead of a slot 6 one.
    boolean bool = paramString.equalsIgnoreCase(strings[9]);
    if (arrayOfString != null)
    {
      if (bool)
      {
        // A constructor or setAlgorithm failure is printed, not rethrown; if construction itself
        // failed, null is returned.
        try
        {
          // Only this branch passes a table value (slot 0) to the constructor; the slot 5 branch
          // passes null.
          localDigestMethod = new XPathSelector(strings[0]);
          localDigestMethod.setAlgorithm(paramString);
        }
        catch (Exception localException1)
        {
          localException1.printStackTrace();
        }
        return localDigestMethod;
      }
      bool = paramString.equalsIgnoreCase(strings[5]);
      if (bool)
      {
        try
        {
          localDigestMethod = new XPathSelector(null);
          localDigestMethod.setAlgorithm(paramString);
        }
        catch (Exception localException2)
        {
          localException2.printStackTrace();
        }
        return localDigestMethod;
      }
      bool = paramString.equalsIgnoreCase(strings[3]);
      if (bool)
      {
        try
        {
          localDigestMethod = new XPathSerializer(null);
          localDigestMethod.setAlgorithm(paramString);
        }
        catch (Exception localException4)
        {
          localException4.printStackTrace();
        }
        return localDigestMethod;
      }
      bool = paramString.equalsIgnoreCase(strings[8]);
      if (bool)
      {
        try
        {
          localDigestMethod = new DomSerializer(null);
          localDigestMethod.setAlgorithm(paramString);
        }
        catch (Exception localException5)
        {
          localException5.printStackTrace();
        }
        return localDigestMethod;
      }
      bool = CanonicalizationMethods.isSupported(paramString);
      if (bool)
      {
        // No try here, since the CanonicalDigest constructor declares no checked exception.
        localDigestMethod = new CanonicalDigest();
        localDigestMethod.setAlgorithm(paramString);
        return localDigestMethod;
      }
      bool = paramString.equalsIgnoreCase(strings[6]);
    }
    if (bool)
    {
      localDigestMethod = new SimpleDigestMethod();
      localDigestMethod.setAlgorithm(paramString);
    }
    return localDigestMethod;
  }
  
  /**
   * Reads the algorithm from attribute slot 4 and builds a default through create. It then scans
   * children in document order; the first child whose local name and namespace match a known form
   * replaces the default. The replacement gets the same algorithm and, as its node, the
   * DigestMethod element itself rather than the child. With no match the create result is
   * returned.
   */
  public static DigestMethod fromElement(Node paramNode)
    throws XmlException
  {
    String str1 = paramNode.getAttributes().getNamedItem(strings[4]).getNodeValue();
    
    String[] arrayOfString = AbstractSerializer.getStrings();
    
    DigestMethod localDigestMethod = create(str1);
    localDigestMethod.setNode(paramNode);
    
    NodeList localNodeList = paramNode.getChildNodes();
    for (int i = 0; i < localNodeList.getLength(); i++)
    {
      String str2 = localNodeList.item(i).getLocalName();
      boolean bool;
      // When AbstractSerializer.getStrings() is null only the first child is examined. A
      // selector-named child produces a DomSerializer, and anything else ends the loop.
      if (arrayOfString == null)
      {
        bool = str2.equals(XPathSelector.getElementName());
        if (bool)
        {
          DigestMethod localDomSerializer = DomSerializer.create(localNodeList.item(i));
          localDomSerializer.setAlgorithm(str1);
          localDomSerializer.setNode(paramNode);
          return localDomSerializer;
        }
        break;
      }
      // Nodes whose local name is null, such as text nodes, are skipped so the equals calls below
      // have a value.
      if (str2 == null) {
        continue;
      }
      str2 = localNodeList.item(i).getLocalName();
      bool = str2.equals(XPathSelector.getElementName());
      // Selector-named children in any namespace other than slot 7 become XPathSelector.
      if ((bool) && (!localNodeList.item(i).getNamespaceURI().equalsIgnoreCase(strings[7])))
      {
        DigestMethod localXPathSelector = XPathSelector.fromNode(localNodeList.item(i));
        
        localXPathSelector.setAlgorithm(str1);
        localXPathSelector.setNode(paramNode);
        
        return localXPathSelector;
      }
      bool = localNodeList.item(i).getLocalName().equals(XPathSelector.getElementName());
      // A selector-named child reaches this test only when its namespace equals slot 7, so the
      // branch fires only if that namespace also equals slot 3, case-insensitively.
      if ((bool) && (localNodeList.item(i).getNamespaceURI().equalsIgnoreCase(strings[3])))
      {
        DigestMethod localXPathSerializer = XPathSerializer.fromNode(localNodeList.item(i));
        localXPathSerializer.setAlgorithm(str1);
        localXPathSerializer.setNode(paramNode);
        return localXPathSerializer;
      }
      bool = localNodeList.item(i).getLocalName().equals(DomSerializer.getLabel());
      // A child named by DomSerializer's label counts only in the slot 1 namespace.
      if ((bool) && (localNodeList.item(i).getNamespaceURI().equalsIgnoreCase(strings[1])))
      {
        DigestMethod localDomSerializer = DomSerializer.create(localNodeList.item(i));
        
        localDomSerializer.setAlgorithm(str1);
        localDomSerializer.setNode(paramNode);
        return localDomSerializer;
      }
    }
    return localDigestMethod;
  }
  
  public String getKeyName()
  {
    return this.keyName;
  }
  
  public void setKeyName(String paramString)
  {
    this.keyName = paramString;
  }
  
  public String getAlgorithm()
  {
    return this.algorithm;
  }
  
  /**
   * CanonicalDigest passes both strings to the XmlWriter constructor and returns the writer's
   * output.
   */
  public abstract byte[] digest(String paramString1, String paramString2);
  
  /**
   * In CanonicalDigest the first argument becomes the element prefix and the other two go to
   * XmlWriter.
   */
  public abstract byte[] digestWithKey(String paramString1, String paramString2, String paramString3);
}
