package pl.com.galmelix.xml.tasks.embedded;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.tasks.SignatureToCreate;

/**
 * Signature task: a named signature with optional key information.
 */
public class SignatureTask2 extends TaskBase {
	/**
     * Task tag name.
     */
    public static final String SIGNATURE_ROOT;
	
	private String name = null;
	private UriBinaryAttachment keyInfo = null;
	private SignatureToCreate signature = null;
	
	/**
	 * Allows to get the name attribute of this element.
	 * @return value of the name attribute.
	 */
	public String getName() {
		return name;
	}
	
	/**
	 * Allows to set the name attribute of this element.
	 * @param name value of the name attribute.
	 */
	public void setName(String name) {
		this.name = name;
	}
	
	/**
	 * Allows to get the signature element content.
	 * @return content of the signature element.
	 */
	public SignatureToCreate getSignature() {
		return signature;
	}
	
	/**
	 * Allows to set the signature element value.
	 * @param signature value of the signature element.
	 */
	public void setSignature(SignatureToCreate signature) {
		this.signature = signature;
	}
	
	/**
	 * Allows to read the key info element.
	 * @return value of the key info element.
	 */
	public UriBinaryAttachment getKeyInfo() {
		return keyInfo;
	}
	
	/**
	 * Allows to set the key info element.
	 * @param keyInfo value of the key info element.
	 */
	public void setKeyInfo(UriBinaryAttachment keyInfo) {
		this.keyInfo = keyInfo;
	}
	
	public byte[] serialize(String tabPrefix, String encoding) {
		XmlWriter xml = new XmlWriter(tabPrefix, encoding);
		
		xml.writeIndented(LABELS[6]);
		xml.writeAttribute(LABELS[2], name);
		xml.writeBlankLine(modified);
		if (keyInfo != null) {
			xml.writeRawBytes(keyInfo.encodeXml(tabPrefix + "", encoding));
		}
		xml.writeRawBytes(signature.encodeXML(tabPrefix + "", encoding));
		if (extension != null) {
			xml.writeRawBytes(extension.encodeToXml(tabPrefix + "", encoding));
		}
		xml.writeOpenTag(LABELS[5]);
		
		return xml.getOutput();
	}
	
	/**
     * Allows to decode a signature task element.
     * @param node node to decode.
     * @return decoded signature task.
     * @throws XmlException signalizes XML format problem.
     */
	public static SignatureTask2 decode(Node node) throws XmlException {
		SignatureTask2 result = new SignatureTask2();
		result.setNode(node);
		
		NamedNodeMap attributes = node.getAttributes();
		Node attribute = attributes.getNamedItem(LABELS[1]);
		
		if (attribute != null) {
			result.setName(attributes.getNamedItem(LABELS[2]).getNodeValue());
		}
			
		NodeList nodes = node.getChildNodes();
			
		for (int i = 0; i < nodes.getLength(); i++) {
			String name = nodes.item(i).getLocalName();
				
			if (name == null) {
				continue;
			}
			name = nodes.item(i).getLocalName();
			
			if (name.equals(UriBinaryAttachment.elementName)) {
				UriBinaryAttachment keyInfo = UriBinaryAttachment.fromNode(nodes.item(i));
				result.setKeyInfo(keyInfo);
			} else if (nodes.item(i).getLocalName().equals(LABELS[0])) {
				SignatureToCreate signature = SignatureToCreate.decode(nodes.item(i));
				result.setSignature(signature);
			} else if (nodes.item(i).getLocalName().equals(LABELS[3])) {
				SignatureResult result2 = SignatureResult.decodeResult(nodes.item(i));
				result.setExtension(result2);
			}
		}
			
		if (nodes.getLength() == 0) {
			throw new XmlException(LABELS[4]);
		}
		
		return result;
	}
	
	private static final String[] LABELS;
	static {
		String[] decoded = new String[7];
		int count = 0;
		String data = "";
		int length = "".length();
		char chunkLength = '\u0011';
		int pos = -1;
		int key = 60;
		boolean lastPart = false;
		
		while (true) {
			char[] chars = data.substring(++pos, pos + chunkLength).toCharArray();
			int index = 0;
			
			// each character is XORed with the part key and a rotating mask
			do {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 9;
					break;
				case 1:
					mask = 95;
					break;
				case 2:
					mask = 60;
					break;
				case 3:
					mask = 59;
					break;
				case 4:
					mask = 72;
					break;
				case 5:
					mask = 62;
					break;
				default:
					mask = 50;
					break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			
			decoded[count++] = new String(chars).intern();
			
			if ((pos += chunkLength) < length) {
				chunkLength = data.charAt(pos);
				continue;
			}
			if (lastPart) {
				break;
			}
			data = "";
			length = "".length();
			chunkLength = '\u0019';
			pos = -1;
			key = 3;
			lastPart = true;
		}
		
		LABELS = decoded;
		SIGNATURE_ROOT = LABELS[5];
	}

}
