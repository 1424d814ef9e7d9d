package pl.com.galmelix.xml.model;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlException;

public class Section extends AbstractEnvelope {
	public static final String label;
	private static final String[] tags;
	static {
		// Two encoded tables, each a run of segments; every segment after the first is prefixed by its length.
		String[] decoded = new String[5]; int count = 0;
		String data = ""; int length = data.length(); char size = '\u0012'; int pos = -1;
		while (true) {
			pos++;
			decoded[count++] = decode(data.substring(pos, pos + size), 55);
			if ((pos += size) >= length) {
				break; }
			size = data.charAt(pos); }
		data = ""; length = data.length(); size = '\u0003'; pos = -1;
		while (true) {
			pos++;
			decoded[count++] = decode(data.substring(pos, pos + size), 86);
			if ((pos += size) >= length) {
				break; }
			size = data.charAt(pos); }
		tags = decoded;
		label = tags[0];
	}

	private static String decode(String part, int key) {
		char[] tc = part.toCharArray();
		int d = 0;
		do {
			tc[d] ^= key ^ (d%7 == 0 ? 127 : (d%7 == 1 ? 84 : (d%7 == 2 ? 100 : (d%7 == 3 ? 49 : (d%7 == 4 ? 26 :
			(d%7 == 5 ? 76 : 102))))));
			d++; } while (d < tc.length);
		return new String(tc).intern();
	}

	public byte[] sign(String docId, String raw) {
		return build(tags[1], docId, raw);
	}

	public static Section parse(Node element) throws XmlException {
		Section section = new Section();
		getDecodedStrings();
		section.setNode(element);
		NodeList childNodes = element.getChildNodes();
		endSearch:
		{
		for (int i = 0; i < childNodes.getLength(); i++) {
			try {
				if (childNodes.item(i).getLocalName() == null) {
					continue; }
				if (childNodes.item(i).getLocalName().equals(tags[3])) {
					section.setSigner(FileLocation.fromNode(childNodes.item(i))); break endSearch; }
				if (childNodes.item(i).getLocalName().equals(tags[2])) {
					section.setEncrypter(BinaryData.fromNode(childNodes.item(i))); break; }} catch (XmlException e) {
				throw wrap(e); }} }
		try {
			if (childNodes.getLength() == 0) {
				throw new XmlException(tags[4]); }
			return section; } catch (XmlException e) {
				throw wrap(e); }
	}

	private static XmlException wrap(XmlException e) {
		return e;
	}
}
