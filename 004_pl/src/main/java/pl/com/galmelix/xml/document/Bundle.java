/*
 * Reads and writes an XML element that groups XadesSignature entries and carries an optional label
 * attribute. parse walks the element's children and passes each one whose local name matches a
 * table entry to XadesSignature.parse, then adds the result to items. serialize writes a header,
 * the element with its label, each item's bytes and a final DEFAULT_TAG tag, all through one
 * XmlWriter. Every tag and attribute name comes from STRINGS, which the static block fills when
 * the class initialises.
 */
package pl.com.galmelix.xml.document;

import java.util.ArrayList;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.xml.NodeHolder;
import pl.com.galmelix.xml.XmlWriter;

public class Bundle extends NodeHolder {
  public final static String DEFAULT_TAG;
  private String label = "";

  /**
   * Live list owned by this instance; getItems hands it out directly, so callers' additions show
   * up in serialize.
   */
  private ArrayList<XadesSignature> items;
  /**
   * Eight entries, read only by position in parse and serialize.
   */
  private static final String[] STRINGS;

  static {
    // the string table is stored as length-prefixed chunks, each masked with a key and a 7-step pattern
    String[] decoded = new String[8];
    int count = 0;
    String data = "";
    int dataLength = data.length();
    int chunkLength = '\n';
    // Starts at -1 because the loop increments before each substring.
    int offset = -1;
    int key = 13;
    boolean lastBlock = false;
    while (true) {
      offset++;
      char[] chars = data.substring(offset, offset + chunkLength).toCharArray();
      int pos = 0;
      do {
        int mask;
        switch (pos % 7) {
          case 0:
            mask = 11;
            break;
          case 1:
            mask = 23;
            break;
          case 2:
            mask = 63;
            break;
          case 3:
            mask = 29;
            break;
          case 4:
            mask = 113;
            break;
          case 5:
            mask = 96;
            break;
          default:
            mask = 93;
            break;
        }
        // Each char is XORed with key^mask, the mask cycling through seven values by position.
        chars[pos] = (char) (chars[pos] ^ (key ^ mask));
        pos++;
      } while (pos < chars.length);
      // The result is stored at count, so the two blocks together must yield at most eight
      // strings.
      decoded[count++] = new String(chars).intern();
      offset += chunkLength;
      if (offset < dataLength) {
        // The char after a chunk holds the next chunk's length, and the next offset++ skips past
        // it.
        chunkLength = data.charAt(offset);
        continue;
      }
      if (lastBlock) {
        break;
      }
      // Switches to the second block with its own key and first length; lastBlock stops the loop
      // once that block is used up.
      data = "";
      dataLength = data.length();
      chunkLength = '(';
      offset = -1;
      key = 35;
      lastBlock = true;
    }
    STRINGS = decoded;
    DEFAULT_TAG = STRINGS[0];
  }

  public Bundle() {
    items = new ArrayList<XadesSignature>();
  }

  public ArrayList<XadesSignature> getItems() {
    return items;
  }

  public void setItems(ArrayList<XadesSignature> items) {
    this.items = items;
  }

  public static Bundle parse(Node node) throws Exception {
    Bundle output = new Bundle();
    String currentTag;

    output.setNode(node);
    // When this is non-null, no label is read and the loop below exits on its first pass, leaving
    // items empty.
    String currentKey = TransformBase.getDefaultKey();

    NamedNodeMap attributes = node.getAttributes();
    Node attr = attributes.getNamedItem(STRINGS[5]);

    Node parent;
    if (currentKey != null) {
      parent = attr;
    } else {
      if (attr != null)
        output.setLabel(attributes.getNamedItem(STRINGS[5]).getNodeValue());
      parent = node;
    }

    NodeList list = parent.getChildNodes();

    for (int counter = 0; counter < list.getLength(); counter++) {
      if (currentKey != null) {
        break;
      }
      currentTag = list.item(counter).getLocalName();
      // DOM gives a null local name for non-element children such as text, so those are skipped.
      if (currentTag == null) {
        continue;
      }

      if (currentTag.equals(STRINGS[3])) {
        XadesSignature tmp = XadesSignature.parse(list.item(counter));
        output.getItems().add(tmp);
      }
    }

    // The empty-bundle error is raised only when the key is null.
    if (currentKey == null && output.getItems().size() == 0) {
      throw new Exception(STRINGS[6]);
    }
    return output;
  }

  public byte[] serialize(String indent, String algorithm) {
    XmlWriter writer = new XmlWriter(indent, algorithm);
    String currentKey = TransformBase.getDefaultKey();

    // Fills the header template by replacing the STRINGS[7] placeholder with the algorithm name.
    writer.writeText(StringUtil.replace(STRINGS[2], STRINGS[7], algorithm), true);

    writer.writeIndented(STRINGS[1]);

    if (currentKey == null) {
      // A null label omits the attribute, but the default empty label is still written.
      if (label != null) writer.writeAttribute(STRINGS[4], label);
      writer.writeBlankLine(true);
    }

    for (int i = 0; i < items.size(); i++) {
      byte[] data = items.get(i).serialize(indent + "", algorithm);
      writer.writeRawBytes(data);
      // With a key set, output ends after the first item and the final tag is never written.
      if (currentKey != null) {
        return writer.getOutput();
      }
    }

    writer.writeOpenTag(STRINGS[0]);
    return writer.getOutput();
  }

  public String getLabel() {
    return label;
  }

  public void setLabel(String label) {
    this.label = label;
  }
}
