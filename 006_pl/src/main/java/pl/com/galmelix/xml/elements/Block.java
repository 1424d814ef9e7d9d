package pl.com.galmelix.xml.elements;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

public class Block extends XmlNodeBase {
  private Header2 header = null;
  
  private Paragraph paragraph = null;

  private Image image = null;
  
  private ListBlock list = null;
 
  private ElementGroup table = null;
  
  private Frame2 link = null;
  
  public ListBlock getList() {
    return this.list;
  }
  
  public void setList(ListBlock list) {
    this.list = list;
  }
  
  public ElementGroup getTable() {
    return this.table;
  }
  
  public void setTable(ElementGroup table) {
    this.table = table;
  }
  
  public Frame2 getLink() {
    return this.link;
  }
  
  public void setLink(Frame2 link) {
    this.link = link;
  }
  
  public Paragraph getParagraph() {
    return this.paragraph;
  }
  
  public void setParagraph(Paragraph paragraph) {
    this.paragraph = paragraph;
  }
  
  public Header2 getHeader() {
    return this.header;
  }
  
  public void setHeader(Header2 header) {
    this.header = header;
  }
  
  public Image getImage() {
    return this.image;
  }
  
  public void setImage(Image image) {
    this.image = image;
  }
  
  public byte[] serialize(String padding, String padding2, String encoding) {
    Part.getFlags();
    XmlWriter content = new XmlWriter(padding2, encoding);
    content.writePrefixed(padding + NAMES[5], valid);
    content.writeRawBytes(this.header.serialize(padding, padding2 + "", encoding));
    if (this.paragraph != null)
      content.writeRawBytes(this.paragraph.serialize(padding, padding2 + "", encoding));
    if (this.image != null)
      content.writeRawBytes(this.image.serialize(padding, padding2 + "", encoding));
    if (this.list != null)
      content.writeRawBytes(this.list.serialize(padding, padding2 + "", encoding));
    if (this.table != null)
      content.writeRawBytes(this.table.serialize(padding, padding2 + "", encoding));
    if (this.link != null)
      content.writeRawBytes(this.link.toBytes(padding, padding2 + "", encoding));
    content.writeOpenTag(padding + NAMES[7]);
    return content.getOutput();
  }
  
  public static Block parse(Node parent, int padding) throws XmlException {
    Block target = new Block();
    target.setNode(parent);
    target.setIndex(padding);
    Part.getFlags();
    NodeList nodes = parent.getChildNodes();
    for (int i = 0; i < nodes.getLength(); i++) {
      String elementName = nodes.item(i).getLocalName();
      if (elementName == null)
        continue;
      elementName = nodes.item(i).getLocalName(); 
      if (elementName.equals(NAMES[6]))
        target.setHeader(Header2.parse(nodes.item(i), padding));
      else if (nodes.item(i).getLocalName().equals(NAMES[3]))
        target.setParagraph(Paragraph.parse(nodes.item(i), padding));
      else if (nodes.item(i).getLocalName().equals(NAMES[1]))
        target.setImage(Image.parse(nodes.item(i), padding));
      else if (nodes.item(i).getLocalName().equals(NAMES[4]))
        target.setList(ListBlock.parse(nodes.item(i), padding));
      else if (nodes.item(i).getLocalName().equals(NAMES[2]))
        target.setTable(ElementGroup.parse(nodes.item(i), padding));
      else if (nodes.item(i).getLocalName().equals(NAMES[0]))
        target.setLink(Frame2.parse(nodes.item(i), padding)); 
    } 
    return target;
  }
  
  public static final String CLOSING_TAG;
  
  private static final String[] NAMES;
  
  static {
    // Tag names are stored XOR-encoded in two blocks of length-prefixed chunks
    int[] mask = {8, 108, 127, 82, 63, 116, 94};
    String[] destinations = new String[8];
    int n = 0;
    String source = "";
    int sourceLength = source.length();
    char chunkLength = '\n';
    int position = -1;
    int xorBase = 8;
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
      chunkLength = '\u000b';
      position = -1;
      xorBase = 38;
      lastBlock = true;
    }
    NAMES = destinations;
    CLOSING_TAG = NAMES[7];
  }
}
