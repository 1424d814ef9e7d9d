package pl.com.galmelix.xml.model;

import java.net.URI;
import java.net.URISyntaxException;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlElement;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class XmlSection extends XmlBase {
	public static final String TAG_NAME;

	@Override
	public byte[] serialize(String indent, String indent2, String encoding) {
		XmlElement[] elements = Registry.getElements();
		XmlWriter writer = new XmlWriter(indent2, encoding);
		writer.writeIndented(indent + strings[4]);

		if (elements == null) {
			if (uri != null) {
				writer.writeAttribute(strings[2], uri.toASCIIString());
			}
			writer.writeRawBytes(tagEnd);
			writer.writeRawBytes(Groups.serialize(indent, indent2 + "", encoding));
			writer.writeRawBytes(Tables.serialize(indent, indent2 + "", encoding));
			writer.writeOpenTag(indent + strings[1]);
		}
		return writer.toByteArray();
	}

	public static XmlSection parse(Node element, int depth) throws XmlException {
		XmlElement[] elements = Registry.getElements();
		try {
			XmlSection xmlSection = new XmlSection();
			xmlSection.setNode(element);
			xmlSection.setDepth(depth);

			NamedNodeMap attrs = element.getAttributes();
			Node idNode = attrs.getNamedItem(strings[3]);
			Node parent = idNode;
			if (elements == null) {
				if (idNode != null) {
					xmlSection.setUri(new URI(attrs.getNamedItem(strings[2]).getNodeValue()));
				}
				parent = element;
			}
			NodeList children = parent.getChildNodes();

			for (int i = 0; i < children.getLength(); i++) {
				String name = children.item(i).getLocalName();
				boolean isSectionElement;
				if (elements == null) {
					if (name == null)
						continue;
					if (children.item(i).getLocalName().equals(strings[0])) {
						xmlSection.setEndpoint(Endpoint.parse(children.item(i), depth));
						continue;
					}
					isSectionElement = children.item(i).getLocalName().equals(strings[5]);
				} else {
					isSectionElement = name.equals(strings[0]);
				}
				if (isSectionElement) {
					xmlSection.setSectionElement(SectionElement.parse(children.item(i), depth));
				}
				// with a registry present only the first child is handled
				if (elements != null)
					break;
			}
			return xmlSection;
		} catch (URISyntaxException ex) {
			throw new XmlException(ex.getMessage(), ex);
		}
	}
	
	private static final String[] strings;
	// decodes the string table; the second encoded block uses its own key
	static {
		String[] aStrings = new String[6];
		int nStrIdx = 0;
		String strEncoded = "" + "";
		int nStrEncodedLen = strEncoded.length();
		char chStrLen = 10;
		int nEncPtr = -1;
		int nChrKey = 0x5f;
		boolean bLastBlock = false;
		char[] chArr;
		int nChrIdx;
		int nChrMask;

		while (true) {
			nEncPtr++;
			chArr = strEncoded.substring(nEncPtr, nEncPtr + chStrLen).toCharArray();
			nChrIdx = 0;
			do {
				switch (nChrIdx % 7) {
				case 0:
					nChrMask = 'e';
					break;
				case 1:
					nChrMask = '\027';
					break;
				case 2:
					nChrMask = 'B';
					break;
				case 3:
					nChrMask = '#';
					break;
				case 4:
					nChrMask = '\026';
					break;
				case 5:
					nChrMask = 'S';
					break;
				default:
					nChrMask = 'W';
					break;
				}
				chArr[nChrIdx] = (char) (chArr[nChrIdx] ^ (nChrKey ^ nChrMask));
				nChrIdx++;
			} while (nChrIdx < chArr.length);
			aStrings[nStrIdx++] = new String(chArr).intern();
			nEncPtr += chStrLen;
			if (nEncPtr < nStrEncodedLen) {
				chStrLen = strEncoded.charAt(nEncPtr);
				continue;
			}
			if (bLastBlock)
				break;
			bLastBlock = true;
			strEncoded = "";
			nStrEncodedLen = strEncoded.length();
			chStrLen = 4;
			nEncPtr = -1;
			nChrKey = 0x57;
		} // while
		strings = aStrings;
		TAG_NAME = strings[1];
	}
}
