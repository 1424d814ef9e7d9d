/*
 * Maps one XML element to a LinkElement carrying an optional URI attribute and an optional Step
 * child. The static block fills the five-entry lookupNames table at class load, and both methods
 * index into it. parse reads the attribute named by entry 2 and the child named by entry 0.
 * serialize writes an attribute under entry 3 and frames the output with entries 1 and 4. A
 * malformed URI string reaches the caller of parse as an XmlException wrapping the
 * URISyntaxException.
 */
package pl.com.galmelix.xml.element2;

import java.net.URI;
import java.net.URISyntaxException;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeHolder;
import pl.com.galmelix.xml.XmlWriter;

public class LinkElement extends XmlNodeHolder {

  public static final String elementName;

  /**
   * Entry 0 is the child's local name, 1 and 4 are tag suffixes, 2 is the attribute parse reads,
   * and 3 is the attribute serialize writes.
   */
  private static final String[] lookupNames;

  // Odkodowanie tablicy napisow w dwoch przebiegach (kazdy z wlasnym kluczem).
  static {
    String[] names = new String[5];
    int n = 0;
    String name = "";
    int size = name.length();
    // The first pass starts with a chunk length of 10 and key 58; the second pass resets these to
    // 3 and 48.
    char seed = 10;
    int i = -1;
    int key = 58;
    boolean secondPart = false;
    while (true) {
      String buffer = name.substring(++i, i + seed);
      char[] chars = buffer.toCharArray();
      int pos = 0;
      do {
        char ch = chars[pos];
        // The XOR constant depends on position modulo 7; for example pos 7 gives 0, so key ^ 41
        // applies, the same constant as position 4.
        switch (pos % 7) {
        case 0:
          ch = (char)(ch ^ (key ^ 41));
          break;

        case 1:
          ch = (char)(ch ^ (key ^ 124));
          break;

        case 2:
          ch = (char)(ch ^ (key ^ 2));
          break;

        case 3:
          ch = (char)(ch ^ (key ^ 23));
          break;

        case 4:
          ch = (char)(ch ^ (key ^ 41));
          break;

        case 5:
          ch = (char)(ch ^ (key ^ 13));
          break;

        default:
          ch = (char)(ch ^ (key ^ 48));
          break;

        }
        chars[pos] = ch;
      } while (++pos < chars.length);
      names[n++] = new String(chars).intern();
      i += seed;
      if (i < size) {
        seed = name.charAt(i);
        continue;
      }
      if (secondPart)
        break;
      name = "";
      size = name.length();
      seed = 3;
      i = -1;
      key = 48;
      secondPart = true;
    }
    lookupNames = names;
    // elementName is entry 4, the same suffix serialize uses for its final tag write.
    elementName = lookupNames[4];
  }

  private Step child;

  /** Geter (lub selektor) ktorego opis.
   * @return wartosc pola child.
   */
  public Step getChild() {
    return child;
  }

  /** Seter (lub selektor) ktorego opis.
   * @param u - nowa wartosc pola child.
   */
  public void setChild(Step u) {
    child = u;
  }

  private java.net.URI uri;

  /** Geter (lub selektor) ktorego opis.
   * @return wartosc pola uri.
   */
  public URI getUri() {
    return uri;
  }

  /** Seter (lub selektor) ktorego opis.
   * @param u - nowa wartosc pola uri.
   */
  public void setUri(URI u) {
    uri = u;
  }

  public LinkElement() {
    super();
    child = null;
    uri = null;
  }

  /** Serializacja struktury xml'owej jako tablicy bajtow. */
  public byte[] serialize(String tag, String nameSpace, String nameSpacePrefix) {
    int[] seed1 = Guard.flags();
    XmlWriter writer = new XmlWriter(nameSpace, nameSpacePrefix);
    writer.writeIndented(tag + lookupNames[1]);
    {
      // The attribute is written only when a URI is set; toASCIIString percent-encodes non-ASCII
      // characters, so the attribute value is plain ASCII.
      if (uri != null) 
        writer.writeAttribute(lookupNames[3], uri.toASCIIString());
      writer.writeBlankLine(active);
    }
    // The child is optional, and unlike the parent's other arguments its serialize also receives
    // the tag.
    if (child != null) 
      writer.writeRawBytes(child.serialize(tag, nameSpace + "", nameSpacePrefix));
    writer.writeOpenTag(tag + lookupNames[4]);
    return writer.getOutput();
  }

  /** Parsowanie elementu xml'owego jako struktury. Konstruuje strukture w oparciu o wezel DOM'a. */
  public static LinkElement parse(Node element, int index) throws XmlException {
    int[] seed1 = Guard.flags();
    try {
      LinkElement instance = new LinkElement();
      instance.setNode(element);
      instance.setIndex(index);
      NamedNodeMap attributes = element.getAttributes();
      {
        Node attribute;
        attribute = attributes.getNamedItem(lookupNames[2]);
        // When the attribute exists, it is looked up a second time and its value goes to the URI
        // constructor, which throws URISyntaxException on malformed text.
        if (attribute != null)
          instance.setUri(new java.net.URI(attributes.getNamedItem(lookupNames[2]).getNodeValue()));
      }
      NodeList children = element.getChildNodes(); int size = children.getLength();
      for (int i = 0; i < size; i++) {
        Node child = children.item(i);
        String tag = child.getLocalName();
        // Step.parse receives the parent's own index; if several children match, the last one
        // overwrites the earlier ones.
        if (tag != null && tag.equals(lookupNames[0])) 
          instance.setChild(Step.parse(child, index));

      }
      return instance;
    } catch (URISyntaxException e) {
      throw new XmlException(e.getMessage(), e);
    }
  }

}
