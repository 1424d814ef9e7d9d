/*
 * Registers a signature transform whose URI is messages[0]. It picks an element from the
 * transform's DOM children, reads its text, and adds to the incoming input a node filter built
 * from that element, its content node, the text and a new XPath API. It then puts the input in
 * node-set mode and returns it. The static strings array, shared with SignatureNodeTransform
 * through getStrings and setStrings, decides which checks run. While it is null, a missing element
 * is an error and the marker test looks for two substrings.
 */
package pl.obrano.transform;

import java.io.OutputStream;

import org.w3c.dom.DOMException;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import org.apache.xml.security.utils.XPathAPI;
import org.apache.xml.security.utils.XPathFactory;
import org.apache.xml.security.utils.XMLUtils;
import org.apache.xml.security.signature.XMLSignatureInput;
import org.apache.xml.security.transforms.Transform;
import org.apache.xml.security.transforms.TransformSpi;
import org.apache.xml.security.transforms.TransformationException;

import pl.b.a.a.a.d.a.ElementWrapper;

public class ElementTransform
  extends TransformSpi
{
  public static final String name;
  // Shared state read by the transforms; set to null when this class is initialised.
  private static String[] strings;
  private static final String[] messages;
  
  // Decodes the string table in two passes with different keys.
  static
  {
    // Each chunk's length is the char after the previous chunk, and char i of a chunk is XORed
    // with key ^ mask[i % 7]; the second pass appends to the same nine slots.
    String[] decoded = new String[9];
    int count = 0;
    String encoded = "";
    int length = "".length();
    char chunkLength = ',';
    setStrings((String[])null);
    int key = 118;
    boolean lastPart = false;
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
          mask = 114;
          break;
        case 1: 
          mask = 105;
          break;
        case 2: 
          mask = 87;
          break;
        case 3: 
          mask = 110;
          break;
        case 4: 
          mask = 111;
          break;
        case 5: 
          mask = 118;
          break;
        default: 
          mask = 93;
          break;
        }
        chars[index] = (char)(chars[index] ^ (key ^ mask));
        index++;
      } while (index < chars.length);
      decoded[count++] = new String(chars).intern();
      if ((pos += chunkLength) < length)
      {
        chunkLength = encoded.charAt(pos);
        continue;
      }
      if (lastPart) {
        break;
      }
      encoded = "";
      length = "".length();
      chunkLength = '\u0010';
      pos = -1;
      key = 79;
      lastPart = true;
    }
    messages = decoded;
    name = messages[0];
  }
  
  @Override
  protected XMLSignatureInput enginePerformTransform(XMLSignatureInput writer, OutputStream output, Transform context)
    throws TransformationException
  {
    String[] set = getStrings();
    try
    {
      // Starts at the transform element's first child and takes the first ds-namespace element
      // named messages[2].
      Element element = XMLUtils.selectDsNode(context.getElement().getFirstChild(), messages[2], 0);
      Node child = element;
      // With no shared strings the selected element must exist and its first child becomes the
      // content node; otherwise the element itself is used.
      if (set == null)
      {
        if (element == null) {
          throw new TransformationException(messages[7], new Object[] { messages[3], messages[4] });
        }
        child = element.getFirstChild();
      }
      String content = XMLUtils.getStrFromNode(child);
      writer.setNeedsToBeExpanded(containsMarker(content));
      // DOMException code 3 is HIERARCHY_REQUEST_ERR; the catch below rewraps it with messages[1].
      if (child == null) {
        throw new DOMException((short)3, messages[8]);
      }
      XPathAPI config = XPathFactory.newInstance().newXPathAPI();
      ElementWrapper fragment = new ElementWrapper(element, child, content, config);
      writer.addNodeFilter(fragment);
      writer.setNodeSet(true);
      
      return writer;
    }
    catch (DOMException e)
    {
      throw new TransformationException(messages[1], e);
    }
  }
  
  private boolean containsMarker(String text)
  {
    String[] set = getStrings();
    // With shared strings set, only the low bit of the first index counts: a missing marker (-1)
    // gives true, a marker at index 4 gives false. Without them, the result is true when either
    // marker string occurs.
    int index = text.indexOf(messages[5]);
    if (set != null) {
      return (index & 0x1) != 0;
    }
    if (index != -1) {
      return true;
    }
    index = text.indexOf(messages[6]);
    if (set != null) {
      return (index & 0x1) != 0;
    }
    return index != -1;
  }
  
  public static void setStrings(String[] set)
  {
    strings = set;
  }
  
  public static String[] getStrings()
  {
    return strings;
  }

  @Override
  protected String engineGetURI() {
    return name;
  }
}
