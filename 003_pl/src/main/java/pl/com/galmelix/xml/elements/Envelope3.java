/*
 * Holds a SignatureContainer header and a list of Signature items for one DOM element. parse walks
 * the element's direct children and turns matching ones into items or the header. encode writes an
 * opening element, then the header, then the items in list order, then a final tag. Both methods
 * check AbstractRequest.getFlag() before handling children.
 */
package pl.com.galmelix.xml.elements;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeHolder;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.tasks.Signature;
import pl.com.galmelix.xml.tasks.SignatureContainer;

public class Envelope3 extends XmlNodeHolder {
	private static final long serialVersionUID = -3621910850605219451L;
	public static final String rootName;
	private SignatureContainer header = null;
	/**
	 * This is a raw list, and getItemArray casts its contents to Signature, so only Signature
	 * objects should be added.
	 */
	private ArrayList items = new ArrayList();

	public ArrayList getItems() {
		return this.items;
	}

	public SignatureContainer getHeader() {
		return header;
	}

	public void setHeader(SignatureContainer header) {
		this.header = header;
	}

	/**
	 * Copies the items into a new array sized to the list, so changing the array does not change
	 * the list.
	 */
	public Signature[] getItemArray() {
		Signature[] output = new Signature[this.items.size()];
		return (Signature[]) this.items.toArray(output);
	}

	public void addItem(Signature p) {
		this.items.add(p);
	}


	public byte[] encode(String encoding, String nl) {

		boolean flag = AbstractRequest.getFlag()!=0;

		XmlWriter xb = new XmlWriter(encoding, nl);

		xb.writePrefixed(names[1], active);
		// The header is written before any item and is used without a null check, so it must be
		// set before encode is called.
		xb.writeRawBytes(this.header.encodeXML(encoding + "", nl));

		Signature[] p = this.getItemArray();

		for (int i = 0; i < p.length; i++) {
			xb.writeRawBytes(p[i].encodeXML(encoding + "", nl));
			if (!flag)
				return xb.getOutput();
		}

		xb.writeOpenTag(names[2]);
		return xb.getOutput();
	}

	public static Envelope3 parse(Node parent) throws XmlException {
		Envelope3 m = new Envelope3();
		m.setNode(parent);

		boolean flag = AbstractRequest.getFlag()!=0;

		NodeList directChilds = parent.getChildNodes();
		for (int i = 0; i < directChilds.getLength(); i++) {
			// When the flag is zero, the loop stops before reading any child, and the result has
			// no items and no header.
			if (!flag)
				break;
			String localName = directChilds.item(i).getLocalName();
			// Nodes without a local name, such as text nodes, are skipped.
			if (localName == null)
				continue;
			if (localName.equals(names[0])) {
				Signature p = Signature.decode(directChilds.item(i));
				m.items.add(p);
			} else if (localName.equals(names[4])) {
				// If there is more than one header element, the last one read replaces the earlier
				// ones.
				m.setHeader(SignatureContainer.decode(directChilds.item(i)));
			}
		}
		
		// Only a node with no children at all is rejected; children that match neither name still
		// pass.
		if (directChilds.getLength() == 0) {
			throw new XmlException(names[3]);
		}
		return m;
	}

	private static final String[] names;
	// decodes the string table
	static {
		// Fills the names lookup used by parse and encode, and rootName is taken from this same
		// table.
		String[] decoded = new String[5];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		char chunkLength = '\t';
		int key = 99;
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
						mask = 9;
						break;
					case 1:
						mask = 101;
						break;
					case 2:
						mask = 102;
						break;
					case 3:
						mask = 63;
						break;
					case 4:
						mask = 35;
						break;
					case 5:
						mask = 31;
						break;
					default:
						mask = 101;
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
			chunkLength = '.';
			key = 29;
			pos = -1;
		}
		names = decoded;
		rootName = names[2];
	}
	
}
