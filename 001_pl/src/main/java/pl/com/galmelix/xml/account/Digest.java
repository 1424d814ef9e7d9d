package pl.com.galmelix.xml.account;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.XmlEngineException;
import pl.com.galmelix.xml.signature.AbstractEnvelopeSealer;

/**
 * Digest element
 */
public class Digest extends AbstractEnvelopeSealer {

static private final String[] strings;
/**
 * Decoded string at index 1
 */
  public static final String separator;
  /**
   * Writes the digest element
   *
   * @param algorithm of type String
   * @param encoding of type String
   * @return byte[]
   */
  public byte[] sign(final String algorithm, final String encoding) {
    return buildEnvelope(strings[1], algorithm, encoding);
  }
  /**
   * Parse from other module
   *
   * @param node of type Node
   * @return Digest
   * @throws XmlEngineException
   */
  public static Digest parse(final Node node) throws XmlEngineException {
    if (node.getLocalName().equals(strings[0])) {
      final Digest body = new Digest();
      body.setNode(node);
      body.setValue(XmlSerializer.passThrough(node.getChildNodes().item(0).getNodeValue()));
      return body;
    }
    throw new XmlEngineException(strings[2]);
  }
  // Decodes the string table
  static {
    final String[] decoded = new String[3];
    int count = 0;
    final String data = "";
    final int length = "".length();
    char chunkLength = '\f';
    int pos = -1;

    while (true) {
      pos++;
      final char[] c = data.substring(pos, pos + chunkLength).toCharArray();
      int i = 0;
      do {
        char x = 'Q';
        switch (i % 7) {
          case  0: x ^= 40; break;
          case  1: x ^= 53; break;
          case  2: x ^= 90; break;
          case  3: x ^= 90; break;
          case  4: x ^= 36; break;
          case  5: x ^= 80; break;
          default: x ^= 98; break;
        }
        c[i] ^= x;
        i++;
      } while (i < c.length);
      decoded[count++] = new String(c).intern();
      pos += chunkLength;
      if (pos >= length) break;
      chunkLength = data.charAt(pos);
    }
    strings = decoded;
    separator = strings[1];
  };

}
