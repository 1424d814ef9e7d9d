/*
 * Builds a SignerBase from a DOM element by scanning its children for the first one whose local
 * name matches one of two decoded tag names. A match is attached either as the encryptor, parsed
 * as a ResourceElement, or as the signer, parsed as a BinaryResource. Which branch runs depends on
 * the key shared through EncryptedNode. The static initializer fills the tag names and this
 * class's key before parse or decrypt can run, and decrypt hands that key to buildMessage.
 */
package pl.com.galmelix.xml.block;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlEngineException;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.elements2.ResourceElement;
import pl.com.galmelix.xml.element2.BinaryResource;
import pl.com.galmelix.xml.element2.SignerBase;

public class EncryptedDataBlock extends SignerBase {
  /**
   * Filled once by the static block: indexes 4 and 3 are the child names parse looks for, 0 and 1
   * wrap the error message, and 2 becomes key.
   */
  private static final String[] tags;

  /**
   * Public and mutable, so decrypt and the error message use whatever value is current, which need
   * not still be tags[2].
   */
  public static String key;

  public EncryptedDataBlock() {
  }

  public byte[] decrypt(String ske, String password) {
    return buildMessage(key, ske, password);
  }

  public static EncryptedDataBlock parse(Node rn) throws XmlException {
    // Read once per call; EncryptedNode starts it as an empty string, so the null branches run
    // only after setKey(null).
    String encKey = EncryptedNode.getKey();
    EncryptedDataBlock ekt = new EncryptedDataBlock();
    ekt.setNode(rn);

    NodeList cn = rn.getChildNodes ();
    int i = 0;
    // without a key the first child is read before the bounds are checked
    for (boolean first = encKey == null; first || i < cn.getLength(); i++, first = false) {
      String name = cn.item(i).getLocalName();
      if (encKey != null) {
        // getLocalName gives null for text, comment and non-namespace-aware nodes, so those
        // children are skipped.
        if (name == null) {
          continue;
        }
        // The breaks mean only one child is used: whichever of the two names appears first wins.
        if (name.equals(tags[4])) {
          ResourceElement child2 = ResourceElement.parseResource(cn.item(i));
          ekt.setEncryptor(child2);
          break;
        }
        if (cn.item(i).getLocalName().equals(tags[3])) {
          BinaryResource br = BinaryResource.fromNode(cn.item(i));
          ekt.setSigner(br);
          break;
        }
      } else if (name.equals(tags[4])) {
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

    // Checked after the scan, so a childless element is rejected, while one whose children match
    // neither name is returned with no encryptor or signer set.
    if (cn.getLength() == 0) {
      throw new XmlEngineException(tags[0] + key + tags[1]);
    }

    return ekt;
  }

  // decodes the tag names
  static {
    // Each string comes from a chunk of the encoded text, and the character just before every
    // later chunk gives that chunk's length. With the first length 24, the chunk spans positions 0
    // to 23, position 24 holds the next length, and ++pos steps past it. Every char is XORed with
    // mask XOR a seven-entry table value picked by c % 7, so position 9 reuses the entry for
    // position 2. When the first text runs out, a second is decoded with length 12 and mask 76,
    // then the loop ends.
    String[] tag = new String[5];
    int count = 0;
    String encoded = "";
    int encodedLength = encoded.length();
    int chunkLength = 24;
    int pos = -1;
    int mask = 1;
    boolean last = false;
    while (true) {
      char[] dc = encoded.substring(++pos, pos + chunkLength).toCharArray();
      int c = 0;
      do {
        int a;
        switch (c % 7) {
          case 0: a = 14; break;
          case 1: a = 24; break;
          case 2: a = 116; break;
          case 3: a = 117; break;
          case 4: a = 90; break;
          case 5: a = 65; break;
          default: a = 38;
        }
        dc[c] = (char) (dc[c] ^ (mask ^ a));
        c++;
      } while (c < dc.length);
      tag[count++] = new String(dc).intern();
      if ((pos += chunkLength) < encodedLength) {
        chunkLength = encoded.charAt(pos);
      } else if (!last) {
        encoded = "";
        encodedLength = encoded.length();
        pos = -1;
        chunkLength = 12;
        mask = 76;
        last = true;
      } else {
        break;
      }
    }
    tags = tag;
    key = EncryptedDataBlock.tags[2];
  }
}
