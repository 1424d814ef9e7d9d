/*
 * Holds the canonicalization method and digest algorithm used for a reference, and converts them
 * to and from XML. The constructor sets defaults for both. `serialize` writes each non-null
 * setting as a child element under the root element through `XmlWriter`. `parse` builds a fresh
 * instance and overwrites those defaults from any matching child elements. All element names come
 * from a static string table that is filled when the class loads.
 */
package pl.com.galmelix.crypto.settings;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.crypto.library.CanonicalizationMethods;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.xml.NodeBase;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.signature.Strings;

public class ReferenceSettings extends NodeBase {

  public static final String rootTag;

  private static final String[] STRINGS;

  static {
    String[] strings = new String[4];
    // The first call returns the next free slot, so the second call appends its strings after the
    // first call's strings in the same array.
    int count = decode(strings, 0, "", '\n', 96);
    decode(strings, count, "", '\n', 51);
    STRINGS = strings;
    rootTag = STRINGS[2];
  }

  private CanonicalizationMethods canonicalization;
  private SupportedDigestAlgorithm digestAlgorithm;
  private String c14nElementName;
  private String digestAlgorithmElementName;

  public ReferenceSettings() {
    c14nElementName = STRINGS[1];
    digestAlgorithmElementName = STRINGS[3];
    // These defaults survive `parse` whenever the matching child element is absent.
    canonicalization = CanonicalizationMethods.C14N_OMMIT_COMMENTS;
    digestAlgorithm = SupportedDigestAlgorithm.getDefault();
  }

  public void setCanonicalization(CanonicalizationMethods canonicalization) {
    this.canonicalization = canonicalization;
  }

  public CanonicalizationMethods getCanonicalization() {
    return canonicalization;
  }

  public void setDigestAlgorithm(SupportedDigestAlgorithm digestAlgorithm) {
    this.digestAlgorithm = digestAlgorithm;
  }

  public SupportedDigestAlgorithm getDigestAlgorithm() {
    return digestAlgorithm;
  }

  public byte[] serialize(String prefix, String namespace) {
    XmlWriter xmlWriter = new XmlWriter(prefix, namespace);

    xmlWriter.writePrefixed(STRINGS[0], true);
    // A setting set to null is left out of the output entirely rather than written empty.
    if (canonicalization != null) {
      xmlWriter.writePrefixed(c14nElementName, false);
      xmlWriter.write(canonicalization.toString());
      xmlWriter.writeOpenTag(c14nElementName);
    }
    if (digestAlgorithm != null) {
      xmlWriter.writePrefixed(digestAlgorithmElementName, false);
      // The enum constant name is written, which is the form `SupportedDigestAlgorithm.valueOf` in
      // `parse` expects.
      xmlWriter.write(digestAlgorithm.name());
      xmlWriter.writeOpenTag(digestAlgorithmElementName);
    }
    xmlWriter.writeOpenTag(rootTag);

    return xmlWriter.getOutput();
  }

  public static ReferenceSettings parse(Node node) {
    ReferenceSettings settings = new ReferenceSettings();

    NodeList nodes = node.getChildNodes();

    for (int i = 0; i < nodes.getLength(); i++) {
      // Text, comment and other nodes without a local name are skipped; unknown elements also fall
      // through both branches, and a repeated element overwrites the earlier value.
      if (nodes.item(i).getLocalName() == null) {
        continue;
      }
      if (nodes.item(i).getLocalName().equals(settings.c14nElementName)) {
        // Only the first child node's text is read, so the value must sit in a single leading
        // child.
        Node canonicalization = nodes.item(i).getChildNodes().item(0);
        settings
            .setCanonicalization(CanonicalizationMethods.fromAlgorithm(Strings.getNodeText(canonicalization)));
      } else if (nodes.item(i).getLocalName().equals(settings.digestAlgorithmElementName)) {
        Node digestAlgorithm = nodes.item(i).getChildNodes().item(0);
        // `valueOf` throws `IllegalArgumentException` for text that is not an exact constant name.
        settings.setDigestAlgorithm(SupportedDigestAlgorithm.valueOf(Strings
            .getNodeText(digestAlgorithm)));
      }
    }

    return settings;
  }

  /**
   * Decodes the length-prefixed segments of an obfuscated string table into
   * {@code target}, starting at {@code index}; returns the next free index.
   */
  private static int decode(String[] target, int index, String packed, int firstLength, int key) {
    int length = packed.length();
    int segmentLength = firstLength;
    int position = -1;
    while (true) {
      position++;
      // The increment skips the length character that precedes every segment after the first.
      char[] chars = packed.substring(position, position + segmentLength).toCharArray();
      int k = 0;
      do {
        // The mask cycles every seven characters, for example k=8 gives mask(1)=26 and, with key
        // 96, XORs each character with 96^26=122.
        chars[k] = (char) (chars[k] ^ (key ^ mask(k)));
        k++;
      } while (k < chars.length);
      target[index++] = new String(chars).intern();
      position += segmentLength;
      if (position >= length) {
        return index;
      }
      // The next segment's length is the numeric code of this character.
      segmentLength = packed.charAt(position);
    }
  }

  private static int mask(int position) {
    switch (position % 7) {
      case 0:
        return 106;
      case 1:
        return 26;
      case 2:
        return 113;
      case 3:
        return 58;
      case 4:
        return 66;
      case 5:
        return 110;
      default:
        return 56;
    }
  }
}
