/*
 * Maps one XML element to a GroupElement holding a Primary child and a Secondary child. At class
 * load the static block builds the four-entry lookupNames table, and both methods index into it.
 * parse walks a DOM node's children and fills the two fields by matching local names. serialize
 * writes the two children's bytes between two tag writes, and each child serializes itself.
 */
package pl.com.galmelix.xml.element2;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeHolder;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.element3.Primary;
import pl.com.galmelix.xml.element3.Secondary;

public class GroupElement extends XmlNodeHolder {

  /**
   * Set to the table's first entry, which is also the suffix serialize appends for its final tag
   * write.
   */
  public static final String elementName;

  /**
   * Entries 0 and 1 are tag suffixes used by serialize; entries 2 and 3 are the local names parse
   * compares against for primary and secondary.
   */
  private static final String[] lookupNames;

  // Odkodowanie tablicy napisow w dwoch przebiegach (kazdy z wlasnym kluczem).
  static {
    String[] names = new String[4];
    int n = 0;
    String name = "";
    int size = name.length();
    char seed = 12;
    // i starts at -1 because the pre-increment inside substring moves it to the first index before
    // the chunk is cut.
    int i = -1;
    int key = 42;
    boolean secondPart = false;
    while (true) {
      // ++i is evaluated before i + seed, so the chunk covers seed characters starting one past
      // the previous length character.
      String buffer = name.substring(++i, i + seed);
      char[] chars = buffer.toCharArray();
      int pos = 0;
      do {
        char ch = chars[pos];
        // Each character is XORed with key combined with one of seven constants picked by position
        // modulo 7; for example pos 9 gives 9 % 7 = 2, so key ^ 84 applies.
        switch (pos % 7) {
        case 0:
          ch = (char)(ch ^ (key ^ 18));
          break;

        case 1:
          ch = (char)(ch ^ (key ^ 127));
          break;

        case 2:
          ch = (char)(ch ^ (key ^ 84));
          break;

        case 3:
          ch = (char)(ch ^ (key ^ 117));
          break;

        case 4:
          ch = (char)(ch ^ (key ^ 68));
          break;

        case 5:
          ch = (char)(ch ^ (key ^ 3));
          break;

        default:
          ch = (char)(ch ^ (key ^ 42));
          break;

        }
        chars[pos] = ch;
      } while (++pos < chars.length);
      names[n++] = new String(chars).intern();
      // After a chunk, i points at the character holding the next chunk's length; once i reaches
      // size, the current pass has no more chunks.
      i += seed;
      if (i < size) {
        seed = name.charAt(i);
        continue;
      }
      // The second pass ends the loop; otherwise state is reset so the second pass runs with its
      // own first length of 14 and key 43.
      if (secondPart)
        break;
      name = "";
      size = name.length();
      seed = 14;
      i = -1;
      key = 43;
      secondPart = true;
    }
    lookupNames = names;
    elementName = lookupNames[0];
  }

  private Primary primary;

  /** Geter (lub selektor) ktorego opis.
   * @return wartosc pola primary.
   */
  public Primary getPrimary() {
    return primary;
  }

  /** Seter (lub selektor) ktorego opis.
   * @param u - nowa wartosc pola primary.
   */
  public void setPrimary(Primary u) {
    primary = u;
  }

  private Secondary secondary;

  /** Geter (lub selektor) ktorego opis.
   * @return wartosc pola secondary.
   */
  public Secondary getSecondary() {
    return secondary;
  }

  /** Seter (lub selektor) ktorego opis.
   * @param u - nowa wartosc pola secondary.
   */
  public void setSecondary(Secondary u) {
    secondary = u;
  }

  public GroupElement() {
    super();
    primary = null;
    secondary = null;
  }

  /** Serializacja struktury xml'owej jako tablicy bajtow. */
  public byte[] serialize(String tag, String nameSpace, String nameSpacePrefix) {
    XmlWriter writer = new XmlWriter(nameSpace, nameSpacePrefix);
    // Writes the tag plus suffix entry 1, passing the inherited active value to the writer.
    writer.writePrefixed(tag + lookupNames[1], active);
    {
      // primary and secondary are dereferenced without a null check, so both must be set before
      // serialize is called.
      writer.writeRawBytes(primary.serialize(nameSpace + "", nameSpacePrefix));
      writer.writeRawBytes(secondary.serialize(nameSpace + "", nameSpacePrefix));
    }
    writer.writeOpenTag(tag + lookupNames[0]);
    return writer.getOutput();
  }

  /** Parsowanie elementu xml'owego jako struktury. Konstruuje strukture w oparciu o wezel DOM'a. */
  public static GroupElement parse(Node element, int index) throws XmlException {
    int[] seed1 = Guard.flags();
    GroupElement instance = new GroupElement();
    instance.setNode(element);
    instance.setIndex(index);
    NodeList children = element.getChildNodes(); int size = children.getLength();
    // Children are scanned in document order, and every child is tested against both names.
    for (int i = 0; i < size; i++) {
      Node child = children.item(i);
      String tag = child.getLocalName();
      // Nodes without a local name, such as text nodes, are skipped; if several children match,
      // the setter is called again and the last one wins.
      if (tag != null && tag.equals(lookupNames[2])) 

        instance.setPrimary(Primary.parse(child));
      // Re-reading the local name yields the same value, so the second test is independent of the
      // first.
      tag = child.getLocalName();
      if (tag != null && tag.equals(lookupNames[3])) 

        instance.setSecondary(Secondary.parse(child));
    }

    // A field stays null when no child matched its name.
    return instance;
  }

}
