package pl.com.galmelix.xml.elements;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlElement;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

/**
 * <p>
 * Content of a section.
 */
public class Section extends XmlElement {
  /**
   * <p>
   * Name of the element, written when the element is closed.
   */
  public static final String DEFAULT_NAME;
  private XmlSignature header=null;
  private ArrayList items=new ArrayList();
  private UrlSet footer=null;
  private UriMap notes=null;
  /**
   * <p>
   * Header of the section
   * @return XmlSignature
   */
  public XmlSignature getHeader() {
    return header;
  }
  /**
   * <p>
   * Header of the section
   * @param header to set
   */
  public void setHeader(XmlSignature header) {
    this.header=header;
  }
  /**
   * @return ResponseParser
   */
  public ArrayList getItems() {
    return items;
  }
  /**
   * @see Section#getItems()
   * @return ResponseParser
   */
  public ResponseParser[] getItemArray() {
    ResponseParser[] ret=new ResponseParser[items.size()];
    return (ResponseParser[])items.toArray(ret);
  }
  /**
   * <p>
   * Footer of the section.
   * @return UrlSet
   */
  public UrlSet getFooter() {
    return footer;
  }
  /**
   * <p>
   * Footer of the section.
   * @param footer to set
   */
  public void setFooter(UrlSet footer) {
    this.footer=footer;
  }
  /**
   * <p>
   * List of notes or remarks.
   * @return UriMap
   */
  public UriMap getNotes() {
    return notes;
  }
  /**
   * <p>
   * List of notes or remarks.
   * @param notes to set
   */
  public void setNotes(UriMap notes) {
    this.notes=notes;
  }
  /**
   * @return serialization of the instance
   * @see pl.com.galmelix.xml.XmlElement#serialize(java.lang.String, java.lang.String)
   */
  public byte[] serialize(String prefix, String encoding) {
  XmlWriter writer=new XmlWriter(prefix,encoding);
  int[] alpha=AbstractMessage.getKeyTable();

    writer.writePrefixed(Section.strings[1],dirty);

    writer.writeRawBytes(header.serialize(prefix+"",encoding));
  ResponseParser[] items=getItemArray();
  for (int i=0;i<items.length;i++) { 

    writer.writeRawBytes(items[i].serialize(prefix+"",encoding));
    if (alpha!=null) break;
  }
    if (alpha==null && notes!=null) { 

    writer.writeRawBytes(notes.serialize(prefix+"",encoding));
  }
    if (footer!=null) { 

    writer.writeRawBytes(footer.serialize(prefix+"",encoding));
  }

    writer.writeOpenTag(Section.strings[4]);
  return writer.getOutput();
  }
  public static Section parse(Node node) throws XmlException {
  Section section=new Section();
  int[] alpha=AbstractMessage.getKeyTable();

    section.setNode(node);

  NodeList childNodes=node.getChildNodes();
  for (int i=0;i<childNodes.getLength();i++) { 
    if (alpha!=null) break;

  String localName=childNodes.item(i).getLocalName();
  if (localName!=null) {

  if (localName.equals(Section.strings[6])) {

  XmlSignature header=XmlSignature.parse(childNodes.item(i));
  section.setHeader(header);
  } else

  if (localName.equals(Section.strings[5])) {

  ResponseParser item=ResponseParser.parseNode(childNodes.item(i));
  section.getItems().add(item);
  } else

  if (localName.equals(Section.strings[0])) {

  UriMap notes=UriMap.parse(childNodes.item(i));
  section.setNotes(notes);
  } else

  if (localName.equals(Section.strings[2])) {

  section.setFooter(UrlSet.parse(childNodes.item(i)));
  }
  }
  }

  if (childNodes.getLength()==0) { 
  throw new XmlException(Section.strings[3]);

  }
  return section;
  }
  private static final String[] strings;
  // decodes the string table: the first block with key 99, the second with key 2
  static {
  String[] decoded=new String[7];
  int strings_index=0;
  String s="";
  int s_length=s.length();
  int s_increment=13;
  int s_index=-1;
  int couche=99;
  while (true) {
    s_index++;
    char[] cs=s.substring(s_index,s_index+s_increment).toCharArray();
    int pos=0;
    do {
      cs[pos]=(char)(cs[pos]^(couche^
       (pos%7==0?80:(pos%7==1?1:(pos%7==2?18:(pos%7==3?99:(pos%7==4?58:(pos%7==5?72:8)))))
       )));
      pos++;
    } while (pos<cs.length);
    decoded[strings_index++]=new String(cs).intern();
    if ((s_index+=s_increment)<s_length) { 
    s_increment=s.charAt(s_index);
    continue;
    }
    if (couche==2) break;
    s="";
    s_length="".length();
    s_increment=18;
    s_index=-1;
    couche=2;
  }
  strings=decoded;
  DEFAULT_NAME=strings[4];
  }
}
