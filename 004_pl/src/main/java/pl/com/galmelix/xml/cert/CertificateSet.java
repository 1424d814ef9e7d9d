package pl.com.galmelix.xml.cert;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.NodeHolder;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class CertificateSet extends NodeHolder {
	public static String rootName;

	private ArrayList entries = new ArrayList();

	private ArrayList<SignatureProperty> extras = new ArrayList<SignatureProperty>();

	public Event[] getEntries() {
		Event[] out = new Event[entries.size()];
		return (Event[]) entries.toArray(out);
	}

	public void setEntries(ArrayList entries) {
		this.entries = entries;
	}

	public SignatureProperty[] getExtras() {
		SignatureProperty[] out = new SignatureProperty[extras.size()];
		return extras.toArray(out);
	}

	public void addExtra(SignatureProperty extra) {
		extras.add(extra);
	}

	public void addEntry(Event entry) {
		entries.add(entry);
	}

	public byte[] encodeXML(String prefix, String def) {
		int flag = SignedProperties.flagOffset();
		XmlWriter writer = new XmlWriter(prefix, def);
		if (flag != 0) {
			// entries are skipped on this path and at most one extra is written
			SignatureProperty[] tmp = getExtras();
			if (tmp.length > 0)
				writer.writeRawBytes(tmp[0].serialize(prefix + "", def));
			else
				writer.writeOpenTag(rootName);
			return writer.getOutput();
		}
		if (entries.size() > 0) {
			writer.writePrefixed(rootName, modified);
			for (int i = 0; i < getEntries().length; i++)
				writer.writeRawBytes(getEntries()[i].encodeXML(prefix + "", def));
			SignatureProperty[] tmp = getExtras();
			for (int i = 0; i < tmp.length; i++)
				writer.writeRawBytes(tmp[i].serialize(prefix + "", def));
			writer.writeOpenTag(rootName);
		} else if (extras.size() > 0) {
			writer.writePrefixed(rootName, modified);
			SignatureProperty[] tmp = getExtras();
			for (int i = 0; i < tmp.length; i++)
				writer.writeRawBytes(tmp[i].serialize(prefix + "", def));
			writer.writeOpenTag(rootName);
		}
		return writer.getOutput();
	}

	public static CertificateSet decode(Node node) throws XmlException {
		int flag = SignedProperties.flagOffset();
		try {
			CertificateSet out = new CertificateSet();
			out.setNode(node);
			NodeList list = node.getChildNodes();
			for (int i = 0; i < list.getLength(); i++) {
				String ln = list.item(i).getLocalName();
				if (flag != 0) {
					// only the first child is examined on this path
					if (ln.equals(Event.tag))
						out.addExtra(SignatureProperty.decode(list.item(i)));
					break;
				}
				if (ln == null)
					continue;
				if (ln.equals(Event.tag)) {
					Event e = Event.parse(list.item(i));
					out.entries.add(e);
					continue;
				}
				if (list.item(i).getLocalName()
						.equals(SignatureProperty.tagName))
					out.addExtra(SignatureProperty.decode(list.item(i)));
			}
			return out;
		} catch (Exception e) {
			throw new XmlException(strings[2] + rootName + strings[0]);
		}
	}

	private static final String[] strings;

	static {
		// decodes the obfuscated string table
		String[] ret = new String[3];
		int rC = 0;
		String strbld = "";
		int strlen = strbld.length();
		char key = '\u0005';
		int stridx = -1;
		while (true) {
			stridx++;
			char[] strbuf = strbld.substring(stridx, stridx + key).toCharArray();
			int ptr = 0;
			do {
				char crypt;
				switch (ptr % 7) {
				case 0:
					crypt = 95;
					break;
				case 1:
					crypt = 28;
					break;
				case 2:
					crypt = 77;
					break;
				case 3:
					crypt = 95;
					break;
				case 4:
					crypt = 7;
					break;
				case 5:
					crypt = 74;
					break;
				default:
					crypt = 3;
				}
				strbuf[ptr] = (char) (strbuf[ptr] ^ (42 ^ crypt));
				ptr++;
			} while (ptr < strbuf.length);
			ret[rC++] = new String(strbuf).intern();
			if ((stridx += key) < strlen) {
				key = strbld.charAt(stridx);
				continue;
			}
			break;
		}
		strings = ret;
		rootName = strings[1];
	}
}
