/*
 * Parses a DOM element into a SignerBase, keeping the first child whose local name matches either
 * of two decoded names. A child with one name becomes the encryptor, parsed as a ResourceElement.
 * A child with the other becomes the signer, parsed as a BinaryResource. The key shared by
 * EncryptedNode decides how the children are scanned. Static initialization decodes the names and
 * sets this class's key before any method runs, and decrypt forwards that key to buildMessage.
 */
package pl.com.galmelix.xml.block;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlEngineException;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.elements2.ResourceElement;
import pl.com.galmelix.xml.element2.BinaryResource;
import pl.com.galmelix.xml.element2.SignerBase;

public class EncryptionMethodNode extends SignerBase {
  /**
   * Written once by the static block: index 1 is the encryptor child name, 4 the signer child
   * name, 2 and 3 frame the error message, and 0 becomes key.
   */
  private static final String[] tags;

  /**
   * Public and reassignable, so decrypt and the exception text use the value present at the time
   * of the call, not necessarily tags[0].
   */
  public static String key;

  public EncryptionMethodNode() {
  }

  public byte[] decrypt(String ske, String password) {
    return buildMessage(key, ske, password);
  }

  public static EncryptionMethodNode parse(Node rn) throws XmlException {
    // EncryptedNode sets this to an empty string when it loads, so the code for a null key runs
    // only after an explicit setKey(null).
    String encKey = EncryptedNode.getKey();
    EncryptionMethodNode ekt = new EncryptionMethodNode();
    ekt.setNode(rn);

    NodeList cn = rn.getChildNodes();
    int i = 0;
    // without a key the first child is read before the bounds are checked
    for (boolean first = encKey == null; first || i < cn.getLength(); i++, first = false) {
      String name = cn.item(i).getLocalName();
      if (encKey != null) {
        // Children such as text nodes, whose local name is null, are ignored instead of being
        // compared.
        if (name == null) {
          continue;
        }
        // Either match ends the loop, so the result holds at most the first matching child, found
        // by document order.
        if (name.equals(tags[1])) {
          ResourceElement child2 = ResourceElement.parseResource(cn.item(i));
          ekt.setEncryptor(child2);
          break;
        }
        if (cn.item(i).getLocalName().equals(tags[4])) {
          BinaryResource br = BinaryResource.fromNode(cn.item(i));
          ekt.setSigner(br);
          break;
        }
      } else if (name.equals(tags[1])) {
        BinaryResource br = BinaryResource.fromNode(cn.item(i));
        ekt.setSigner(br);
      }
    }
    if (encKey == null) {
      // without a key every position past the last child is read as a resource
      for (;; i++) {
        BinaryResource br = BinaryResource.fromNode(cn.item(i));
        ekt.setSigner(br);
      }
    }
    // This rejects only an element without children; one whose children all fail to match is still
    // returned with nothing attached.
    if (cn.getLength() == 0) {
      throw new XmlEngineException(tags[2] + key + tags[3]);
    }
    return ekt;
  }

  // decodes the tag names
  static {
    String[] tag = new String[5];
    int count = 0;
    String encoded = "";
    int encodedLength = encoded.length();
    int chunkLength = '\u0011';
    int pos = -1;
    int mask = 43;
    boolean last = false;
    while (true) {
      char[] arrayOfChar = encoded.substring(++pos, pos + chunkLength).toCharArray();
      int c = 0;
      do {
        int a;
        switch (c % 7) {

          case 0:
            a = 0x39;
            break;

          case 1:
            a = 0x47;
            break;

          case 2:
            a = 0x7;
            break;

          case 3:
            a = 0x19;
            break;

          case 4:
            a = 0x47;
            break;

          case 5:
            a = 0x19;
            break;

          default:
            a = 0x4e;
        }
        arrayOfChar[c] = (char) (arrayOfChar[c] ^ (mask ^ a));
        c++;
      } while (c < arrayOfChar.length);
      tag[count++] = new String(arrayOfChar).intern();
      if ((pos += chunkLength) < encodedLength) {
        chunkLength = encoded.charAt(pos);
      } else if (!last) {
        encoded = "";
        encodedLength = encoded.length();
        pos = -1;
        chunkLength = '\005';
        mask = 0x3f;
        last = true;
      } else {
        break;
      }
    }

    tags = tag;
    key = tags[0];
  }
}
