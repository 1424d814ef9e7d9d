/*
 * Holds a resource path read from an XML element's text and turns it into a URI or a location
 * string. fromNode checks the element name and stores the first child's text, passed through
 * DomSerializer.identity, as the key name. toUri treats keys that match a table pattern as local
 * files and parses all others as URIs. getLocation builds on toUri, keeping scheme and authority
 * only for two table-listed schemes before it appends the path. loadBytes signs the key under TAG
 * through buildSignature.
 */
package pl.com.galmelix.xml.elements;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.DomSerializer;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.algorithm.BaseXmlProcessor;

public class ResourceLocation extends BaseXmlProcessor {

  private static final String[] STRINGS;

  // Decodes the packed string table from two parts; each entry is a length-prefixed chunk
  // XOR-ed with the part's mask and a rolling key.
  static {
    final String[] strings = new String[7];
    final int[] key = {68, 11, 28, 66, 17, 16, 92};
    int count = 0;
    String packed = "";
    int packedLength = packed.length();
    int chunkLength = 3;
    int pos = -1;
    int mask = 55;
    // Marks that the first part is used up; the loop breaks only once the second part is also
    // exhausted, so both parts fill one seven-entry array in order.
    boolean secondPart = false;
    while (true) {
      pos++;
      final char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
      int j = 0;
      do {
        chars[j] = (char) (chars[j] ^ (mask ^ key[j % 7]));
        j++;
      } while (j < chars.length);
      strings[count++] = new String(chars).intern();
      pos += chunkLength;
      if (pos < packedLength) {
        chunkLength = packed.charAt(pos);
        continue;
      }
      if (secondPart) {
        break;
      }
      secondPart = true;
      packed = "";
      packedLength = packed.length();
      chunkLength = 3;
      pos = -1;
      // The second part restarts at chunk length 3 and position -1 but decodes with a different
      // mask.
      mask = 120;
    }
    STRINGS = strings;
  }

  public ResourceLocation() {
    super();
  }

  public static final String TAG = STRINGS[0];

  public byte[] loadBytes(final String key, final String secret) {
    return buildSignature(TAG, key, secret);
  }

  public URI toUri() throws URISyntaxException {
    final String path = getKeyName();
    // A matching key becomes a file URI through File.toURI, which resolves relative paths against
    // the working directory; any other text must be valid URI syntax, or URISyntaxException
    // propagates to the caller.
    if (path.matches(STRINGS[4])) {
      return new File(path).toURI();
    }
    return new URI(path);
  }

  public String getLocation() throws URISyntaxException {
    String location = "";
    final URI uri = toUri();
    // A relative URI has no scheme, so location starts empty and only the path is kept.
    final String scheme = uri.getScheme();
    if (scheme != null) {
      if (uri.getScheme().equalsIgnoreCase(STRINGS[1])) {
        // Both listed schemes build the same scheme, separator and authority prefix; for any other
        // scheme the authority is dropped and only the path remains.
        location = uri.getScheme() + STRINGS[2] + uri.getAuthority();
      } else if (uri.getScheme().equalsIgnoreCase(STRINGS[3])) {
        location = uri.getScheme() + STRINGS[2] + uri.getAuthority();
      }
    }
    // toUri runs a second time here and parses the same key name again, giving the same path as
    // the first call.
    location += toUri().getPath();
    if (location.startsWith("")) {
      location = location.substring(1, location.length());
    }
    return location;
  }

  public static ResourceLocation fromNode(final Node root) throws XmlException {
    if (root.getLocalName().equals(STRINGS[5])) {
      final ResourceLocation text = new ResourceLocation();
      text.setNode(root);
      final Node data = root.getChildNodes().item(0);
      if (data != null) {
        text.setKeyName(DomSerializer.identity(data.getNodeValue()));
      } else {
        text.setKeyName("");
      }
      return text;
    }
    throw new XmlException(STRINGS[6]);
  }

}
