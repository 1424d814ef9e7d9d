/*
 * Models a part element that either wraps a signature element or carries label, sender and
 * recipient attributes with a byte payload, and converts it to and from XML. parse reads the three
 * attributes first, because the child loop depends on the label and recipient they set. It then
 * sorts the children into signature, serialized element text or text payload, and finally marks
 * the part complete. serialize takes the signature path when one is present; otherwise it writes
 * the attributes and payload, with the complete flag choosing the argument passed to
 * writeBlankLine.
 */
package pl.com.galmelix.xml.document;

import java.net.URISyntaxException;

import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactoryConfigurationError;

import org.w3c.dom.DOMException;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import org.apache.xml.security.c14n.CanonicalizationException;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeHolder;
import pl.com.galmelix.xml.XmlUtil;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.elements.SignatureElement;

public class Part extends XmlNodeHolder {
	public static final String tag = decode("");
	private static final String[] lookupStrings = new String[] {decode(""), decode(""), decode(""), decode(""), decode("")};
	/**
	 * Set only by parse, so a part built through setters keeps false and serialize passes the
	 * inherited active flag instead of false.
	 */
	private boolean complete = false;
	private String label = null;
	private String sender = null;
	private String recipient = null;
	private byte[] payload = null;
	private SignatureElement signature = null;

	// XOR-decodes an embedded string; the first character is always processed
	private static String decode(String encoded) {
		int[] key = {111, 31, 8, 58, 5};
		char[] chars = encoded.toCharArray();
		int index = 0;
		do {
			chars[index] = (char) (chars[index] ^ key[index % 5]);
			index++;
		} while (index < chars.length);
		return new String(chars).intern();
	}

	public SignatureElement getSignature() {
		return signature;
	}

	public void setSignature(SignatureElement signature) {
		this.signature = signature;
	}
	
	public String getSender() {
		return sender;
	}
	
	public void setSender(String sender) {
		this.sender = sender;
	}
	
	public String getRecipient() {
		return recipient;
	}
	
	public void setRecipient(String recipient) {
		this.recipient = recipient;
	}
	
	public byte[] getPayload() {
		return payload;
	}
	
	public void setPayload(byte[] payload) {
		this.payload = payload;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public byte[] serialize(String parentTag, String charSet) {
		XmlWriter xmlWriter = new XmlWriter(parentTag, charSet);
		// A signature takes priority: in this case the attributes and payload are not written at
		// all.
		if (this.signature != null) {
			xmlWriter.writePrefixed(Settings2.getPrefix()+tag, active);
			xmlWriter.writeRawBytes(this.signature.serialize("", charSet));
			xmlWriter.writeOpenTag(Settings2.getPrefix()+tag);
			return xmlWriter.getOutput();
		}
		xmlWriter.writeIndented(Settings2.getPrefix()+tag);

		// Attribute names use the same lookup entries 1, 2 and 4 that parse reads, so a parsed
		// part writes back the same attribute set.
		if (this.label != null) xmlWriter.writeAttribute(lookupStrings[1], this.label);

		if (this.sender != null) xmlWriter.writeAttribute(lookupStrings[2], this.sender);
		
		if (this.recipient != null) xmlWriter.writeAttribute(lookupStrings[4], this.recipient);

		// With no payload, writeBlankLine(true) is the last call and the writer call with the tag
		// is never made.
		if (this.payload == null) {
			xmlWriter.writeBlankLine(true);
			return xmlWriter.getOutput();
		}
		
		if (!this.complete) {
			xmlWriter.writeBlankLine(active);
		} else {
			xmlWriter.writeBlankLine(false);
		}
		xmlWriter.writeBytes(this.payload);
		xmlWriter.writeOpenTag(Settings2.getPrefix()+tag);
		return xmlWriter.getOutput();
	}
	

	public static Part parse(Node node) throws DOMException, XmlException, URISyntaxException, CanonicalizationException, TransformerFactoryConfigurationError, TransformerException {
		Part part = new Part();
		part.setNode(node);
		NamedNodeMap nodeMap = node.getAttributes();
		Node attr = null;
		// Each attribute is set only when present and its field stays null otherwise; the
		// recipient must be read before the child loop, which tests it.
		attr = nodeMap.getNamedItem(lookupStrings[1]);
		if (attr != null) part.setLabel(nodeMap.getNamedItem(lookupStrings[1]).getNodeValue());

		attr = nodeMap.getNamedItem(lookupStrings[2]);
		if (attr != null) part.setSender(nodeMap.getNamedItem(lookupStrings[2]).getNodeValue());

		attr = nodeMap.getNamedItem(lookupStrings[4]);
		if (attr != null) part.setRecipient(nodeMap.getNamedItem(lookupStrings[4]).getNodeValue());
		NodeList nodes = node.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			Node current = nodes.item(i);
			if (current != null) {
				String nodeName = current.getLocalName();
				if (nodeName != null) {
					// A signature child clears any payload taken from an earlier text node, though
					// a later text node can set it again.
					if (nodes.item(i).getLocalName().equals(lookupStrings[3])) {
						part.setSignature(SignatureElement.parse(nodes.item(i)));
						part.setPayload((byte[])null);
						continue;
					}
					// other named children are stored serialized unless the recipient rules them out
					if (part.getRecipient() == null || part.getRecipient().equals(lookupStrings[0])) {
						Node node2 = nodes.item(i);
						// The serialized child is turned into a String with the platform default
						// charset and overwrites the sender attribute value. With several such
						// children, the last one wins.
						String sb = new String(XmlUtil.serializeNode(node2));
						part.setSender(sb);
					}
					continue;
				}

				// Only nodes without a local name, such as text, reach this point. When a label is
				// set, each such node replaces the payload with its value bytes in the default
				// charset.
				Node node2 = nodes.item(i);
				if (part.getLabel() != null) {
					part.setPayload(node2.getNodeValue().getBytes());
					continue;
				}

				nodeName = node2.getLocalName();
				if (nodeName != null) {
					if (node2.getLocalName().equals(lookupStrings[3]))
					{
						part.setSignature(SignatureElement.parse(node2));
						continue;
					}
				}	

				// Without a label, only text nodes become the payload, and the last one read is
				// kept.
				if (node2.getNodeType() == Node.TEXT_NODE)
				{
					part.setPayload(node2.getNodeValue().getBytes());
				}
			}
		}
		// Marks the part as parsed, which makes serialize pass false to writeBlankLine whenever a
		// payload exists.
		part.complete = true;
		return part;
	}
}
