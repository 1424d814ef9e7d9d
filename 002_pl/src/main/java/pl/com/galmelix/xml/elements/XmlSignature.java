/*
 * Models an XML signature element with key info, signed info, signature method, and optional
 * object and signature value children. parse scans every DOM child and routes each one to a field
 * by its local name. serialize writes a prefixed label, then the key info, signed info and
 * signature method bytes, then any object and signature value, and finally the element-name tag.
 * Labels come from a static initializer that runs when the class loads.
 */
package pl.com.galmelix.xml.elements;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlElement;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class XmlSignature extends XmlElement {
	
	private SignatureValue signatureValue;
	private Base64Element signatureMethod;
	private NameElement signedInfo;
	private ContentGroup keyInfo;
	private TextElement object;
	
	/**
	 * Every child field starts null; parse sets only the fields whose children it finds.
	 */
	public XmlSignature() {
	    super();
		keyInfo = null;
		signedInfo = null;
		signatureMethod = null;
		object = null;
		signatureValue = null;
	}

	public static final String ELEMENT_NAME;
	
	private static final String[] labels;

	static {
		String[] decoded = new String[8];
		// As in Manifest, the second call continues at the returned count, filling the eight label
		// slots in order.
		int count = decodeChunks(decoded, 0, "", 10, 96);
		decodeChunks(decoded, count, "", 20, 4);
		labels = decoded;
		ELEMENT_NAME = labels[7];
	}

	// The blob holds length-prefixed chunks; the first chunk's length is passed separately
	private static int decodeChunks(String[] target, int count, String blob, int firstLength, int key) {
		int length = firstLength;
		int pos = 0;
		while (true) {
			target[count++] = decode(blob.substring(pos, pos + length), key);
			pos += length;
			if (pos >= blob.length())
				return count;
			length = blob.charAt(pos);
			pos++;
		}
	}

	private static String decode(String chunk, int key) {
		char[] chars = chunk.toCharArray();
		int pos = 0;
		do {
			int mask;
			// The mask depends only on the position mod 7; for example, at pos 3 with key 4 the
			// char is XORed with 4 ^ 28 = 24.
			switch (pos % 7) {
				case 0:
					mask = 5;
					break;
				case 1:
					mask = 85;
					break;
				case 2:
					mask = 53;
					break;
				case 3:
					mask = 28;
					break;
				case 4:
					mask = 17;
					break;
				case 5:
					mask = 48;
					break;
				default:
					mask = 47;
					break;
			}
			chars[pos] = (char) (chars[pos] ^ (key ^ mask));
			pos++;
		} while (pos < chars.length);
		return new String(chars).intern();
	}

	public byte[] serialize(String indent, String header) {
		
		XmlWriter writer = new XmlWriter(indent, header);
		
		writer.writePrefixed(labels[3], dirty);
		
		// keyInfo, signedInfo and signatureMethod are used without null checks, so all three must
		// be set before serialize is called, either by parse finding those children or through
		// their setters.
		writer.writeRawBytes(keyInfo.toBytes(indent + "", header));
		
		writer.writeRawBytes(signedInfo.toBytes(indent + "", header));
		writer.writeRawBytes(signatureMethod.encode(indent + "", header));
		
		if(object != null)
		   writer.writeRawBytes(object.encode(indent + "", header));
		
		if(signatureValue != null)
		    writer.writeRawBytes(signatureValue.serialize(indent + "", header));
		
        writer.writeOpenTag(ELEMENT_NAME);

        return writer.getOutput();
	}
	
	public static XmlSignature parse(Node node) throws XmlException {
		XmlSignature element = new XmlSignature();
		
      // Unlike Manifest, the node is recorded before the children are checked, and the
      // empty-children test comes only after the loop.
      element.setNode(node);
		
		NodeList children = node.getChildNodes();

		for(int i = 0; i < children.getLength(); i++) {
		   
		   if(children.item(i).getLocalName() == null)
		       continue;
		   
			if(children.item(i).getLocalName().equals(labels[4])) {
				
				element.setKeyInfo(ContentGroup.parse(children.item(i)));
				
				// Each matched child ends its iteration, and a later child with the same name
				// replaces the value parsed earlier, so the last occurrence wins.
				continue;
			}
			
			if(children.item(i).getLocalName().equals(labels[2])) {
				
				element.setSignedInfo(NameElement.parse(children.item(i)));
				
				continue;
			}

			if(children.item(i).getLocalName().equals(labels[5])) {
				element.setSignatureMethod(Base64Element.parse(children.item(i)));
				continue;
			}
			if(children.item(i).getLocalName().equals(labels[6])) {
				element.setObject(TextElement.parse(children.item(i)));
				continue;
			}

			// This is the final branch in the loop body, so no continue is needed after it.
			if(children.item(i).getLocalName().equals(labels[0])) {

				element.setSignatureValue(SignatureValue.parse(children.item(i)));
			}
		}
	
		
		// Only a node with zero child nodes fails; one whose children are all text nodes passes
		// and returns an element with every field still null.
		if(children.getLength() == 0)
			throw new XmlException(labels[1]);
		
		return element;
	}
	

	public SignatureValue getSignatureValue() {
		return signatureValue;
	}

	public void setSignatureValue(SignatureValue signatureValue) {
		this.signatureValue = signatureValue;
	}

	public Base64Element getSignatureMethod() {
		return signatureMethod;
	}
	
	public void setSignatureMethod(Base64Element signatureMethod) {
		this.signatureMethod = signatureMethod;
	}

	public ContentGroup getKeyInfo() {
		return keyInfo;
	}

	public void setKeyInfo(ContentGroup keyInfo) {
		this.keyInfo = keyInfo;
	}

	public NameElement getSignedInfo() {
		return signedInfo;
	}

	public void setSignedInfo(NameElement signedInfo) {
		this.signedInfo = signedInfo;
	}

	public TextElement getObject() {
		return object;
	}

	public void setObject(TextElement object) {
		this.object = object;
	}
}
