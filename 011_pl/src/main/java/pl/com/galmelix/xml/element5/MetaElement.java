package pl.com.galmelix.xml.element5;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

public class MetaElement extends XmlNodeBase {
  public static final String END_TAG;
  
  private String value = null;
  
  private RowList child = null;
  
  private static final String[] NAMES;
  
  public RowList getChild() {
    return this.child;
  }
  
  public void setChild(RowList child) {
    this.child = child;
  }
  
  public String getValue() {
    return this.value;
  }
  
  public void setValue(String value) {
    this.value = value;
  }
  
  public byte[] serialize(String intentYX, String intentR, String format) {
    XmlWriter out = new XmlWriter(intentR, format);
    String prefix = BaseElement.getPrefix();
    out.writeIndented(intentYX + NAMES[1]);
    if (prefix == null) {
      if (this.value != null) {
        out.writeAttribute(NAMES[2], this.value);
      }
      out.writeBlankLine(valid);
      out.writeRawBytes(this.child.write(intentYX, intentR + "", format));
      out.writeOpenTag(intentYX + END_TAG);
    }
    return out.getOutput();
  }
  
  public static MetaElement parse(Node node, int index) throws XmlException {
    MetaElement ret = new MetaElement();
    ret.setNode(node);
    String prefix=BaseElement.getPrefix();
    ret.setIndex(index);

    NamedNodeMap attr = node.getAttributes();
    Node nval = attr.getNamedItem(NAMES[0]);
    Node parent;
    if(prefix!=null){
      parent=nval;
    } else {
      if(nval!=null)
        ret.setValue(attr.getNamedItem(NAMES[2]).getNodeValue());
      parent=node;
    }
    NodeList list = parent.getChildNodes();
    
    for(int i=0;i<list.getLength();i++) {
      String localName=list.item(i).getLocalName();
      if(localName==null&&prefix==null) {
        continue;
      }
      if(localName.equals(NAMES[4])) {
        RowList c = RowList.parse(list.item(i), index);
        ret.setChild(c);
        if(prefix==null){
          return ret;
        }
      }
      if(prefix!=null){
        return ret;
      }
    }
    return ret;
  }
  
  // decodes the packed string table
  static {
    String[] names = new String[5];
    int count = 0;
    String packed = "";
    int packedLength = "".length();
    char partLength = '\u0002';
    int offset = -1;
    int key = 105;
    boolean secondBlock = false;
    while (true) {
      offset++;
      char[] chars = packed.substring(offset, offset + partLength).toCharArray();
      int index = 0;
      do {
        int mask;
        switch (index % 7) {
          case 0:
            mask = 113;
            break;
          case 1:
            mask = 18;
            break;
          case 2:
            mask = 113;
            break;
          case 3:
            mask = 70;
            break;
          case 4:
            mask = 44;
            break;
          case 5:
            mask = 39;
            break;
          default:
            mask = 121;
            break;
        }
        chars[index] = (char) (chars[index] ^ (key ^ mask));
        index++;
      } while (index < chars.length);
      names[count++] = new String(chars).intern();
      offset += partLength;
      if (offset < packedLength) {
        partLength = packed.charAt(offset);
        continue;
      }
      if (secondBlock) {
        break;
      }
      packed = "";
      packedLength = "".length();
      partLength = '\u0018';
      offset = -1;
      key = 126;
      secondBlock = true;
    }
    NAMES = names;
    END_TAG = NAMES[3];
  }
}
