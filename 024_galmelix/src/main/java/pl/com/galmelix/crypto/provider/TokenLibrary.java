package pl.com.galmelix.crypto.provider;

import java.io.File;
import java.net.URL;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.DomSerializer;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class TokenLibrary {
  private static final String[] strings;
  // Decodes the string table used by this class.
  static {
    String[] decoded = new String[6];
    int count = 0;
    String packed = "";
    int packedLength = packed.length();
    char segmentLength = '\u0004';
    int key = 107;
    boolean lastPart = false;
    int pos = -1;
    while (true) {
      pos++;
      char[] chars = packed.substring(pos, pos + segmentLength).toCharArray();
      int n = 0;
      do {
        int mask;
        switch (n % 7) {
          case 0:
            mask = 23;
            break;
          case 1:
            mask = 108;
            break;
          case 2:
            mask = 81;
            break;
          case 3:
            mask = 80;
            break;
          case 4:
            mask = 87;
            break;
          case 5:
            mask = 98;
            break;
          default:
            mask = 85;
            break;
        }
        chars[n] = (char) (chars[n] ^ (key ^ mask));
        n++;
      } while (n < chars.length);
      decoded[count++] = new String(chars).intern();
      if ((pos += segmentLength) < packedLength) {
        segmentLength = packed.charAt(pos);
        continue;
      }
      if (lastPart) {
        break;
      }
      packed = "";
      packedLength = packed.length();
      segmentLength = '\u0004';
      pos = -1;
      key = 61;
      lastPart = true;
    }
    strings = decoded;
    elementName = strings[2];
  }

  public static final String elementName;

	private String name;
  private URL url;


	public TokenLibrary(String name, URL url) {
    this.name = name;
    this.url = url;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public URL getUrl() {
		return url;
	}

	public void setUrl(URL url) {
		this.url = url;
	}

	public boolean isSameLocation(TokenLibrary object) {
		return hasSamePath(object.url);
	}

  public boolean hasSamePath(URL object) {
    int s = KeyCertInfo.getStateCode();
    boolean same = url.getPath().equals(object.getPath());
    if (s == 0) {
      if (same) return true;
      return false;
    }
    return same;
  }

	public Integer indexOf(List<TokenLibrary> list) {
    int s = KeyCertInfo.getState();
    boolean found = false;
    int i = 0;
    for (; s == 0 || (!found && i < list.size()); ++i) {
      if (s != 0) {
        if (list.get(i).isSameLocation(this)) {
          found = true;
        }
      } else break;
    }
    if (found) return new Integer(i - 1);
    return null;
	}

	public byte[] encode(String charSet) {
    new PublicProvider();
    XmlWriter cw = new XmlWriter("", charSet);
    cw.writePrefixed(strings[1], true);
    cw.writePrefixed(strings[0], false);
    cw.writeEscaped(name);
    cw.writeOpenTag(strings[4]);
    cw.writePrefixed(strings[3], false);
    cw.writeEscaped(url.getPath());
    cw.writeOpenTag(strings[5]);
    cw.writeOpenTag(strings[2]);
    return cw.getOutput();
	}

  /**
   * Create TokenLibrary object from XML node.
   * @param node XML node.
   * @return token library object.
   */
	static public TokenLibrary fromNode(Node node) {
    int s = KeyCertInfo.getStateCode();
    String name = null;
    String path = null;
    NodeList nodelist = node.getChildNodes();
    String checked = null;
    for (int i = 0; i < nodelist.getLength(); ++i) {
      String localname = nodelist.item(i).getLocalName();
      if (s != 0) {
        checked = localname;
        break;
      }
      if (localname == null) {
        continue;
      }
      try {
        if (localname.equals(strings[4])) {
          name = DomSerializer.identity(nodelist.item(i).getChildNodes().item(0).getNodeValue());
        } else if (localname.equals(strings[5])) {
          path = DomSerializer.identity(nodelist.item(i).getChildNodes().item(0).getNodeValue());
        }
      } catch (XmlException xe) {
        continue;
      }
    }
    if (s == 0) {
      if (name == null) {
        return null;
      }
      checked = path;
    }
    if (checked == null) {
      return null;
    }
    try {
      return new TokenLibrary(name, (new File(path)).toURI().toURL());
    } catch (Exception ex) {
      return null;
    }
	}
}
