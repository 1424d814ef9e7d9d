/*
 * Holds the body of an envelope: a Header3 name plus optional address, contact, fee, date and
 * status parts, each of which is its own model type. serialize writes the opening and the name,
 * then appends the bytes each present part produces, and ends with the element name. parse walks
 * the node's children and sends each one, by local name, to the matching type's parse.
 * Registry.getElements() changes both paths: when it is non-null, serialize writes only the name
 * and the status, and parse looks at only the first child.
 */
package pl.com.galmelix.xml.model;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlElement;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.element2.ClaimedRolesProperty;
import pl.com.galmelix.xml.element2.Header3;
import pl.com.galmelix.xml.element2.Side;

public class Payload extends XmlNodeBase {

	public static final String ELEMENT_NAME;
	
	private Header3 name = null;
	private SectionSet address = null;
	private GroupSet contact = null;
	private Side fee = null;
	private Frame2 date = null;
	private ClaimedRolesProperty status = null;
	
	public Side getFee() {
		return this.fee;
	}
	
	public void setFee(Side fee) {
		this.fee = fee;
	}
	
	public Frame2 getDate() {
		return this.date;
	}
	
	public void setDate(Frame2 date) {
		this.date = date;
	}
	
	public ClaimedRolesProperty getStatus() {
		return this.status;
	}
	
	public void setStatus(ClaimedRolesProperty value) {
		this.status = value;
	}
	
	public SectionSet getAddress() {
		return this.address;
	}
	
	public void setAddress(SectionSet address) {
		this.address = address;
	}
	
	public Header3 getName() {
		return this.name;
	}
	
	public void setName(Header3 name) {
		this.name = name;
	}
	
	public GroupSet getContact() {
		return this.contact;
	}
	
	public void setContact(GroupSet contact) {
		this.contact = contact;
	}
	
	/**
	 * The output order is fixed: name, address, contact, fee, date, status. Each part receives the
	 * same prefix and encodings, so nested elements share the prefix.
	 */
	public byte[] serialize(String name, String encoding, String withEncoding) {
		XmlElement[] bools = Registry.getElements();
		
		XmlWriter writer = new XmlWriter(encoding, withEncoding);
		
		writer.writePrefixed(name + KEYS[4], valid);
		// The name is written with no null check, unlike the other parts, so it is expected to be
		// set before serializing.
		writer.writeRawBytes(this.name.serialize(name, withEncoding));
		
		// Each of these four parts is written only when the registry is unset and the part is
		// non-null.
		if(bools == null)
			if (this.address != null)
				writer.writeRawBytes(this.address.serialize(name, encoding + "", withEncoding));
		
		if(bools == null)
			if (this.contact != null)
				writer.writeRawBytes(this.contact.serialize(name, encoding + "", withEncoding));
		
		if(bools == null)
			if (this.fee != null)
				writer.writeRawBytes(this.fee.serialize(name, encoding + "", withEncoding));
		
		if(bools == null)
			if (this.date != null)
				writer.writeRawBytes(this.date.serialize(name, encoding + "", withEncoding));
		
		// The status is written whenever it is present, whatever the registry returns.
		if (this.status != null)
			writer.writeRawBytes(this.status.serialize(name, encoding + "", withEncoding));
		
		
		writer.writeOpenTag(name + ELEMENT_NAME);
		return writer.getOutput();
	}
	
	/**
	 * Every child is read with the same iteration index, which becomes the index of each parsed
	 * part, except the name, whose parse takes no index.
	 */
	public static Payload parse(Node node, int iteration) throws XmlException {
		XmlElement[] bools = Registry.getElements();
		
		Payload result = new Payload();
		result.setNode(node);
		result.setIndex(iteration);
		
		NodeList nodes = node.getChildNodes();
		
		int x = 0;
		while(x < nodes.getLength()) {
			String name = nodes.item(x).getLocalName();
			
			// with the registry set only the first child is read, as a status
			if (bools != null) {
				if (name.equals(KEYS[1]))
					result.setStatus(ClaimedRolesProperty.parse(nodes.item(x), iteration));
				break;
			}
			
			// text and other unnamed nodes are skipped
			if (name != null) {
				// In the normal path, KEYS[1] selects the name and KEYS[0] selects the status,
				// while the registry path above reads a KEYS[1] child as a status. A repeated
				// child name overwrites the earlier part, so the last one wins. Children whose
				// names match no key are ignored.
				if (name.equals(KEYS[1])) {
					result.setName(Header3.parse(nodes.item(x)));
				} else if (nodes.item(x).getLocalName().equals(KEYS[2])) {
					result.setAddress(SectionSet.parse(nodes.item(x), iteration));
				} else if (nodes.item(x).getLocalName().equals(KEYS[3])) {
					result.setContact(GroupSet.parse(nodes.item(x), iteration));
				} else if (nodes.item(x).getLocalName().equals(KEYS[5])) {
					result.setFee(Side.parse(nodes.item(x), iteration));
				} else if (nodes.item(x).getLocalName().equals(KEYS[6])) {
					result.setDate(Frame2.parse(nodes.item(x), iteration));
				} else if (nodes.item(x).getLocalName().equals(KEYS[0])) {
					result.setStatus(ClaimedRolesProperty.parse(nodes.item(x), iteration));
				}
			}
			
			x++;
		}
		
		return result;
	}
	
	private static final String[] KEYS;
	static
	{
		// There are eight slots. KEYS[0] to KEYS[6] are the child and tag names used above, and
		// KEYS[7] becomes ELEMENT_NAME.
		String[] decoded = new String[8];
		int count = 0;
		
		String data = "";
		int dataLength = data.length();
		int chunkLength = 10;
		int pos = -1;
		int key = 88;
		boolean lastBlock = false;
		while (true) {
			// every chunk after the first is preceded by its length
			pos++;
			char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
			int j = 0;
			do {
				int mask;
				switch (j % 7) {
					case 0: mask = 91; break;
					case 1: mask = 116; break;
					case 2: mask = 27; break;
					case 3: mask = 73; break;
					case 4: mask = 81; break;
					case 5: mask = 94; break;
					default: mask = 17; break;
				}
				// With the first block's key 88, position 0 uses 88^91=3 and position 1 uses
				// 88^116=44. The mask pattern repeats every seven chars.
				chars[j] = (char) (chars[j] ^ (key ^ mask));
				j++;
			} while (j < chars.length);
			
			decoded[count++] = new String(chars).intern();
			
			pos += chunkLength;
			if (pos < dataLength) {
				// Reading the next chunk length from the data allows chunks of different sizes.
				// The first chunk of each block takes its length from the fixed value set before
				// it.
				chunkLength = data.charAt(pos);
				continue;
			}
			if (lastBlock)
				break;
			data = "";
			dataLength = data.length();
			// The second block starts with its own chunk length and key, and lastBlock makes this
			// the final pass.
			chunkLength = 24;
			pos = -1;
			key = 81;
			lastBlock = true;
		}
		KEYS = decoded;
		// ELEMENT_NAME is set here, after KEYS, because it is a final field that is only known
		// once decoding is done.
		ELEMENT_NAME = KEYS[7];
	}
	
}
