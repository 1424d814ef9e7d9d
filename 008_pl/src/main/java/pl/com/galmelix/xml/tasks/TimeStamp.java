/*
 * Encodes a time-stamp element to XML bytes and decodes one from a DOM node, using a table of tag
 * names that the static initializer fills once. encodeXML writes the opening tag, an optional URI
 * attribute, then the GMT time and certificate children as raw bytes, and closes the element.
 * decode reads the attribute and the matching child elements into a new instance.
 */
package pl.com.galmelix.xml.tasks;

import java.net.URISyntaxException;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class TimeStamp
extends AbstractTimeStamp
{

  /* encoding */
  public byte[] encodeXML(String prefix, String namespace1)
  {
    XmlWriter xml=new XmlWriter(prefix, namespace1);
    /* main node */
    xml.writePrefixed(tagNames[5]);
    /* attributes */
    if (null != uri)
      xml.writeAttribute(tagNames[6], uri.toASCIIString());

    xml.writeEmptyLine(dirty);
      /* structures */
      xml.writeRawBytes(gmtTime.encodeXML(prefix+"", namespace1));
      // Both children are written without a check, so both must be set before encoding.
      xml.writeRawBytes(timeStampingCertificate.encodeXML(prefix+"", namespace1));
    xml.writeElement(tagNames[0]);

    return xml.toByteArray();
  }

  public static TimeStamp decode(Node root) throws XmlException
  {
    TimeStamp node = new TimeStamp();

    node.setNode(root);
    // attributes
    NamedNodeMap map = root.getAttributes();
    Node valueAttr = map.getNamedItem(tagNames[1]);
    try {
      if (null != valueAttr) node.setURI(new java.net.URI(map.getNamedItem(tagNames[6]).getNodeValue()));
    } catch (URISyntaxException e) {
      throw new XmlException(e.getMessage(), e);
    }

    NodeList chn = root.getChildNodes();
    // Every child is visited, so a repeated child name replaces the earlier value; nodes with no
    // local name, such as text, are skipped.
    for (int i=0; i<chn.getLength(); i++) {
      String name = chn.item(i).getLocalName();
      if ((name!=null) && (name.equals(tagNames[2]))) {
        GMTTime t = GMTTime.decode(chn.item(i));
        node.setGMTTime(t);
      } else if ((name!=null) && (name.equals(tagNames[3]))) {
        TimeStampingCertificate t = TimeStampingCertificate.decode(chn.item(i));
        node.setTimeStampingCertificate(t);
      }
    }
    // Only a node with no children at all fails; children that match no tag still pass.
    if (chn.getLength()==0) throw new XmlException(tagNames[4]);
    return node;
  }

  private static final String[] tagNames;
  public static final String TAG_NAME;

  static {
    String[] names = new String[7];
    // The second call starts at the count the first returned, appending its names after the first
    // group's.
    int count = unpackNames("", '\t', 15, names, 0);
    unpackNames("", '\t', 17, names, count);
    tagNames = names;
    TAG_NAME = tagNames[0];
  }

  /**
   * Restores the tag names stored as length-prefixed runs of masked characters.
   */
  private static int unpackNames(String data, int length, int key, String[] names, int count) {
    int pos = 0;
    // Each pass unmasks one run of length chars, then reads the next run's length from the char
    // right after it; the running count is returned once the data ends.
    while (true) {
      char[] chars = data.substring(pos, pos + length).toCharArray();
      for (int k = 0; k < chars.length; k++) {
        // Char k is XORed with key ^ mask(k), and mask repeats every seven positions, so k=8 uses
        // the same mask as k=1.
        chars[k] = (char) (chars[k] ^ (key ^ mask(k)));
      }
      names[count++] = new String(chars).intern();
      pos += length;
      if (pos >= data.length()) {
        return count;
      }
      length = data.charAt(pos);
      pos++;
    }
  }

  private static int mask(int index) {
    switch (index % 7) {
      case 0: return 7;
      case 1: return 42;
      case 2: return 8;
      case 3: return 112;
      case 4: return 12;
      case 5: return 16;
      default: return 51;
    }
  }

} /* class TimeStamp */
