/*
 * Maps one DOM element to an ElementNode holding an optional title read from an attribute and a
 * list of Field children, and writes it back as bytes through XmlWriter. parse builds the object
 * from a Node and hands each matching child element to Field.parse. serialize emits an opening
 * text, the title attribute, each Field's own bytes and a closing text. Both methods first call
 * BaseElement.getStringCache(); when that returns null, parse collects no children and serialize
 * skips the title and stops after the first child. Tag, attribute and error texts come from the
 * texts table filled once by the static initializer.
 */
package pl.com.galmelix.xml.model3;

import java.util.ArrayList;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.NodeHolder;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class ElementNode extends NodeHolder {
  /**
   * Set to texts[3], the same entry serialize writes as its closing text.
   */
  public static final String elementName;

  // keeps child elements
  protected ArrayList children = new ArrayList();

  /**
   * Filled once by the static initializer; serialize and parse index it from 0 to 5, so all six
   * slots are in use.
   */
  private static final String[] texts;

    // value read from the element's attribute
    private String title = null;

    public ArrayList getChildren() {
        return children;
    }

    /**
     * Replaces the list outright; serialize casts every entry to Field, so any other element type
     * fails there with a ClassCastException.
     */
    public void setChildren(ArrayList children) {
        this.children = children;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    
    /**
     * Output order is indent plus texts[5], then (with a cache) the title as attribute texts[1]
     * when set and a blank line driven by the inherited modified flag, then each Field, then
     * indent plus texts[3].
     */
    public byte[] serialize(String indent, String format, String encoding) {
        String[] stringCache = BaseElement.getStringCache();

        XmlWriter xml = new XmlWriter(format, encoding);

        xml.writeIndented(indent + texts[5]);
        
        if (stringCache != null) {
          if (this.title != null) {
              xml.writeAttribute(texts[1], this.title);
          }
            
            xml.writeBlankLine(modified);
            if (stringCache == null) {
                return xml.getOutput();
            }
        }

        if (children.size() > 0) {
      for (int i = 0; i < children.size(); i++) {
        Field f = (Field) children.get(i);

        // Each Field serializes itself at the same indent, and its bytes are copied into this
        // writer unchanged.
        xml.writeRawBytes(f.serialize(indent, format + "", encoding));
        // without a string cache only the first child is written
        if (stringCache == null) {
                    return xml.getOutput();
                }
            }
        }

        xml.writeOpenTag(indent + texts[3]);

        return xml.getOutput();
    }

    /**
     * The index i is stored on this element and passed unchanged to every Field.parse, so children
     * get the parent's index rather than their position j.
     */
    public static ElementNode parse(Node n, int i) throws XmlException {
      String[] stringCache = BaseElement.getStringCache();

      ElementNode element = new ElementNode();
      element.setNode(n);
      element.setIndex(i);

      NamedNodeMap attrs = n.getAttributes();
      // With a cache, the title is taken from this attribute's value when it is present and stays
      // null otherwise.
      Node titleNode = attrs.getNamedItem(texts[2]);
      // without a string cache the children are read from the attribute node
      Node source = titleNode;
      if (stringCache != null) {
        if (titleNode != null) {
          element.setTitle(attrs.getNamedItem(texts[2]).getNodeValue());
        }
        source = n;
      }

      NodeList directChildren = source.getChildNodes();

      for(int j = 0; j < directChildren.getLength(); j ++ ) {
        if (stringCache == null) {
          break;
        }

        String name = directChildren.item(j).getLocalName();
        // DOM returns a null local name for text, comment and other non-element nodes, and for
        // elements built without namespace support, so these are skipped.
        if (name == null) {
          continue;
        }

        // Only children whose local name equals texts[4] become Field objects; other elements are
        // ignored without error.
        if (name.equals(texts[4])) {
            Field field = Field.parse(directChildren.item(j),i);
            element.children.add(field);
        }
      }

      // no children found, throw an exception
      try {
        // The count covers every child node, not just Field elements: an element holding only one
        // whitespace text node has length 1, passes, and ends with an empty children list.
        int x = directChildren.getLength();
        if (x == 0) {
          throw new XmlException(texts[0]);
        }
      } catch (XmlException ex) {
        throw passThrough(ex);
      }

      return element;
    }

    /**
     * Returns its argument unchanged, so the rethrow keeps the original exception and its message.
     */
    private static XmlException passThrough(XmlException x) {
      return x;
    }

    static {
      // decodes the string table
      String[] str = new String[6];
      // Builds the table by cutting the encoded string into segments, XORing each char, interning
      // the result, and reading the char after each segment as the next segment's length.
      int count = 0;
      String encoded = "";
      int encodedLength = encoded.length();
      // The char literal widens to its code point, which is used as the first segment's length.
      int segmentLength = '6';
      int position = -1;
      int key = 98;
      boolean lastTable = false;
      while (true) {
        position++;
        char[] chars = encoded.substring(position, position + segmentLength).toCharArray();
        int k = 0;
        do {
          int mask;
          // The mask cycles with k % 7, so the char at k = 7 uses mask 70, the same as k = 0; each
          // char is XORed with key ^ mask.
          switch (k % 7) {
            case 0: mask = 70; break;
            case 1: mask = 107; break;
            case 2: mask = 65; break;
            case 3: mask = 63; break;
            case 4: mask = 46; break;
            case 5: mask = 111; break;
            default: mask = 103;
          }
          chars[k] = (char) (chars[k] ^ (key ^ mask));
          k++;
        } while (k < chars.length);

        str[count++] = new String(chars).intern();

        position += segmentLength;
        // When the first string runs out, a second one with its own start length and key continues
        // filling the same table, and the loop ends once that one is exhausted.
        if (position < encodedLength) {
          segmentLength = encoded.charAt(position);
        } else if (lastTable) {
          break;
        } else {
          encoded = "";
          encodedLength = encoded.length();
          segmentLength = '\u001b';
          position = -1;
          key = 105;
          lastTable = true;
        }
      }
      texts = str;
      elementName = texts[3];
    }
}
