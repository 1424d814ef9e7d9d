/*
 * Reads a DOM node into a document holding ordered lists of Element2 and Section children, and
 * writes it back as bytes. parse matches children by local name, hands each match to that child
 * type's own parse, and appends the result to the live lists. It then rejects nodes that yield
 * neither kind. serialize writes a leading text and prefixed start, then the elements' bytes, then
 * the sections', and finally the closing name from the decoded string table.
 */
package pl.com.galmelix.xml.elements;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.xml.XmlElement;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

/**
 * <p>
 * A document.
 */
public class Document2 extends XmlElement {
  /**
   * <p>
   * Name of the element, written when the element is closed.
   */
  public static final String DEFAULT_NAME;
  /**
   * Raw list filled by parse through getElements(); the getter returns this same list, so callers
   * can add or remove children directly.
   */
  private ArrayList elements=new ArrayList();
  private ArrayList sections=new ArrayList();
  /**
   * @return Element
   */
  public ArrayList getElements() {
    return elements;
  }
  /**
   * @return Section
   */
  public ArrayList getSections() {
    return sections;
  }
  /**
   * @see Document2#getElements()
   * @return Element
   */
  public Element2[] getElementArray() {
    // Presizing lets toArray fill and return this array, so the cast holds; a list entry that is
    // not an Element2 would raise ArrayStoreException.
    Element2[] ret=new Element2[elements.size()];
    return (Element2[])elements.toArray(ret);
  }
  /**
   * @see Document2#getSections()
   * @return Section
   */
  public Section[] getSectionArray() {
    Section[] ret=new Section[sections.size()];
    return (Section[])sections.toArray(ret);
  }
  /**
   * @return serialization of the instance
   * @see pl.com.galmelix.xml.XmlElement#serialize(java.lang.String, java.lang.String)
   */
  public byte[] serialize(String prefix, String encoding) {
  XmlWriter writer=new XmlWriter(prefix,encoding);
  int[] alpha=AbstractMessage.getKeyTable();

    // The encoding name is substituted into the leading text before writing, so that text carries
    // the same encoding the writer was built with.
    writer.writeText(StringUtil.replace(Document2.strings[2],Document2.strings[3],encoding),true);
    writer.writePrefixed(Document2.strings[7],dirty);
  Element2[] elements=getElementArray();
  for (int i=0;i<elements.length;i++) { 

    writer.writeRawBytes(elements[i].serialize(prefix+"",encoding));
    if (alpha!=null) break;
  }
  Section[] sections=getSectionArray();
  for (int i=0;i<sections.length;i++) { 

    writer.writeRawBytes(sections[i].serialize(prefix+"",encoding));
    if (alpha!=null) return writer.getOutput();
  }

    // Closes with the same string that is exposed as DEFAULT_NAME.
    writer.writeOpenTag(Document2.strings[6]);
  return writer.getOutput();
  }
  public static Document2 parse(Node node) throws XmlException {
  Document2 document=new Document2();

    document.setNode(node);
  int[] alpha=AbstractMessage.getKeyTable();

  NodeList childNodes=node.getChildNodes();
  for (int i=0;i<childNodes.getLength();i++) { 
    if (alpha!=null) break;

  // Text, comment and other non-element children report a null local name and are skipped.
  String localName=childNodes.item(i).getLocalName();
  if (localName!=null) {

  if (localName.equals(Document2.strings[0])) {

  Element2 element=Element2.parse(childNodes.item(i));
  document.getElements().add(element);
  } else

  if (localName.equals(Document2.strings[5])) {

  Section section=Section.parse(childNodes.item(i));
  document.getSections().add(section);
  }
  }
  }

  if (alpha!=null) {
  return document;
  }
  // A node with no child nodes at all fails here; children that match neither name fall through to
  // the other exception at the end.
  if (childNodes.getLength()==0) { 
  throw new XmlException(Document2.strings[1]);

  }
  // One parsed section or one parsed element is enough. For example, a node with three text
  // children and no matching elements passes the check above but reaches the final throw.
  if (document.getSectionArray().length!=0) { 

  return document;
  }
  if (document.getElementArray().length!=0) { 

  return document;
  }
  throw new XmlException(Document2.strings[4]);

  }
  private static final String[] strings;
  // decodes the string table: the first block with key 22, the second with key 52
  static {
  String[] decoded=new String[8];
  int strings_index=0;
  String s="";
  int s_length=s.length();
  int s_increment=15;
  int s_index=-1;
  int couche=22;
  while (true) {
    s_index++;
    char[] cs=s.substring(s_index,s_index+s_increment).toCharArray();
    int pos=0;
    do {
      cs[pos]=(char)(cs[pos]^(couche^
       (pos%7==0?125:(pos%7==1?100:(pos%7==2?39:(pos%7==3?40:(pos%7==4?40:(pos%7==5?95:77)))))
       )));
      pos++;
    } while (pos<cs.length);
    decoded[strings_index++]=new String(cs).intern();
    if ((s_index+=s_increment)<s_length) { 
    // The char after each segment gives the next segment's length.
    s_increment=s.charAt(s_index);
    continue;
    }
    if (couche==52) break;
    s="";
    s_length="".length();
    s_increment=12;
    s_index=-1;
    couche=52;
  }
  strings=decoded;
  DEFAULT_NAME=strings[6];
  }
}
