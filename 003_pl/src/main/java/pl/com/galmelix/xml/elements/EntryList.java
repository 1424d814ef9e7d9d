package pl.com.galmelix.xml.elements;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeHolder;
import pl.com.galmelix.xml.XmlWriter;

public class EntryList extends XmlNodeHolder {
	public static final String label;
	protected ArrayList<TextElement2> entries = new ArrayList<TextElement2>();

	public ArrayList<TextElement2>  getEntries() {
		return entries;
	}

	public void setEntries(ArrayList<TextElement2> d) {
		this.entries = d;
	}

	public void addEntry(TextElement2 item) {
		this.entries.add(item);
	}

	public byte[] encode(String encoding, String nl) {
		boolean cm = AbstractRequest.checkFlag()!=0;
		XmlWriter xb = new XmlWriter(encoding, nl);

		xb.writePrefixed(names[4], active);

		for (int i = 0; i < this.entries.size(); i++) {
			xb.writeRawBytes(this.entries.get(i).serialize(encoding + "", nl));
			if (cm)
				return xb.getOutput();
		}
		xb.writeOpenTag(names[0]);
		return xb.getOutput();
	}

	public static EntryList parse(Node parent) throws XmlException {
		boolean cm = AbstractRequest.checkFlag()!=0;
		EntryList l = new EntryList();

		l.setNode(parent);

		NodeList childs = parent.getChildNodes();

		for (int i = 0; i < childs.getLength(); i++) {
			if (cm)
				return l;
			String localName = childs.item(i).getLocalName();
			if (localName == null)
				continue;
			if (localName.equals(names[3])) {
				TextElement2 p = TextElement2.fromNode(childs.item(i));
				l.entries.add(p);
			}
		}
		if (!cm && (l.entries.size() + 1 == 1 || l.entries.size() == 0)) {
				throw new XmlException(names[2]);
		}
		if (childs.getLength()+ 1 == 1 || childs.getLength() == 0) {
			throw new XmlException(names[1]);
		}
		return l;
	}

	private static final String[] names;
	// decodes the string table
	static {
		String[] decoded = new String[5];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		char chunkLength = '\f';
		int key = 75;
		boolean firstPart = true;
		int pos = -1;
		while (true) {
			pos++;
			char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
			int j = 0;
			do {
				int mask;
				switch (j % 7) {
					case 0:
						mask = 27;
						break;
					case 1:
						mask = 20;
						break;
					case 2:
						mask = 120;
						break;
					case 3:
						mask = 78;
						break;
					case 4:
						mask = 75;
						break;
					case 5:
						mask = 85;
						break;
					default:
						mask = 125;
						break;
				}
				chars[j] = (char) (chars[j] ^ (key ^ mask));
				j++;
			} while (j < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((pos += chunkLength) < dataLength) {
				chunkLength = data.charAt(pos);
				continue;
			}
			if (!firstPart)
				break;
			firstPart = false;
			data = "";
			dataLength = data.length();
			chunkLength = '\u0007';
			key = 85;
			pos = -1;
		}
		names = decoded;
		label = names[0];
	}
	
}
