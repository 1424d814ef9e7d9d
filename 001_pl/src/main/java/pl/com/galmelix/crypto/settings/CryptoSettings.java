/*
 * Turns an XML element into a settings object whose state records which of four recognised child
 * elements came first, and attaches nested key/certificate settings for one of them. Element
 * names, the tag name and the error message come from a string table built once when the class
 * loads. parse scans the children in order and throws when none is recognised, while encode passes
 * one fixed table entry to readFrom.
 */
package pl.com.galmelix.crypto.settings;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlEngineException;

public class CryptoSettings extends AbstractSetting
{
  private static final String[] stringTable;
  public static final String tagName;

  static {
      // Strings are stored as XOR-masked, length-prefixed chunks.
      final String[] table = new String[7];
      int count = 0;
      final String[] sources = { "", "" };
      // These are the lengths of each part's first chunk; every later chunk length is read from
      // the character just before that chunk.
      final char[] firstLengths = { '\u0014', '\u001a' };
      final int[] seeds = { 32, 101 };
      final int[] masks = { 32, 29, 19, 50, 25, 59, 107 };
      for (int part = 0; part < sources.length; part++) {
          final String source = sources[part];
          int chunkLength = firstLengths[part];
          int position = 0;
          while (true) {
              final char[] chars = source.substring(position, position + chunkLength).toCharArray();
              for (int i = 0; i < chars.length; i++) {
                  // Each character is XORed with the part's seed and a mask that cycles every
                  // seven positions, so index 8 of part 0 uses 32 ^ masks[1] = 32 ^ 29 = 61.
                  chars[i] = (char) (chars[i] ^ (seeds[part] ^ masks[i % 7]));
              }
              table[count++] = new String(chars).intern();
              position += chunkLength;
              if (position >= source.length()) {
                  break;
              }
              // This character is the next chunk's length, so it is skipped before that chunk is
              // read.
              chunkLength = source.charAt(position);
              position++;
          }
      }
      stringTable = table;
      tagName = stringTable[4];
  }
  
  public byte[] encode(final String s) throws Exception {
    return this.readFrom(CryptoSettings.stringTable[0], s);
  }
  
  public static CryptoSettings parse(final Node node) throws XmlEngineException {
    final CryptoSettings cryptoSettings = new CryptoSettings();
    final NodeList childNodes = node.getChildNodes();
    // The first recognised child sets the state and ends the loop, so any later matches are
    // ignored.
    for (int index = 0; index < childNodes.getLength(); index++) {
      final String localName = childNodes.item(index).getLocalName();
      // Nodes with no local name, such as text or comments, are skipped.
      if (localName == null) {
        continue;
      }
      if (localName.equals(CryptoSettings.stringTable[2])) {
        cryptoSettings.setState(0);
        break;
      }
      if (localName.equals(CryptoSettings.stringTable[6])) {
        cryptoSettings.setState(1);
        break;
      }
      if (localName.equals(CryptoSettings.stringTable[5])) {
        cryptoSettings.setState(2);
        break;
      }
      if (localName.equals(CryptoSettings.stringTable[1])) {
        cryptoSettings.setState(3);
        // Only state 3 carries a nested section, and it is built from the matching child itself.
        cryptoSettings.setSection(KeyCertSettings.fromNode(childNodes.item(index)));
        break;
      }
    }
    // No recognised child element was found
    if (cryptoSettings.getState() == -1) {
      throw new XmlEngineException(CryptoSettings.stringTable[3]);
    }
    return cryptoSettings;
  }
}
