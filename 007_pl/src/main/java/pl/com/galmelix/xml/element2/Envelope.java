/*
 * Holds an envelope made of an optional header and a body, and converts it between a DOM node and
 * serialized bytes. parse fills the object from a node's children, and serialize writes it back
 * through an XmlWriter. Both methods read the handler array kept on Reply: while it is null the
 * header path is open, otherwise parse sets neither part and serialize writes only the body. Tag
 * and message strings come from STRINGS, which the static block fills.
 */
package pl.com.galmelix.xml.element2;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

public class Envelope extends XmlNodeBase {
	
	public static final String TAG_NAME;
	
	private pl.com.galmelix.xml.element2.Header header = null;
	
	private pl.com.galmelix.xml.element2.ContentElement body = null;
	
	private static final String[] STRINGS = new String[5];
	
	public pl.com.galmelix.xml.element2.Header getHeader() {
		return header;
	}

	public void setHeader(pl.com.galmelix.xml.element2.Header value) {
		this.header = value;
	}
	
	public pl.com.galmelix.xml.element2.ContentElement getBody() {
		return body;
	}

	public void setBody(pl.com.galmelix.xml.element2.ContentElement value) {
		this.body = value;
	}				
	
	@Override
	public byte[] serialize(String prefix, String valid) {
		// Handler state is read once per call, so changing the handlers on Reply between calls
		// changes which branch later calls take.
		boolean serializeNS = Reply.getHandlers() == null;		
		
		XmlWriter writer = new XmlWriter(prefix, valid);
		if (serializeNS) {
			writer.writePrefixed(STRINGS[0], namespace);
			// with a header present the body is not written
			if (this.header != null) {
				writer.writeEscaped(this.header.serialize(prefix + "", valid));
				writer.writeOpenTag(STRINGS[1]);
				return writer.getOutput();
			}
		}		
		// Reached when handlers are set or no header exists, so body must be non-null here or the
		// call on it fails.
		writer.writeEscaped(this.body.serialize(prefix + "", valid));
		writer.writeOpenTag(STRINGS[1]);		
		
		return writer.getOutput();
	}

	public static Envelope parse(Node node) throws XmlException {
		Envelope o = new Envelope();
		o.setNode(node);
		NodeList childNodes = node.getChildNodes();
		XmlNodeBase[] handlers = Reply.getHandlers();
		if (handlers == null) {
			// only the first child that is a header or a body is taken
			for(int i = 0; i < childNodes.getLength(); i++) {
				String name = childNodes.item(i).getLocalName();
				if(name == null)
					continue;
				if(name.equals(STRINGS[4])) {
					o.setHeader(Header.parse(childNodes.item(i)));
					break;
				}
				else if(childNodes.item(i).getLocalName().equals(STRINGS[3])) {
					o.setBody(ContentElement.parse(childNodes.item(i)));
					break;
				}
			}
		}
		// The emptiness check runs after the scan, so a node whose children are only text nodes
		// (null local names) still passes and yields an envelope with neither part set.
		if (childNodes.getLength() == 0)
			throw new XmlException(STRINGS[2]);
		return o;
	}
	
	static {
		// the strings are stored XOR-encoded in two runs and decoded once at class load
		int i = -1;
		int j = 0;
		String raw = "";
		int size = raw.length();
		int probe = 13;
		int b = 28;
		boolean last = false;
		while(true) {
			i++;
			// Each slice length is the character that follows the previous slice; the first run
			// starts at 13 and the second at 16.
			char[] array = raw.substring(i, i + probe).toCharArray();
			int k = 0;
			do {
				int mask;
				switch(k % 7) {
				case 0: mask = 121; break;
				case 1: mask = 61; break;
				case 2: mask = 12; break;
				case 3: mask = 103; break;
				case 4: mask = 55; break;
				case 5: mask = 42; break;
				default: mask = 90; break;
				}
				// Each character is XORed with b combined with a mask picked by its position in
				// the slice, cycling every seven characters.
				array[k] = (char) (array[k] ^ (b ^ mask));
				k++;
			} while(k < array.length);
			STRINGS[j++] = new String(array).intern();
			if((i += probe) < size) {
				probe = raw.charAt(i);
				continue;
			}
			if(last)
				break;
			raw = "";
			i = -1;
			size = raw.length();
			probe = 16;
			b = 76;
			last = true;
		}
		TAG_NAME = STRINGS[1];		
	}
}
