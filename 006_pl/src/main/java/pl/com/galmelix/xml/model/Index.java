/*
 * Parses a DOM element into an Index envelope, taking its signer or encrypter from the first child
 * element whose local name matches one of two tags, and builds signed bytes through the inherited
 * build call. Tag names come from a static table filled once at class load. parse attaches the
 * node, scans the children, then rejects an element that has no child nodes at all.
 */
package pl.com.galmelix.xml.model;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlException;

public class Index extends AbstractEnvelope {
	public static final String label;
	private static final String[] tags;
	static {
		// Two encoded tables, each a run of segments; every segment after the first is prefixed by its length.
		String[] decoded = new String[5]; int count = 0;
		String data = ""; int length = data.length(); char size = '\u0011'; int pos = -1;
		while (true) {
			pos++;
			decoded[count++] = decode(data.substring(pos, pos + size), 16);
			if ((pos += size) >= length) {
				break; }
			size = data.charAt(pos); }
		data = ""; length = data.length(); size = '\u0011'; pos = -1;
		while (true) {
			pos++;
			decoded[count++] = decode(data.substring(pos, pos + size), 103);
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
			// Each char is XORed with the key and a mask that cycles every seven positions;
			// positions five and six share one mask.
			tc[d] ^= key ^ (d%7 == 0 ? 34 : (d%7 == 1 ? 52 : (d%7 == 2 ? 123 : (d%7 == 3 ? 101 : (d%7 == 4 ? 105 :
			(d%7 == 5 ? 74 : 74))))));
			d++; } while (d < tc.length);
		return new String(tc).intern();
	}

	public byte[] sign(String docId, String raw) {
		return build(tags[3], docId, raw);
	}

	public static Index parse(Node element) throws XmlException {
		Index index = new Index();
		getDecodedStrings();
		index.setNode(element);
		NodeList childNodes = element.getChildNodes();
		endSearch:
		{
		for (int i = 0; i < childNodes.getLength(); i++) {
			try {
				// Children without a local name, such as text nodes, are skipped.
				if (childNodes.item(i).getLocalName() == null) {
					continue; }
				if (childNodes.item(i).getLocalName().equals(tags[4])) {
					// Both matching branches end the loop, so only the first matching child is
					// used and later ones are ignored.
					index.setSigner(FileLocation.fromNode(childNodes.item(i))); break endSearch; }
				if (childNodes.item(i).getLocalName().equals(tags[1])) {
					index.setEncrypter(BinaryData.fromNode(childNodes.item(i))); break; }} catch (XmlException e) {
				throw wrap(e); }} }
		try {
			// This check runs after the scan, so an element whose children match neither tag still
			// returns an index with no signer and no encrypter.
			if (childNodes.getLength() == 0) {
				throw new XmlException(tags[2]); }
			return index; } catch (XmlException e) {
				throw wrap(e); }
	}

	private static XmlException wrap(XmlException e) {
		return e;
	}
}
