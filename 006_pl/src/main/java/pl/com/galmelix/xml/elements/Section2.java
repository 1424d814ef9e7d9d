package pl.com.galmelix.xml.elements;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

public class Section2 extends XmlNodeBase {
  private String name = null;

  private Block layout = null;

  private ElementContainer footer = null;

  public String getName() {
    return this.name;
  }
  
  public void setName(String name) {
    this.name = name;
  }
  
  public ElementContainer getFooter() {
    return this.footer;
  }
  
  public void setFooter(ElementContainer footer) {
    this.footer = footer;
  }

  public Block getLayout() {
    return this.layout;
  }

  public void setLayout(Block layout) {
    this.layout = layout;
  }

  public byte[] serialize(String padding, String padding2, String encoding) {
    Part.getFlags();
    XmlWriter content = new XmlWriter(padding2, encoding);
    content.writeIndented(padding + TAGS[0]);
    if (this.name != null)
      content.writeAttribute(TAGS[5], this.name);
    content.writeBlankLine(valid);
    content.writeRawBytes(this.layout.serialize(padding, padding2 + "", encoding));
    if (this.footer != null)
      content.writeRawBytes(this.footer.serialize(padding, padding2 + "", encoding));
    content.writeOpenTag(padding + TAGS[2]);
    return content.getOutput();
  }
  
  public static Section2 parse(Node parent, int padding) throws XmlException {
    Part.getFlags();
    Section2 target = new Section2();
    target.setNode(parent);
    target.setIndex(padding);
    NamedNodeMap attributes = parent.getAttributes();
    Node attributeNode = attributes.getNamedItem(TAGS[3]);
    if (attributeNode != null)
      target.setName(attributes.getNamedItem(TAGS[3]).getNodeValue());
    NodeList nodes = parent.getChildNodes();
    for (int i = 0; i < nodes.getLength(); i++) {
      String elementName = nodes.item(i).getLocalName();
      if (elementName == null)
        continue;
      elementName = nodes.item(i).getLocalName(); 
      if (elementName.equals(TAGS[1]))
        target.setLayout(Block.parse(nodes.item(i), padding)); 
      if (nodes.item(i).getLocalName().equals(TAGS[6]))
        target.setFooter(ElementContainer.parse(nodes.item(i), padding)); 
    } 
    if (nodes.getLength() == 0)
      throw new XmlException(TAGS[4]); 
    return target;
  }
  
  public static final String CLOSING_TAG;
  
  private static final String[] TAGS;
  
  static {
    // Tag names are stored XOR-encoded in two blocks of length-prefixed chunks
    int[] mask = {83, 115, 109, 80, 22, 38, 3};
    String[] destinations = new String[7];
    int n = 0;
    String source = "";
    int sourceLength = source.length();
    char chunkLength = '\u0010';
    int position = -1;
    int xorBase = 58;
    boolean lastBlock = false;
    while (true) {
      position++;
      char[] destination = source.substring(position, position + chunkLength).toCharArray();
      int j = 0;
      do {
        destination[j] = (char) (destination[j] ^ (xorBase ^ mask[j % 7]));
        j++;
      } while (j < destination.length);
      destinations[n++] = new String(destination).intern();
      position += chunkLength;
      if (position < sourceLength) {
        chunkLength = source.charAt(position);
        continue;
      }
      if (lastBlock)
        break;
      source = "";
      sourceLength = source.length();
      chunkLength = '\u0002';
      position = -1;
      xorBase = 81;
      lastBlock = true;
    }
    TAGS = destinations;
    CLOSING_TAG = TAGS[2];
  }
}
