package pl.com.galmelix.xml.element;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

public class Layout2 extends XmlNodeBase {

	public static final String openTag;
	public static final String closeTag;

	private Header3 header;
	private Footer2 footer;
	private Sidebar sidebar;
	private ArrayList<SoapEnvelope> rows;

	public byte[] serialize(String charset, String prefix) {
		final XmlWriter t = new XmlWriter(charset, prefix);
		boolean skip = AbstractEnvelope.isEnabled();
		t.writePrefixed(strings[1], valid);
		if (!skip) {
			if (this.header != null)
				t.writeRawBytes(this.header.serialize(charset, prefix));
		}
		if (!skip) {
			if (this.footer != null)
				t.writeRawBytes(this.footer.serialize(charset, prefix));
		}
		if (!skip) {
			if (this.sidebar != null)
				t.writeRawBytes(this.sidebar.serialize(charset, prefix));
		}
		if (this.rows != null) {
			t.writePrefixed(strings[5], valid);
			for (int i = 0; i < this.rows.size(); i++) {
				if (skip)
					return t.getOutput();
				if (this.rows.get(i) != null) {
					t.writeRawBytes(this.rows.get(i).encode(charset, prefix));
				}
			}
			t.writeOpenTag(strings[3]);
		}
		t.writeOpenTag(strings[2]);
		return t.getOutput();
	}

	public static Layout2 parse(Node root) throws XmlException {
		boolean skip = AbstractEnvelope.isEnabled();
		Layout2 main = new Layout2();
		NodeList aux = root.getChildNodes();
		if (skip)
			return main;
		if (aux.getLength() == 0) {
			throw new XmlException(strings[0]);
		}
		main.setNode(root);
		for (int i = 0; i < aux.getLength(); i++) {
			if (aux.item(i).getLocalName() == null)
				continue;
			if (!skip && aux.item(i).getLocalName().equals(strings[8])) {
				Header3 pr = Header3.parse(aux.item(i));
				main.setHeader(pr);
				return main;
			} else if (!skip
					&& aux.item(i).getLocalName().equals(strings[7])) {
				Footer2 pr = Footer2.parse(aux.item(i));
				main.setFooter(pr);
				return main;
			} else if (!skip
					&& aux.item(i).getLocalName().equals(strings[6])) {
				Sidebar pr = Sidebar.parse(aux.item(i));
				main.setSidebar(pr);
				return main;
			} else if (!skip
					&& aux.item(i).getLocalName().equals(strings[3])) {
				ArrayList<SoapEnvelope> list = new ArrayList<SoapEnvelope>();
				if (main.getRows() != null)
					list.addAll(main.getRows());
				NodeList aux2 = aux.item(i).getChildNodes();
				for (int j = 0; j < aux2.getLength(); j++) {
					if (aux2.item(j).getLocalName() == null)
						continue;
					if (!skip && aux2.item(j).getLocalName().equals(strings[4])) {
						SoapEnvelope pr = SoapEnvelope.parse(aux2.item(j));
						list.add(pr);
						// only the first row element is read
						break;
					}
				}
				main.setRows(list);
				return main;
			}
		}
		return main;
	}

	public Header3 getHeader() {
		return this.header;
	}

	public void setHeader(Header3 item) {
		this.header = item;
	}

	public Footer2 getFooter() {
		return this.footer;
	}

	public void setFooter(Footer2 item) {
		this.footer = item;
	}

	public Sidebar getSidebar() {
		return this.sidebar;
	}

	public void setSidebar(Sidebar item) {
		this.sidebar = item;
	}

	public ArrayList<SoapEnvelope> getRows() {
		return this.rows;
	}

	public void setRows(ArrayList<SoapEnvelope> item) {
		this.rows = item;
	}

	private static final String[] strings;

	// decodes the packed string table, block by block
	static {
		String[] decoded = new String[9];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		char partLength = '-';
		int pos = -1;
		int key = 39;
		boolean lastBlock = false;
		while (true) {
			pos++;
			char[] chars = packed.substring(pos, pos + partLength).toCharArray();
			int n = 0;
			do {
				int mask;
				switch (n % 7) {
				case 0:
					mask = 96;
					break;
				case 1:
					mask = 94;
					break;
				case 2:
					mask = 122;
					break;
				case 3:
					mask = 56;
					break;
				case 4:
					mask = 73;
					break;
				case 5:
					mask = 12;
					break;
				default:
					mask = 44;
					break;
				}
				chars[n] = (char) (chars[n] ^ (key ^ mask));
				n++;
			} while (n < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((pos += partLength) < packedLength) {
				partLength = packed.charAt(pos);
				continue;
			}
			if (lastBlock)
				break;
			packed = "";
			packedLength = packed.length();
			partLength = '\u000f';
			pos = -1;
			key = 25;
			lastBlock = true;
		}
		strings = decoded;
		openTag = strings[2];
		closeTag = strings[3];
	}

}
