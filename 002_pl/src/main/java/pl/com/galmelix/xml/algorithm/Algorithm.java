/*
 * Builds algorithm objects from a name or from a DOM element, choosing the concrete subclass by
 * case-insensitive comparison against entries of a string table that the static initializer
 * decodes. create maps a name to XPathNodeFilter, XmlTransformEngine, XmlPlainEngine,
 * LibraryAlgorithm or DigestAlgorithm. fromXml reads the name from an attribute, calls create, and
 * may then swap in a more specific object based on the first matching child element. Both paths
 * branch on the phase value that AbstractSignatureElement reports.
 */
package pl.com.galmelix.xml.algorithm;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.crypto.library.AlgorithmRegistry;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.KirXmlException;

public abstract class Algorithm extends XmlNodeBase {
  public static final String NAMESPACE;

  /**
   * Ten decoded entries, indexed directly by create and fromXml, so their order must be kept.
   */
  private static final String[] strings;

  public Algorithm() {
    this.iv = null;
    this.key = null;
  }

  protected String iv;
  protected String key;

  public String getKey() {
    return key;
  }

  public void setKey(String key) {
    this.key = key;
  }

  /**
   * Returns null when no branch matches. If a subclass constructor throws, the trace is printed
   * and the null algorithm is returned.
   */
  public static Algorithm create(String name) {
    Algorithm algorithm = null;
    int phase = AbstractSignatureElement.probe();
    boolean matches = name.equalsIgnoreCase(strings[2]);
    // With phase zero every lookup below is skipped, so only a name equal to entry 2 gives a
    // result, and that result is a DigestAlgorithm, not an XPathNodeFilter.
    if (phase != 0) {
      if (matches) {
        try {
          algorithm = new XPathNodeFilter(strings[6]);
          algorithm.setKey(name);
        } catch (Exception exception) {
          exception.printStackTrace();
        }
        return algorithm;
      }
      matches = name.equalsIgnoreCase(strings[5]);
      if (matches) {
        try {
          algorithm = new XPathNodeFilter(null);
          algorithm.setKey(name);
        } catch (Exception exception) {
          exception.printStackTrace();
        }
        return algorithm;
      }
      matches = name.equalsIgnoreCase(strings[8]);
      if (matches) {
        try {
          algorithm = new XmlTransformEngine(null);
          algorithm.setKey(name);
        } catch (Exception exception) {
          exception.printStackTrace();
        }
        return algorithm;
      }
      matches = name.equalsIgnoreCase(strings[7]);
      if (matches) {
        try {
          algorithm = new XmlPlainEngine(null);
          algorithm.setKey(name);
        } catch (Exception exception) {
          exception.printStackTrace();
        }
        return algorithm;
      }
      // Tried only after the four fixed names, so a fixed name wins even if the registry also
      // knows it.
      matches = AlgorithmRegistry.isKnown(name);
      if (matches) {
        algorithm = new LibraryAlgorithm();
        algorithm.setKey(name);
        return algorithm;
      }
      matches = name.equalsIgnoreCase(strings[1]);
    }
    if (matches) {
      algorithm = new DigestAlgorithm();
      algorithm.setKey(name);
    }
    return algorithm;
  }

  public abstract byte[] transform(String namespace, String name);
  public abstract byte[] transform(String elementName, String namespace,
      String name);

  /**
   * The node must carry attribute entry 3 with a name that create recognises, since both results
   * are dereferenced. The first matching child decides the result, which gets the outer node, not
   * the child.
   */
  public static Algorithm fromXml(Node node) throws KirXmlException {
    int phase = AbstractSignatureElement.getPhase();
    String name = node.getAttributes()
        .getNamedItem(strings[3]).getNodeValue();
    Algorithm algorithm = create(name);
    algorithm.setNode(node);
    NodeList nodeList = node.getChildNodes();
    for (int index = 0; index < nodeList.getLength(); index++) {
      String localName = nodeList.item(index).getLocalName();
      // Children without a local name, such as text nodes, are skipped only in phase zero.
      if (phase == 0) {
        if (localName == null)
          continue;
        localName = nodeList.item(index).getLocalName();
      }
      boolean matches = localName.equals(XPathNodeFilter.lookupString());
      if (phase == 0) {
        // The same child local name selects XPathNodeFilter outside namespace entry 0 and
        // XmlTransformEngine inside it.
        if (matches && !nodeList.item(index).getNamespaceURI()
            .equalsIgnoreCase(strings[0])) {
          Algorithm filter = XPathNodeFilter.fromNode(nodeList.item(index));
          filter.setKey(name);
          filter.setNode(node);
          return filter;
        }
        matches = nodeList.item(index).getLocalName()
            .equals(XPathNodeFilter.lookupString());
        if (matches && nodeList.item(index).getNamespaceURI()
            .equalsIgnoreCase(strings[0])) {
          Algorithm engine = XmlTransformEngine.create(nodeList.item(index));
          engine.setKey(name);
          engine.setNode(node);
          return engine;
        }
        matches = nodeList.item(index).getLocalName()
            .equals(XmlPlainEngine.getLabel());
        // A plain-engine child must also sit in namespace entry 9.
        if (matches)
          matches = nodeList.item(index).getNamespaceURI()
              .equalsIgnoreCase(strings[9]);
      }
      if (matches) {
        Algorithm engine = XmlPlainEngine.create(nodeList.item(index));
        engine.setKey(name);
        engine.setNode(node);
        return engine;
      }
      // In a nonzero phase only the first child is examined.
      if (phase != 0)
        break;
    }
    return algorithm;
  }

  public String getIv() {
    return iv;
  }
  public void setIv(String iv) {
    this.iv = iv;
  }
  static {
    String[] decoded = new String[10];
    int count = 0;
    String packed = "";
    int packedLength = packed.length();
    // First chunk length; every later chunk length is read from the character just before that
    // chunk.
    int chunkLength = ')';
    int position = -1;
    int salt = 110;
    while (true) {
      position++;
      char[] cs = packed.substring(position, position + chunkLength).toCharArray();
      int index = 0;
      do {
        int mask;
        switch (index % 7) {
          case 0:
            mask = 112;
            break;
          case 1:
            mask = 33;
            break;
          case 2:
            mask = 119;
            break;
          case 3:
            mask = 70;
            break;
          case 4:
            mask = 54;
            break;
          case 5:
            mask = 107;
            break;
          default:
            mask = 26;
            break;
        }
        // Key cycles through seven masks combined with the block salt; for example index 8 uses
        // mask 33, giving 110 ^ 33 = 79 in the first block.
        cs[index] = (char) (cs[index] ^ (salt ^ mask));
        index++;
      } while (index < cs.length);
      decoded[count++] = new String(cs).intern();
      position += chunkLength;
      if (position < packedLength) {
        // After the first block is used up, decoding restarts once on the second block with salt
        // 126, then stops.
        chunkLength = packed.charAt(position);
      } else if (salt == 110) {
        // the second packed block uses another salt
        packed = "";
        packedLength = packed.length();
        chunkLength = ')';
        position = -1;
        salt = 126;
      } else {
        break;
      }
    }
    strings = decoded;
    NAMESPACE = strings[4];
  }
}
