package pl.com.galmelix.xml.blocks;

import java.net.URI;
import java.net.URISyntaxException;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.element5.BaseElement;
import pl.com.galmelix.xml.element5.MetaElement;
import pl.com.galmelix.xml.element5.XmlRecord;

public class UriElement extends pl.com.galmelix.xml.element5.UriElement {
	
	public static final String suffix;
	private static final String[] strings;
	
	static {
		String[] decoded = new String[6];
		int count = 0;
		// two packed blocks; every part is followed by the length of the next one
		String packed = "";
		int packedLength = packed.length();
		char partLength = '\u0003';
		int pos = -1;
		int key = 45;
		boolean secondBlock = false;
		while (true) {
			pos++;
			char[] chars = packed.substring(pos, pos + partLength).toCharArray();
			int body = 0;
			do {
				int mask;
				switch (body % 7) {
					case 0: mask = 23; break;
					case 1: mask = 3; break;
					case 2: mask = 89; break;
					case 3: mask = 124; break;
					case 4: mask = 126; break;
					case 5: mask = 56; break;
					default: mask = 79;
				}
				chars[body] = (char) (chars[body] ^ (key ^ mask));
				body++;
			} while (body < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((pos += partLength) < packedLength) {
				partLength = packed.charAt(pos);
				continue;
			}
			if (secondBlock) {
				break;
			}
			packed = "";
			packedLength = packed.length();
			partLength = '\n';
			pos = -1;
			key = 70;
			secondBlock = true;
		}
		strings = decoded;
		suffix = strings[2];
	}

	public byte[] toBytes(String prefix, String suffix, String namespace) {
		XmlWriter xw = new XmlWriter(suffix, namespace);
		String nodes = BaseElement.getPrefix();
		xw.writeIndented(prefix + strings[1]);
		if (nodes == null) {
			if (getUri() != null) {
				xw.writeAttribute(strings[0], getUri().toASCIIString());
			}
			xw.writeBlankLine(valid);
			xw.writeRawBytes(getBody().encode(prefix, suffix + "", namespace));
			xw.writeRawBytes(getMeta().serialize(prefix, suffix + "", namespace));
			xw.writeOpenTag(prefix + strings[2]);
		}
		return xw.getOutput();
	}

	public static UriElement fromNode(Node n, int p) throws XmlException {
		BaseElement.getPrefix();
		try {
			UriElement sr = new UriElement();
			sr.setNode(n);
			sr.setIndex(p);
			NamedNodeMap na = n.getAttributes();
			Node att = na.getNamedItem(strings[3]);
			if (att != null) {
				sr.setUri(new URI(na.getNamedItem(strings[0]).getNodeValue()));
			}
			NodeList nl = n.getChildNodes();
			for (int i = 0; i < nl.getLength(); i++) {
				if (nl.item(i).getLocalName() == null) {
					continue;
				}
				if (nl.item(i).getLocalName().equals(strings[4])) {
					XmlRecord pathE = XmlRecord.parse(nl.item(i), p);
					sr.setBody(pathE);
				} else if (nl.item(i).getLocalName().equals(strings[5])) {
					MetaElement urlE = MetaElement.parse(nl.item(i), p);
					sr.setMeta(urlE);
				}
			}
			return sr;
		} catch (URISyntaxException e) {
			throw new XmlException(e.getMessage(), e);
		}
	}
	
}
