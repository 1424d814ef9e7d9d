/*
 * Holds an ordered list of Envelope entries parsed from a DOM element and writes them back out as
 * bytes. fromNode keeps the source node and collects every child element with the strings[2] local
 * name, failing when none is found. toBytes writes a prefixed opening line, each envelope's own
 * output in list order, and the LIST_TAG tag last. Footer and summary can only be set through
 * their setters and are not written by toBytes.
 */
package pl.com.galmelix.xml.model;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

public class RecordList extends XmlNodeBase {

  /**
   * Raw list of Envelope; getItems returns this same list, so changes made through it alter what
   * toBytes writes.
   */
  private ArrayList items = new ArrayList();

  private Extension footer = null;

  private PairNode summary = null;

  public static final String LIST_TAG;

  private static final String[] strings;

  public PairNode getSummary() {
    return summary;
  }

  public void setSummary(PairNode summary) {
    this.summary = summary;
  }

  public Extension getFooter() {
    return footer;
  }

  public void setFooter(Extension footer) {
    this.footer = footer;
  }

  public ArrayList<Envelope> getItems() {
    return this.items;
  }

  /**
   * The presized array is filled in place by toArray; an empty list gives a zero-length array.
   */
  public Envelope[] getItemArray() {
    Envelope[] envs = new Envelope[this.items.size()];
    return (Envelope[]) this.items.toArray(envs);
  }

  public void addItem(Envelope env) {
    this.items.add(env);
  }

  public static RecordList fromNode(Node list) throws XmlException {
    RecordList result = new RecordList();
    result.setNode(list);

    NodeList childNodes = list.getChildNodes();
    for (int i = 0; i < childNodes.getLength(); i++) {
      String localName = childNodes.item(i).getLocalName();
      if (localName == null) {
        continue;
      }

      // Text nodes and elements with any other local name are skipped.
      if (!localName.equals(strings[2])) {
        continue;
      }
      Envelope envelope = Envelope.parse(childNodes.item(i));
      result.items.add(envelope);
    }

    // At least one envelope is required; a list whose children are, for example, three whitespace
    // text nodes throws with the strings[3] message.
    if (result.items.size() == 0) {
      throw new XmlException(strings[3]);
    }
    if (childNodes.getLength() == 0) {
      throw new XmlException(strings[0]);
    }
    return result;
  }

  public byte[] toBytes(String indent, String eol) {
    XmlWriter writer = new XmlWriter(indent, eol);
    writer.writePrefixed(strings[4], valid);

    if (getItems().size() > 0) {
      Envelope[] arr = getItemArray();
      int i = 0;
      // Envelopes are written in insertion order, each at the same indent.
      while (i < arr.length) {
        Envelope envelope = arr[i];
        writer.writeRawBytes(envelope.build(indent + "", eol));
        i++;
      }
    }
    // LIST_TAG, set from strings[1], is always written last.
    writer.writeOpenTag(strings[1]);
    return writer.getOutput();
  }

  static {
    // Unmasks the packed string table: two parts of length-prefixed chunks, each part with its own key.
    String[] decoded = new String[5];
    int count = 0;
    String packed = "";
    int packedLength = "".length();
    char chunkLength = '*';
    int offset = -1;
    int key = 88;
    boolean lastPart = false;
    int[] mask = { 110, 87, 58, 91, 29, 34, 123 };
    while (true) {
      offset++;
      char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
      int n = 0;
      do {
        // Same XOR step as in Record, using this class's key and mask values.
        chars[n] = (char) (chars[n] ^ (key ^ mask[n % 7]));
        n++;
      } while (n < chars.length);
      decoded[count++] = new String(chars).intern();
      offset += chunkLength;
      if (offset < packedLength) {
        chunkLength = packed.charAt(offset);
        continue;
      }
      if (lastPart) {
        break;
      }
      packed = "";
      packedLength = "".length();
      chunkLength = '1';
      offset = -1;
      key = 27;
      lastPart = true;
    }
    strings = decoded;
    LIST_TAG = strings[1];
  }

}
