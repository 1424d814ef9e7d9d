package pl.com.galmelix.xml.model3;

import java.net.URI;
import java.net.URISyntaxException;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.NodeHolder;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class UriElement extends NodeHolder {
  private URI uri = null;
  private ItemList content = null;

  public static final String tagName;

  public ItemList getContent() {
    return content;
  }
  public void setContent(ItemList value) {
    this.content = value;
  }

  public URI getUri() {
    return uri;
  }
  public void setUri(URI value) {
    this.uri = value;
  }

  public byte[] encode(String indentation, String element, String encoding) {
    XmlWriter out = new XmlWriter(element, encoding);


    out.writeIndented(indentation+strings[1]);
    if (uri != null)
      out.writeAttribute(strings[3], uri.toASCIIString());
    out.writeBlankLine(modified);


    if (content != null)
      out.writeRawBytes(content.serialize(indentation, element+"", encoding));


    out.writeOpenTag(indentation+strings[4]);
    return out.getOutput();
  }

  public static UriElement parse(Node node, int index) throws XmlException {
    try {
      UriElement result = new UriElement();
      result.setNode(node);
      result.setIndex(index);

      NamedNodeMap attrs = node.getAttributes();
      Node attr = attrs.getNamedItem(strings[2]);
      if (attr != null)
        result.setUri(new URI(attrs.getNamedItem(strings[2]).getNodeValue()));


      NodeList list = node.getChildNodes();
      for (int i = 0; i < list.getLength(); i++) {
        String name = list.item(i).getLocalName();
        if (name == null)
          continue;

        if (name.equals(strings[0]))
          result.setContent(ItemList.fromNode(list.item(i), index));

      }
      return result;
    } catch (URISyntaxException ex) {
      throw new XmlException(ex.getMessage(), ex);
    }
  }
  private final static String[] strings;

  // decodes the string table: two encoded blocks, each a run of pieces whose
  // length is stored as a char in front of the following piece
  static {
    String[] decoded = new String[5];
    int count = 0;
    String[] blocks = {"", ""};
    char[] firstLengths = {'\n', '\u0003'};
    int[] keys = {83, 12};
    int[] mask = {35, 79, 47, 16, 8, 19, 35};
    for (int block = 0; block < blocks.length; block++) {
      String encoded = blocks[block];
      int pos = -1;
      int len = firstLengths[block];
      while (true) {
        pos++;
        char[] chars = encoded.substring(pos, pos + len).toCharArray();
        int k = 0;
        do {
          chars[k] = (char) (chars[k] ^ (keys[block] ^ mask[k % 7]));
          k++;
        } while (k < chars.length);
        decoded[count++] = new String(chars).intern();
        pos += len;
        if (pos >= encoded.length())
          break;
        len = encoded.charAt(pos);
      }
    }
    strings = decoded;
    tagName = strings[4];
  }
}
