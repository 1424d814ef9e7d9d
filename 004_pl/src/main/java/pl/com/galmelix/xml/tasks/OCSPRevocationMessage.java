/*
 * Follows the same pattern for a text-valued TransformBase element: decode keeps the node and its
 * first child's text, and encodeXML delegates to the inherited build routine.
 */
package pl.com.galmelix.xml.tasks;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.document.TransformBase;

public class OCSPRevocationMessage extends TransformBase {
  public OCSPRevocationMessage() {
    super();
  }

  public OCSPRevocationMessage(String value) {
    super();

    this.value = value;
  }

  /**
   * Decodes XML tree
   */
  public static OCSPRevocationMessage decode(Node node) throws XmlException {
    OCSPRevocationMessage value;
    // This test runs the other way from an isEnabled check: when DataObject.isDisabled() is true,
    // the text is discarded and the value is set to "".
    boolean disabled = DataObject.isDisabled();

    // decode accepts TAG_NAMES[0], while encodeXML and the public elementName use TAG_NAMES[1]. A
    // node with any other name throws XmlException carrying TAG_NAMES[2].
    if (node.getLocalName().equals(TAG_NAMES[0])) {
      value = new OCSPRevocationMessage();
      value.setNode(node);
      // Only the first child node supplies the text, and a childless element gives "".
      Node textNode = node.getChildNodes().item(0);
      if (disabled || textNode == null) {
        value.setValue("");
      } else {
        value.setValue(XmlSerializer.passThrough(textNode.getNodeValue()));
      }
    } else {
      throw new XmlException(TAG_NAMES[2]);
    }
    return value;
  }

  /**
   * The elementName parameter shadows the static field, so build gets the caller's name alongside
   * TAG_NAMES[1].
   */
  public byte[] encodeXML(String encoding, String elementName) {
    return build(TAG_NAMES[1], encoding, elementName);
  }

  private static final String[] TAG_NAMES = new String[3];
  public static final String elementName;

  private static XmlException passThrough(XmlException exc) {
    return exc;
  }

  // Decodes the packed tag names; each chunk is prefixed with its length.
  static {
    String source = "";
    int pos = source.length();
    int tagIndex = 0;
    char chunkLength = '\u0015';
    int idx = -1;
    int seed = 85;
    for (;;) {
      idx++;
      char[] arr = source.substring(idx, idx + chunkLength).toCharArray();
      int i = 0;
      do {
        int key;
        switch (i % 7) {
          case 0:
            key = 55;
            break;
          case 1:
            key = 13;
            break;
          case 2:
            key = 55;
            break;
          case 3:
            key = 95;
            break;
          case 4:
            key = 71;
            break;
          case 5:
            key = 16;
            break;
          default:
            key = 20;
            break;
        }
        arr[i] = (char) (arr[i] ^ (seed ^ key));
        i++;
      } while (i < arr.length);
      TAG_NAMES[tagIndex++] = new String(arr).intern();
      if ((idx += chunkLength) < pos) {
        chunkLength = source.charAt(idx);
        continue;
      }
      break;
    }
    elementName = TAG_NAMES[1];
  }
}
