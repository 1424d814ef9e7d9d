/*
 * Maps one XML element to a SectionElement holding a Title and a Footer. The fields are protected,
 * so subclasses can set them directly. Class loading runs the static block that fills the
 * four-entry lookupNames table. parse matches children against entries 2 and 3 and passes its own
 * index down to Title.parse and Footer.parse. serialize writes entry 0 as a line, then the two
 * children's bytes, then entry 1 as a statement.
 */
package pl.com.galmelix.xml.element2;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeHolder;
import pl.com.galmelix.xml.XmlWriter;

public class SectionElement extends XmlNodeHolder {

  public static final String elementName;

  private static final String[] lookupNames;

  // Odkodowanie tablicy napisow w dwoch przebiegach (kazdy z wlasnym kluczem).
  static {
    String[] names = new String[4];
    int n = 0;
    String name = "";
    int size = name.length();
    // The first pass starts with a chunk length of 9 and key 82; the second pass uses 12 and 121.
    char seed = 9;
    int i = -1;
    int key = 82;
    boolean secondPart = false;
    while (true) {
      String buffer = name.substring(++i, i + seed);
      char[] chars = buffer.toCharArray();
      int pos = 0;
      do {
        char ch = chars[pos];
        // For example, position 12 gives 12 % 7 = 5, so the character is XORed with key ^ 112.
        switch (pos % 7) {
        case 0:
          ch = (char)(ch ^ (key ^ 8));
          break;

        case 1:
          ch = (char)(ch ^ (key ^ 83));
          break;

        case 2:
          ch = (char)(ch ^ (key ^ 66));
          break;

        case 3:
          ch = (char)(ch ^ (key ^ 52));
          break;

        case 4:
          ch = (char)(ch ^ (key ^ 43));
          break;

        case 5:
          ch = (char)(ch ^ (key ^ 112));
          break;

        default:
          ch = (char)(ch ^ (key ^ 10));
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
      seed = 12;
      i = -1;
      key = 121;
      secondPart = true;
    }
    lookupNames = names;
    // Unlike the sibling classes, elementName here is entry 1, the suffix written by the final
    // writeStatement.
    elementName = lookupNames[1];
  }

  protected Title title;

  /** Geter (lub selektor) ktorego opis.
   * @return wartosc pola title.
   */
  public Title getTitle() {
    return title;
  }

  /** Seter (lub selektor) ktorego opis.
   * @param u - nowa wartosc pola title.
   */
  public void setTitle(Title u) {
    title = u;
  }

  protected Footer footer;

  /** Geter (lub selektor) ktorego opis.
   * @return wartosc pola footer.
   */
  public Footer getFooter() {
    return footer;
  }

  /** Seter (lub selektor) ktorego opis.
   * @param u - nowa wartosc pola footer.
   */
  public void setFooter(Footer u) {
    footer = u;
  }

  public SectionElement() {
    super();
    title = null;
    footer = null;
  }

  /** Serializacja struktury xml'owej jako tablicy bajtow. */
  public byte[] serialize(String tag, String nameSpace, String nameSpacePrefix) {
    XmlWriter writer = new XmlWriter(nameSpace, nameSpacePrefix);
    writer.writeLine(tag + lookupNames[0], active);
    {
      // title and footer are dereferenced without a null check, so both must be set before
      // serialize is called; each also receives the tag.
      writer.writeRawBytes(title.serialize(tag, nameSpace + "", nameSpacePrefix));
      writer.writeRawBytes(footer.serialize(tag, nameSpace + "", nameSpacePrefix));
    }
    writer.writeStatement(tag + lookupNames[1]);
    return writer.toByteArray();
  }

  /** Parsowanie elementu xml'owego jako struktury. Konstruuje strukture w oparciu o wezel DOM'a. */
  public static SectionElement parse(Node element, int index) throws XmlException {
    int[] seed1 = Guard.flags();
    SectionElement instance = new SectionElement();
    instance.setNode(element);
    instance.setIndex(index);
    NodeList children = element.getChildNodes(); int size = children.getLength();
    // Every child is tested against both names; nodes with a null local name, such as text nodes,
    // never match.
    for (int i1 = 0; i1 < size; i1++) {
      Node child = children.item(i1);
      String tag = child.getLocalName();
      // If several children match, the last one wins, because the setter is called again.
      if (tag != null && tag.equals(lookupNames[2])) 

        instance.setTitle(Title.parse(child, index));
      tag = child.getLocalName();
      if (tag != null && tag.equals(lookupNames[3])) 

        instance.setFooter(Footer.parse(child, index));
    }

    // A field stays null when no child matched its name.
    return instance;
  }

}
