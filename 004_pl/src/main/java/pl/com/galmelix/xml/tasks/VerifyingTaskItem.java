/*
 * Holds one verification item (a signature container and an ordered list of signatures) and
 * converts it to and from XML. decode hands a DOM node's element children, by local name, to
 * Signature.decode or SignatureContainer.decode. encodeXML writes the container first and then
 * each signature through an XmlWriter. Both methods read DataObject.isDisabled() once per call.
 * When it is true, decode reads no children and encodeXML stops after the first signature. Element
 * names and the error text come from lookupStrings.
 */
package pl.com.galmelix.xml.tasks;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.NodeHolder;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class VerifyingTaskItem extends NodeHolder {
	private static final long serialVersionUID = -3621910850605219451L;

	public static final String ELEMENT_NAME;

	private SignatureContainer signatureContainer = null;
	/**
	 * This is a raw list. addSignature and decode only add Signature objects, and getSignatures
	 * depends on that, because toArray into a Signature[] rejects any other element type.
	 */
	private ArrayList signatures = new ArrayList();

	public ArrayList getSignatureList() {
		return signatures;
	}

	public SignatureContainer getSignatureContainer() {
		return signatureContainer;
	}

	public void setSignatureContainer(SignatureContainer signatureContainer) {
		this.signatureContainer = signatureContainer;
	}

	public Signature[] getSignatures() {
		Signature[] result = new Signature[signatures.size()];
		return (Signature[]) signatures.toArray(result);
	}

	public void addSignature(Signature signature) {
		signatures.add(signature);
	}

	public byte[] encodeXML(String indent, String encoding) {
		XmlWriter writer = new XmlWriter(indent, encoding);
		boolean customized = DataObject.isDisabled();
		writer.writePrefixed(lookupStrings[0], modified);
		// The container is written before any signature, whatever the flag is, so it must be set.
		writer.writeRawBytes(signatureContainer.encodeXML(indent + "", encoding));
		for (Signature signature: getSignatures()) {
			writer.writeRawBytes(signature.encodeXML(indent + "", encoding));
			// With the flag true the method returns after the first signature and leaves out the
			// closing lookupStrings[4] tag. For example, two signatures give the header, the
			// container and signature 1. With no signatures the closing tag is always written.
			if (customized) {
				return writer.getOutput();
			}
		}
		writer.writeOpenTag(lookupStrings[4]);
		return writer.getOutput();
	}

	public static VerifyingTaskItem decode(Node node) throws XmlException {
		VerifyingTaskItem result = new VerifyingTaskItem();
		boolean customized = DataObject.isDisabled();
		result.setNode(node);
		NodeList nl = node.getChildNodes();
		for (int i = 0; i < nl.getLength(); ++i) {
			// With the flag true the loop exits at once, so the container stays unset and the
			// signature list stays empty.
			if (customized) {
				break;
			}
			String name = nl.item(i).getLocalName();
			// Text and other non-element children have a null local name and are skipped.
			if (name == null) {
				continue;
			}
			// Signatures accumulate in document order, a later container replaces an earlier one,
			// and other names are ignored.
			if (name.equals(lookupStrings[1])) {
				Signature signature = Signature.decode(nl.item(i));
				result.signatures.add(signature);
			} else if (nl.item(i).getLocalName().equals(lookupStrings[2])) {
				result.setSignatureContainer(SignatureContainer.decode(nl.item(i)));
			}
		}
		// Only a node with no children at all is rejected; an item with zero signatures is
		// accepted, unlike a task with zero items.
		if (nl.getLength() == 0) {
			throw new XmlException(lookupStrings[3]);
		}
		return result;
	}

	private static final String[] lookupStrings;
	// Decodes the obfuscated string table.
	static {
		// Uses the same two-pass chunked XOR scheme as VerifyingTask, with its own keys, seeds and
		// starting chunk sizes, and fills five entries. ELEMENT_NAME is entry 4.
		String[] strings = new String[5];
		int dataIndex = 0;
		String escapedData = "";
		int escapedDataLength = "".length();
		int chunkSize = '\u0011';
		int position = -1;
		int seed = 63;
		boolean secondPart = false;
		while (true) {
			position++;
			String chunk = escapedData.substring(position, position + chunkSize);
			char[] chars = chunk.toCharArray();
			int charIndex = 0;
			do {
				int key;
				switch (charIndex % 7) {
				case 0:
					key = 103;
					break;
				case 1:
					key = 84;
					break;
				case 2:
					key = 67;
					break;
				case 3:
					key = 67;
					break;
				case 4:
					key = 108;
					break;
				case 5:
					key = 17;
					break;
				default:
					key = 50;
					break;
				}
				chars[charIndex] = (char) (chars[charIndex] ^ (seed ^ key));
				charIndex++;
			} while (charIndex < chars.length);
			strings[dataIndex++] = new String(chars).intern();
			position += chunkSize;
			if (position < escapedDataLength) {
				chunkSize = escapedData.charAt(position);
				continue;
			}
			if (secondPart) {
				break;
			}
			escapedData = "";
			escapedDataLength = "".length();
			chunkSize = '.';
			position = -1;
			seed = 112;
			secondPart = true;
		}
		lookupStrings = strings;
		ELEMENT_NAME = lookupStrings[4];
	}
}
