/*
 * Maps an XML element with an optional URI attribute and an optional ElementList child onto an
 * object. parse reads both from a DOM node, and encode writes them back as bytes through an
 * XmlWriter. Both methods read BaseElement.getPrefix(). When it is null, the attribute is read and
 * written and every element child is scanned. When it is set, the attribute is skipped, children
 * are taken from the attribute node, and only the first child is examined. Element and attribute
 * names come from a static table filled when the class loads.
 */
package pl.com.galmelix.xml.element5;

import java.net.URI;
import java.net.URISyntaxException;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

public class LinkElement extends XmlNodeBase {
	private URI uri = null;
   private ElementList body = null;

   public ElementList getBody() {
   	return body;
   }

   public void setBody(ElementList body) {
   	this.body = body;
   }

   public URI getUri() {
   	return uri;
   }

   public void setUri(URI uri) {
   	this.uri = uri;
   }

   /**
    * The attribute and the blank line carrying the valid flag are written only when no base prefix
    * is set. toASCIIString percent-escapes any non-ASCII characters in the URI. A null body writes
    * nothing between the opening and names[4].
    */
   public byte[] encode(String p, String dNS, String pfx) {
      XmlWriter x = new XmlWriter(dNS, pfx);
      String basePrefix = BaseElement.getPrefix();
      x.writeIndented(p + names[4]);
      if (basePrefix == null) {
         if (uri != null)
            x.writeAttribute(names[1], uri.toASCIIString());
         x.writeBlankLine(valid);
      }
      // then children:
      {
         if (body != null)
            x.writeRawBytes(body.serialize(p, dNS + "", pfx));
      }
      x.writeOpenTag(p + names[2]);
      return x.getOutput();
   }

   public LinkElement() {
	}

	public static final String tagName;

   public static LinkElement parse(Node n, int xmlIndex) throws XmlException {
   	String pfx = BaseElement.getPrefix();
   	try {
      LinkElement me = new LinkElement();
      me.setNode(n);
      me.setIndex(xmlIndex);
      // first attributes:
      NamedNodeMap attrs = n.getAttributes();
      Node item = attrs.getNamedItem(names[3]);
      // A missing attribute leaves uri null. A present value that is not a valid URI makes the URI
      // constructor throw URISyntaxException, which is caught below.
      if (pfx == null && item != null) me.setUri(new URI(attrs.getNamedItem(names[3]).getNodeValue()));
      // then children:
      NodeList nl = (pfx == null ? n : item).getChildNodes();
      for (int i = 0; i < nl.getLength(); i++) {
         if (pfx == null && nl.item(i).getLocalName() == null) continue;
         // A later child with the same local name replaces an earlier body, because setBody simply
         // overwrites the field.
         if (nl.item(i).getLocalName().equals(names[0]))
            me.setBody(ElementList.parse(nl.item(i), xmlIndex));
         if (pfx != null) break;
      }
      return me;
   	} catch (URISyntaxException e) {
   		// The syntax error is rethrown as XmlException with its message and cause kept, so callers
   		// handle one exception type.
   		throw new XmlException(e.getMessage(), e);
   	}
   }

	private static final int[] XOR_TABLE = {95, 57, 92, 78, 6, 45, 3};
	private static final String[] names;

	// the names are kept encoded and decoded when the class is loaded
	static {
		String[] decoded = new String[5];
		int count = 0;
		String data = "";
		int length = data.length();
		int chunkLength = 10;
		int pos = -1;
		int key = 108;
		boolean secondPart = false;
		while (true) {
			pos++;
			decoded[count++] = decode(data.substring(pos, pos + chunkLength), key);
			if ((pos += chunkLength) < length) {
				chunkLength = data.charAt(pos);
				continue;
			}
			if (secondPart)
				break;
			secondPart = true;
			data = "";
			length = data.length();
			chunkLength = 3;
			pos = -1;
			key = 101;
		}
		names = decoded;
		// Of the five decoded entries, names[2] is exposed as tagName.
		tagName = names[2];
	}

	private static String decode(String part, int key) {
		char[] chars = part.toCharArray();
		int i = 0;
		do {
			// With key 108, positions 0 and 7 both use the mask 108 ^ 95 = 51.
			chars[i] = (char) (chars[i] ^ (key ^ XOR_TABLE[i % 7]));
			i++;
		} while (i < chars.length);
		return new String(chars).intern();
	}

}
