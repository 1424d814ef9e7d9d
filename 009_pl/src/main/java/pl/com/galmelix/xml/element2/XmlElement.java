/*
 * Reads an element from a DOM node and writes it back as bytes. parse stores the node and level in
 * a new instance, then fills in an optional URI attribute and matching child elements. serialize
 * writes table strings together with uri, valid and the output of ItemList and FooterList. In both
 * methods, a flag read from Counter at the start of the call chooses the path. The six-entry
 * string table is filled at class load from two packed blocks, each with its own key and first
 * chunk length.
 */
package pl.com.galmelix.xml.element2;

import java.net.URI;
import java.net.URISyntaxException;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class XmlElement extends AbstractRecord {
	private static final String[] strings = decodeStrings();
	public static final String DEFAULT_TAIL = strings[1];

	@Override
	public byte[] serialize(String tab, String tabInc, String format) {
		// Everything after the first indented string depends on this flag; with zero, the output
		// holds only that string.
		int flag = Counter.runFlag();
		XmlWriter w = new XmlWriter(tabInc, format);
		w.writeIndented(tab + strings[4]);
		if (flag != 0) {
			if (uri != null) {
				// toASCIIString percent-encodes any non-ASCII characters in the URI.
				w.writeAttribute(strings[2],uri.toASCIIString());
			}
			w.writeEmpty(valid);
			w.writeRawBytes(ItemList.serialize(tab, tabInc+"", format));
			w.writeRawBytes(FooterList.serialize(tab, tabInc+"", format));
			w.writeOpenTag(tab + strings[1]);
		}
		return w.getOutput();
	}

	public static XmlElement parse(Node node, int level) throws XmlException {
		// With zero, the URI attribute is read and the children of node are scanned. With any
		// other value, the children of the attribute node are scanned and the loop stops after the
		// first one.
		int flag = Counter.skipFlag();
		try {
		XmlElement e = new XmlElement();
		e.setNode(node);
		e.setIndex(level);
		NamedNodeMap attrMap = node.getAttributes();
		Node uriAttr = attrMap.getNamedItem(strings[5]);
		Node parent = uriAttr;
		if (flag == 0) {
			if (uriAttr != null) {
				// A malformed value makes new URI throw URISyntaxException, which the catch
				// rewraps as XmlException with the same message.
				e.setUri(new URI(attrMap.getNamedItem(strings[5]).getNodeValue()));
			}
			parent = node;
		}
		NodeList nodeList = parent.getChildNodes();
		for (int i=0; i<nodeList.getLength(); i++) {
			String localName = nodeList.item(i).getLocalName();
			if (flag != 0) {
				// alternate branch: a single child, read without the null check
				if (localName.equals(strings[0])) {
					e.setTail(Section.parse(nodeList.item(i), level));
				}
				break;
			}
			// Nodes without a local name, such as text nodes, are skipped.
			if (localName != null) 
			{
				// A child named strings[0] sets the lead and one named strings[3] sets the tail;
				// if more children match, each one calls the setter again.
				if (nodeList.item(i).getLocalName().equals(strings[0])) {
					UriElement auth = UriElement.parse(nodeList.item(i), level);
					e.setLead(auth);
				} 
				else if (nodeList.item(i).getLocalName().equals(strings[3])) {
					e.setTail(Section.parse(nodeList.item(i), level));
				}
			}
		}
		return e;
		} 
		catch (URISyntaxException e) {
			throw new XmlException(e.getMessage(), e);
		}
	}

	// Unmasks the two packed string blocks; each chunk is preceded by its length.
	private static String[] decodeStrings() {
		String[] result = new String[6];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		char chunkLength = '\n';
		int key = 19;
		boolean lastBlock = false;
		int pos = -1;
		while (true) {
			pos++;
			char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
			int index = 0;
			// a chunk of at most one character is unmasked before the length test
			if (chars.length <= 1) {
				chars[index] = (char) (chars[index] ^ (key ^ mask(index)));
				index++;
			}
			while (index < chars.length) {
				chars[index] = (char) (chars[index] ^ (key ^ mask(index)));
				index++;
			}
			result[count++] = new String(chars).intern();
			// Once the first block is used up, data, key and chunk length are reset a single time.
			// pos returns to -1 so the next pos++ starts at 0, and after the second block the
			// table is returned.
			if ((pos += chunkLength) < dataLength) {
				chunkLength = data.charAt(pos);
			} else if (!lastBlock) {
				data = "";
				dataLength = data.length();
				chunkLength = 4;
				key = 92;
				pos = -1;
				lastBlock = true;
			} else {
				return result;
			}
		}
	}

	private static int mask(int index) {
		switch (index % 7) {
			case 0:
				return 20;
			case 1:
				return 95;
			case 2:
				return 26;
			case 3:
				return 56;
			case 4:
				return 2;
			case 5:
				return 18;
			default:
				return 13;
		}
	}
}
