/*
 * Parses XML bytes into a list of lines through a PrettyXmlWriter that acts as SAX handler. It
 * first pulls the XML declaration out of the raw bytes, including a two-byte layout with zero
 * separators. If the first parse fails, it parses the text again after decoding and re-encoding
 * it.
 */
package pl.com.galmelix.digitalsignature.util.preview;

import java.io.ByteArrayInputStream;
import java.util.List;

import javax.xml.parsers.SAXParser;

import pl.com.galmelix.util.ByteArrayUtil;
import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.xml.XmlFactories;

class XmlListParser {
  private static final String[] names;

  static {
    // Decodes the lookup strings; each encoded part holds length-prefixed fragments
    final String[] strings = new String[4];
    int count = 0;
    String basis = "";
    int basisLength = basis.length();
    int fragmentLen = 8;
    int key = 56;
    int i = -1;
    boolean lastPart = false;

    while (true) {
      ++i;
      final char[] chunk = basis.substring(i, i + fragmentLen).toCharArray();
      int pos = 0;
      do {
        int mask;
        switch (pos % 7) {
          case 0:
            mask = 30;
            break;
          case 1:
            mask = 104;
            break;
          case 2:
            mask = 39;
            break;
          case 3:
            mask = 51;
            break;
          case 4:
            mask = 80;
            break;
          case 5:
            mask = 96;
            break;
          default:
            mask = 112;
            break;
        }
        // The mask cycles with the position mod 7. For example, position 0 of the first part XORs
        // each char with 56 ^ 30 = 38.
        chunk[pos] = (char) (chunk[pos] ^ (key ^ mask));
        ++pos;
      } while (pos < chunk.length);
      strings[count++] = new String(chunk).intern();
      // The char after a fragment gives the next fragment's length; the loop switches once to the
      // second part, then stops.
      if ((i += fragmentLen) < basisLength) {
        fragmentLen = basis.charAt(i);
        continue;
      }
      if (lastPart) {
        break;
      }
      basis = "";
      basisLength = basis.length();
      fragmentLen = 45;
      key = 41;
      i = -1;
      lastPart = true;
    }
    names = strings;
  }

  public XmlListParser() {
  }

  public List parseEntries(byte[] content) {
    final int[] token = FilePanel.getGuard();
    List lines = null;
    // Worked out before parsing, so both attempts hand the writer the same declaration.
    final String declaration = extractDeclaration(content);
    try {
      final PrettyXmlWriter pxw = new PrettyXmlWriter(this);
      pxw.extractEncoding(declaration);
      final SAXParser parser = XmlFactories.getSAXParserFactory().newSAXParser();
      // The writer serves as both a parser property value and the content handler.
      parser.setProperty(XmlListParser.names[2], pxw);
      parser.parse(new ByteArrayInputStream(content), pxw);
      lines = pxw.getLines();
    } catch (final Exception e) {
    }
    // With a null guard no retry happens, and null can be returned.
    if ((null != token) && (lines == null)) {
      // Retry on the decoded text, using the encoding from its declaration if present
      final String xml = StringUtil.toString(content);
      final String encoding = extractEncoding(xml);
      try {
        final PrettyXmlWriter pxw = new PrettyXmlWriter(this);
        pxw.extractEncoding(declaration);
        final SAXParser parser = XmlFactories.getSAXParserFactory().newSAXParser();
        parser.setProperty(XmlListParser.names[3], pxw);
        // Without a declared encoding, the text is re-encoded with the platform default charset.
        if (encoding != null) {
          parser.parse(new ByteArrayInputStream(xml.getBytes(encoding)), pxw);
        } else {
          parser.parse(new ByteArrayInputStream(xml.getBytes()), pxw);
        }
        lines = pxw.getLines();
      } catch (final Exception e) {
        // The cause is dropped; callers see only an IllegalArgumentException with no message.
        throw new IllegalArgumentException();
      }
    }
    return lines;
  }

  private String extractDeclaration(byte[] content) {
    final int[] token = FilePanel.getGuard();
    try {
      final int idx1 = ByteArrayUtil.search(content, new byte[] { 0x3C, 0x3F });
      final int idx2 = ByteArrayUtil.search(content, new byte[] {});
      int start, end;
      if (null == token) {
        start = idx1;
      } else if ((idx1 >= 0) && (idx2 > 0)) {
        // For a single-byte declaration, the bytes from "<?" spanning idx2 - idx1 + 2 are decoded
        // with the default charset.
        return new String(ByteArrayUtil.getArray(content, idx1, idx2 - idx1 + 2));
      } else {
        // Two-byte encoded declaration: characters separated by zero bytes
        start = ByteArrayUtil.search(content, new byte[] { 0x3C, 0, 0x3F });
      }
      end = ByteArrayUtil.search(content, new byte[] { 0x3F, 0, 0x3E });
      // With a guard present, a missing start or end marker gives null; the end must also lie past
      // index 0.
      if ((null == token) ? (start <= 0) : ((start < 0) || (end <= 0))) {
        return null;
      }
      // The extra 3 bytes keep the whole three-byte "?", zero, ">" end marker.
      final byte[] fragment = ByteArrayUtil.getArray(content, start, end - start + 3);
      final byte[] array = new byte[1];
      // One zero byte is prepended, so the fragment begins with a zero byte before "<" and the
      // zero-separated pairs stay aligned for decoding.
      final byte[] fragment1 = ByteArrayUtil.sum(array, fragment);
      return new String(fragment1, XmlListParser.names[1]);
    } catch (final Exception e) {
    }
    return null;
  }

  private String extractEncoding(String xml) {
    try {
      final int phase = xml.indexOf(XmlListParser.names[0]);
      final int idx1 = 1 + xml.indexOf("", phase);
      // Any exception from out-of-range indices, such as a missing marker, makes this return null.
      return xml.substring(idx1, xml.indexOf("", 1 + idx1));
    } catch (final Exception e) {
      return null;
    }
  }

}
