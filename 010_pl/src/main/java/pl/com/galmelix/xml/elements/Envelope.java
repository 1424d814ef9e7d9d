package pl.com.galmelix.xml.elements;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlElement;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.elements2.Header;
import pl.com.galmelix.xml.elements2.Signature;
import pl.com.galmelix.xml.elements2.Status;

public class Envelope extends XmlNodeBase {
	
	Meta meta = null;
	TextElement details = null;
	Header schedule = null;
	Status status = null;
	ElementGroup extras = null;
	Signature signature = null;
	Envelope parent = null;
	
	public Header getSchedule() {
		return schedule;
	}

	public void setSchedule(Header schedule) {
		this.schedule = schedule;
	}

	public Meta getMeta() {
		return meta;
	}

	public void setMeta(Meta meta) {
		this.meta = meta;
	}

	public Status getStatus() {
		return status;
	}

	public void setStatus(Status status) {
		this.status = status;
	}

	public Signature getSignature() {
		return signature;
	}

	public void setSignature(Signature signature) {
		this.signature = signature;
	}

	public Envelope getParent() {
		return parent;
	}

	public void setParent(Summary parent) {
		this.parent = parent;
	}
	
	public TextElement getDetails() {
		return details;
	}

	public void setDetails(TextElement details) {
		this.details = details;
	}

	public ElementGroup getExtras() {
		return extras;
	}

	public void setExtras(ElementGroup extras) {
		this.extras = extras;
	}
	
	public static String namespace;
	private static String[] tokens;
	
	private static final String[] lookupTable;

	// decodes the element names, stored as length-prefixed chunks
	static {
		String[] decoded = new String[8];
		String[] initialTokens = new String[2];
		int count = 0;
		setTokens(initialTokens);
		String encoded = "";
		int encodedLength = encoded.length();
		int chunkLength = '\u000b';
		int position = -1;
		int key = 32;
		boolean secondPart = false;
		while (true) {
			position++;
			char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
					case 0: mask = 118; break;
					case 1: mask = 72; break;
					case 2: mask = 70; break;
					case 3: mask = 92; break;
					case 4: mask = 73; break;
					case 5: mask = 2; break;
					default: mask = 123; break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			position += chunkLength;
			if (position < encodedLength) {
				chunkLength = encoded.charAt(position);
			}
			else if (secondPart) {
				break;
			}
			else {
				encoded = "";
				encodedLength = encoded.length();
				chunkLength = '\u0012';
				position = -1;
				key = 10;
				secondPart = true;
			}
		}
		lookupTable = decoded;
		namespace = lookupTable[4];
	}
	
	public byte[] toBytes(String spaces, String prefix) {
		String[] tokens = getTokens();
		XmlWriter ret = new XmlWriter(spaces, prefix);
		ret.writePrefixed(namespace, valid);
		ret.writeRawBytes(meta.toBytes(spaces + "", prefix));
		if (tokens != null) {
			if (details != null) ret.writeRawBytes(details.toBytes(spaces + "", prefix));
			ret.writeRawBytes(schedule.toBytes(spaces + "", prefix));
			ret.writeRawBytes(status.toBytes(spaces + "", prefix));
		}
		if (tokens != null) {
			if (extras != null) ret.writeRawBytes(extras.toBytes(spaces + "", prefix));
			ret.writeRawBytes(signature.toBytes(spaces + "", prefix)); 
		}
		if (tokens == null || parent != null) ret.writeRawBytes(parent.toBytes(spaces + "", prefix));
		ret.writeOpenTag(namespace);
		byte[] ret_ = ret.getOutput();
		if (tokens == null) {
			XmlElement.setMarkers(new String[1]);
		}
		return ret_;
	}
	
	public static Envelope fromNode(Node node) throws XmlException { 
		String[] tokens = getTokens();
		try {
			Envelope ret = new Envelope();
			ret.setNode(node);
			NodeList nodeList = node.getChildNodes();
			int i = 0;
			do {
				if (i >= nodeList.getLength()) {
					return ret;
				}
				if (tokens == null) {
					if (nodeList.item(i).getLocalName().equals(lookupTable[1])) {
						ret.setParent(new Summary(Envelope.fromNode(nodeList.item(i))));
					}
				}
				else if (nodeList.item(i).getLocalName() != null) {
					if (nodeList.item(i).getLocalName().equals(lookupTable[1])) {
						ret.setMeta(Meta.fromNode(nodeList.item(i)));
					}
					else if (nodeList.item(i).getLocalName().equals(lookupTable[6])) { 
						ret.setDetails(TextElement.parse(nodeList.item(i))); 
					}
					else if (nodeList.item(i).getLocalName().equals(lookupTable[5])) { 
						ret.setSchedule(Header.fromNode(nodeList.item(i)));
					}
					else if (nodeList.item(i).getLocalName().equals(lookupTable[0])) { 
						ret.setStatus(Status.fromNode(nodeList.item(i)));
					}
					else if (nodeList.item(i).getLocalName().equals(ElementGroup.text)) { 
						ret.setExtras(ElementGroup.parse(nodeList.item(i)));
					}
					else if (nodeList.item(i).getLocalName().equals(lookupTable[7])) { 
						ret.setSignature(Signature.fromNode(nodeList.item(i)));
					}
					else if (nodeList.item(i).getLocalName().equals(Summary.summaryTag)) { 
						ret.setParent(new Summary(Envelope.fromNode(nodeList.item(i))));
					}
				}
				i++;
			} while (tokens != null);
			return ret;
		}
		catch (Exception ex) {
			throw new XmlException(lookupTable[3] + namespace + lookupTable[2]);
		}
	}
	
	public static void setTokens(String[] tokens) {
		Envelope.tokens = tokens;
	}

	public static String[] getTokens() {
		return tokens;
	}
}
