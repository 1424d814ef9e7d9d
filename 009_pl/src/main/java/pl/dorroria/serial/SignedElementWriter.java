/*
 * Defines a transform that picks a ds-namespace child of the Transform element and reads its text.
 * It then installs a node filter built from that element, its first child, the text and a fresh
 * XPath API. The text decides, through isMarked, whether the input must be expanded. A static
 * encoding value is set to empty at class load and read by ParentElementWriter as well; it
 * switches how both the lookup and the marker check behave. Strings, including the URI at entry 2,
 * come from a table decoded once in the static initializer.
 */
package pl.dorroria.serial;

import java.io.OutputStream;

import org.w3c.dom.DOMException;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import org.apache.xml.security.transforms.TransformSpi;
import org.apache.xml.security.transforms.TransformationException;
import org.apache.xml.security.transforms.Transform;
import org.apache.xml.security.signature.XMLSignatureInput;
import org.apache.xml.security.utils.XMLUtils;
import org.apache.xml.security.utils.XPathAPI;
import org.apache.xml.security.utils.XPathFactory;

public class SignedElementWriter extends TransformSpi
{
  /**
   * This is a single static value shared by every instance of this class and by
   * ParentElementWriter. Each call to setEncoding changes how both transforms behave.
   */
  private static String encoding;

  private static final String[] names;
  public static final String tagName;

  // Decodes the packed string table; the second block uses its own key.
  static
  {
    String[] decoded = new String[9];
    int count = 0;
    // Set before decoding starts, so the guard is non-null from class load on unless setEncoding
    // changes it.
    setEncoding ("");
    String packed = "";
    int packedLength = packed.length();
    char chunkLength = 6;
    int pos = -1;
    int key = 122;
    boolean lastBlock = false;
    while (true)
    {
      pos++;
      char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
      int index = 0;
      do
      {
        chars[index] = (char) (chars[index] ^ (key ^ (
                index % 7 == 0 ? 125 :
                index % 7 == 1 ? 72 :
                index % 7 == 2 ? 97 :
                index % 7 == 3 ? 21 :
                index % 7 == 4 ? 30 :
                index % 7 == 5 ? 15 :
                117
          )));
        index++;
      } while (index < chars.length);
      decoded[count++] = new String(chars).intern();
      pos = pos + chunkLength;
      if (pos < packedLength)
      {
        chunkLength = packed.charAt(pos);
        continue;
      }
      if (lastBlock)
        break;
      packed = "";
      packedLength = packed.length();
      chunkLength = 16;
      pos = -1;
      key = 61;
      lastBlock = true;
    }
    names = decoded;
    tagName = names[2];
  }

  @Override
  protected XMLSignatureInput enginePerformTransform(XMLSignatureInput data, OutputStream out, Transform descr) throws TransformationException
  {
    String guard = getEncoding ();

    try
    {
      // Finds the first (index 0) ds-namespace element named names[6], scanning from the Transform
      // element's first child through its following siblings.
      Element element = XMLUtils.selectDsNode (descr.getElement().getFirstChild(), names[6], 0);
      Node child = element;
      if (guard != null)
      {
        // With the guard set, a missing element becomes a TransformationException carrying two
        // arguments, and the filter later uses the element's first child instead of the element
        // itself.
        if (element == null)
          throw new TransformationException (names[7], new Object[] { names[8], names[1] });
        child = element.getFirstChild();
      }
      String text = XMLUtils.getStrFromNode (child);

      // The expansion flag is set on the input before the null check below runs.
      data.setNeedsToBeExpanded (isMarked (text));

      // This DOMException is caught below and rethrown as a TransformationException keyed by
      // names[4].
      if (child == null)
        throw new DOMException(DOMException.HIERARCHY_REQUEST_ERR, names[5]);

      XPathAPI settings = XPathFactory.newInstance ().newXPathAPI ();

      // Write node
      data.addNodeFilter (new pl.b.a.a.a.d.a.ElementWrapper (
              element,
              child,
              text,
              settings));

      // Flags the returned input as a node set.
      data.setNodeSet (true);
      return data;
    } catch (DOMException e) {
      throw new TransformationException(names[4], e);
    }
  }

  /**
   * Reports whether the text carries a marker. With a null guard, the result is the low bit of
   * names[3]'s index: absence gives -1, which is odd, so true; index 4 gives false and index 5
   * gives true. With the guard set, it is true whenever names[3] or names[0] occurs anywhere in
   * the text.
   */
  private boolean isMarked (String str)
  {
    String guard = getEncoding ();
    int idx = str.indexOf(names[3]);
    if (guard == null)
    {
      return (idx & 1) != 0;
    }
    if (idx != -1)
    {
      return true;
    }
    return str.indexOf(names[0]) != -1;
  }

  /**
   * Replaces the shared value for both transforms. Null switches SignedElementWriter to its parity
   * check and its element-based filter, and makes ParentElementWriter's search always fail.
   */
  public static void setEncoding(String value)
  {
    encoding = value;
  }

  public static String getEncoding()
  {
    return encoding;
  }

  @Override
  protected String engineGetURI()
  {
    return tagName;
  }
}
