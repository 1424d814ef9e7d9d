/*
 * Acts as the base for transform entries that are tied to a DOM node. create matches a method
 * name, ignoring case, to a concrete subclass and stores the name as its value. fromNode reads the
 * mode attribute, builds an object through create, and may then replace it with a subclass parsed
 * from a matching child element. Subclasses produce their output through the two build overloads.
 * When TransformBase reports a default key, most of the branches are skipped, and all compared
 * names come from names2, which is filled once in the static initializer.
 */
package pl.com.galmelix.xml.document;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.crypto.library.CanonicalizationMethods;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeHolder;

public abstract class XmlCrypto extends XmlNodeHolder
{

  protected String name = null;
  protected String value = null;

  public String getValue()
  {
    return value;
  }

  public void setValue(String value)
  {
    this.value = value;
  }

  /**
   * If a subclass constructor throws, the stack trace is printed and null is returned. A name that
   * no branch matches also gives null.
   */
  public static XmlCrypto create(String name)
  {
    String defaultKey = TransformBase.getDefaultKey();
    XmlCrypto cr = null;
    boolean match = name.equalsIgnoreCase(names2[3]);
    // with a default key set only the last check decides
    if (defaultKey == null)
    {
      if (match)
      {
        try
        {
          cr = new XPathSelector(names2[6]);
          cr.setValue(name);
        }
        catch (Exception ex)
        {
          ex.printStackTrace();
        }
        return cr;
      }
      if (name.equalsIgnoreCase(names2[8]))
      {
        try
        {
          cr = new XPathSelector(null);
          cr.setValue(name);
        }
        catch (Exception ex)
        {
          ex.printStackTrace();
        }
        return cr;
      }
      if (name.equalsIgnoreCase(names2[7]))
      {
        try
        {
          cr = new XsltTransform(null);
          cr.setValue(name);
        }
        catch (Exception ex)
        {
          ex.printStackTrace();
        }
        return cr;
      }
      if (name.equalsIgnoreCase(names2[9]))
      {
        try
        {
          cr = new XPathTransform(null);
          cr.setValue(name);
        }
        catch (Exception ex)
        {
          ex.printStackTrace();
        }
        return cr;
      }
      // This is checked only after the four named branches, so each of those names goes to its own
      // branch first.
      if (CanonicalizationMethods.isSupported(name))
      {
        cr = new CanonicalTransform();
        cr.setValue(name);
        return cr;
      }
      // Without a default key, match now tests names2[4]. With a default key, it still holds the
      // names2[3] test, so only that name gives a UrlCrypto.
      match = name.equalsIgnoreCase(names2[4]);
    }
    if (match)
    {
      cr = new UrlCrypto();
      cr.setValue(name);
    }
    return cr;
  }

  public abstract byte[] build(String propName, String encoding);

  public abstract byte[] build(String indent, String propName,
      String encoding);

  /**
   * The node must carry the names2[1] attribute, because a missing attribute makes getNamedItem
   * return null. The attribute's value is the mode passed to create and copied onto any
   * replacement.
   */
  public static XmlCrypto fromNode(Node node) throws XmlException
  {
    NamedNodeMap attr = node.getAttributes();
    String defaultKey = TransformBase.getDefaultKey();
    String mode = attr.getNamedItem(names2[1]).getNodeValue();
    XmlCrypto cr = create(mode);
    cr.setNode(node);
    NodeList cl = node.getChildNodes();
    // Children are scanned in document order, and the first child that matches decides the result.
    // If no child matches, the object from create is returned.
    for (int j = 0; j < cl.getLength(); j++)
    {
      String ln = cl.item(j).getLocalName();
      if (defaultKey == null)
      {
        // Child nodes that have no local name, such as text nodes, are skipped.
        if (ln == null)
          continue;
        ln = cl.item(j).getLocalName();
        // An element named by the XPathSelector prefix outside the names2[2] namespace is parsed
        // as an XPathSelector. The next test sends the same element name in the names2[7]
        // namespace to XsltTransform.
        if (ln.equals(XPathSelector.getPrefix())
            && !cl.item(j).getNamespaceURI()
                .equalsIgnoreCase(names2[2]))
        {
          cr = XPathSelector.fromNode3(cl.item(j));
          cr.setValue(mode);
          cr.setNode(node);
          return cr;
        }
        if (cl.item(j).getLocalName().equals(XPathSelector.getPrefix())
            && cl.item(j).getNamespaceURI()
                .equalsIgnoreCase(names2[7]))
        {
          cr = XsltTransform.fromNode2(cl.item(j));
          cr.setValue(mode);
          cr.setNode(node);
          return cr;
        }
        // Only an element with the XPathTransform label in the names2[5] namespace falls through
        // to fromNode4.
        if (!(cl.item(j).getLocalName().equals(XPathTransform.getLabel())
            && cl.item(j).getNamespaceURI()
                .equalsIgnoreCase(names2[5])))
          continue;
      }
      else if (!ln.equals(XPathSelector.getPrefix()))
        break;
      // With a default key, the scan reaches this point only when the first child is named by the
      // XPathSelector prefix. The replacement gets the mode and the outer node, not the child.
      cr = XPathTransform.fromNode4(cl.item(j));
      cr.setValue(mode);
      cr.setNode(node);
      return cr;
    }
    return cr;
  }

  public String getName()
  {
    return name;
  }

  public void setName(String name)
  {
    this.name = name;
  }

  private static final String[] names2;
  public static final String CONSTANT;
  /**
   * Uses the same segment and XOR scheme as UrlCrypto with its own masks, filling ten slots. The
   * second block starts with a segment length of 44 (',') and h 12, and CONSTANT exposes the first
   * decoded string.
   */
  static
  {
    String origin = "", text[] = new String[10];
    int length = 0, step = '\t', h = 113, i = -1;
    boolean last = false;
    while (true)
    {
      i++;
      char[] chars = origin.substring(i, i + step).toCharArray();
      int j = 0;
      do
      {
        int mask;
        switch (j % 7)
        {
        case 0:
          mask = 94;
          break;
        case 1:
          mask = 49;
          break;
        case 2:
          mask = 77;
          break;
        case 3:
          mask = 96;
          break;
        case 4:
          mask = 46;
          break;
        case 5:
          mask = 95;
          break;
        default:
          mask = 12;
          break;
        }
        chars[j] = (char) (chars[j] ^ (h ^ mask));
        j++;
      }
      while (j < chars.length);
      text[length++] = new String(chars).intern();
      i += step;
      if (i < origin.length())
      {
        step = origin.charAt(i);
        continue;
      }
      if (last)
        break;
      // the second block of strings uses another key
      last = true;
      origin = "";
      step = ',';
      h = 12;
      i = -1;
    }
    names2 = text;
    CONSTANT = names2[0];
  }
}
