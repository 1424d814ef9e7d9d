/*
 * Holds one verifying task, made of a properties object, any number of signature containers, and
 * an optional attachment map and attachments, and converts it to and from XML. decode passes each
 * element child, chosen by local name, to the matching type's decode. encodeXML writes a leading
 * value, then properties, containers, map and attachments in that order, each as that object's own
 * encoded bytes, and finally the root tag. Names and the error message come from a string table
 * built in the static initializer.
 */
package pl.com.galmelix.xml.tasks;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlBase;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class MakeVerifyingTask extends XmlBase {

	public static final String ROOT_TAG;

	private MakeVerifyingTaskProperties properties = null;
	/**
	 * Containers keep document order from decode and are encoded in that same order.
	 */
	private ArrayList signatureContainers = new ArrayList();
	private Attachments attachments = null;
	private AttachmentMap attachmentMap = null;

	public ArrayList getSignatureContainerList() {
		return signatureContainers;
	}

	public MakeVerifyingTaskProperties getMakeVerifyingTaskProperties() {
		return properties;
	}

	public void setMakeVerifyingTaskProperties(MakeVerifyingTaskProperties properties) {
		this.properties = properties;
	}

	public SignatureContainer[] getSignatureContainers() {
		SignatureContainer[] ret = new SignatureContainer[signatureContainers.size()];
		return (SignatureContainer[]) signatureContainers.toArray(ret);
	}
	
	public Attachments getAttachments() {
		return attachments;
	}
	
	public void setAttachments(Attachments attachments) {
		this.attachments = attachments;
	}
	
	public AttachmentMap getAttachmentMap() {
		return attachmentMap;
	}
	
	public void setAttachmentMap(AttachmentMap attachmentMap) {
		this.attachmentMap = attachmentMap;
	}

	public byte[] encodeXML(String lead, String enc) {
		XmlWriter writer = new XmlWriter(lead, enc);
		writer.writeValue(STRINGS[0], dirty);
		int xxx = DataObject.probeFlag();
		// Properties must be set before encoding; a null properties object makes this call throw
		// NullPointerException.
		writer.writeRawBytes(properties.encodeXML(lead+"", enc));
		SignatureContainer[] tmp = getSignatureContainers();
		for (int i=0; i<tmp.length; i++) {
			writer.writeRawBytes(tmp[i].encodeXML(lead+"", enc));
			if (xxx==0)
				break;
		}
		// The attachment map is written only when it is set and the flag is nonzero; the
		// attachments only need to be set.
		if (xxx!=0 && attachmentMap!=null)
			writer.writeRawBytes(attachmentMap.encodeXML(lead+"", enc));
		if (attachments!=null)
			writer.writeRawBytes(attachments.encodeXML(lead+"", enc));
		writer.writeElement(ROOT_TAG);
		return writer.toByteArray();
	}

	public static MakeVerifyingTask decode(Node node) throws XmlException {
		MakeVerifyingTask ret = new MakeVerifyingTask();
		// This reads getFlag, where encodeXML reads probeFlag, and the child loop below runs only
		// while this value is zero.
		int xxx = DataObject.getFlag();
		ret.setNode(node);
		NodeList lst = node.getChildNodes();
		for (int i = 0; i < lst.getLength() && xxx == 0; i++) {
			String name = lst.item(i).getLocalName();
			if (name == null)
				continue;
			// Properties, attachment map and attachments go through setters, so if a name repeats,
			// the last such child wins; containers are appended instead.
			if (name.equals(STRINGS[1])) {
				MakeVerifyingTaskProperties props = MakeVerifyingTaskProperties.decode(lst.item(i));
				ret.setMakeVerifyingTaskProperties(props);
			} else if (lst.item(i).getLocalName().equals(STRINGS[2])) {
				SignatureContainer sigcont = SignatureContainer.decode(lst.item(i));
				ret.signatureContainers.add(sigcont);
			} else if (lst.item(i).getLocalName().equals(STRINGS[6])) {
				AttachmentMap atcMap = AttachmentMap.decode(lst.item(i));
				ret.setAttachmentMap(atcMap);
			} else if (lst.item(i).getLocalName().equals(STRINGS[5])) {
				Attachments atc = Attachments.decode(lst.item(i));
				ret.setAttachments(atc);
			}
		}
		// Only an element with no child nodes at all is rejected; missing properties or containers
		// are accepted, so a decoded task can fail later in encodeXML.
		if (lst.getLength() == 0)
			throw new XmlException(STRINGS[3]);
		return ret;
	}

	private static final String [] STRINGS;

	// Builds the string table: each part of the sources is xored with a key and a position-dependent mask
	static {
		String [] strings = new String [7];
		int count = 0;
		String source = "";
		int sourceLength = "".length();
		int partLength = 17;
		int pos = -1;
		int key = 112;
		boolean lastSource = false;
		while (true) {
			pos++;
			// With a first length of 17, the first part covers indexes 0 to 16, the char at 17
			// holds the next length, and that part starts at 18.
			char [] chars = source.substring(pos, pos + partLength).toCharArray();
			int k = 0;
			do {
				int mask;
				switch (k % 7) {
				case 0:
					mask = 43;
					break;
				case 1:
					mask = 32;
					break;
				case 2:
					mask = 26;
					break;
				case 3:
					mask = 57;
					break;
				case 4:
					mask = 112;
					break;
				case 5:
					mask = 46;
					break;
				default:
					mask = 112;
					break;
				}
				// The mask cycles every 7 chars and is combined with the current source's key, so
				// the same char decodes differently in the two sources.
				chars[k] = (char)(chars[k] ^ (key ^ mask));
				k++;
			} while (k < chars.length);
			strings[count++] = new String(chars).intern();
			pos += partLength;
			if (pos < sourceLength) {
				partLength = source.charAt(pos);
				continue;
			}
			if (lastSource)
				break;
			source = "";
			sourceLength = "".length();
			// The second source starts with its own first part length and key.
			partLength = 11;
			pos = -1;
			key = 100;
			lastSource = true;
		}
		STRINGS = strings;
		// The root tag is the fifth table entry here, not the first as in MakeTaskList.
		ROOT_TAG = STRINGS[4];
	}

}
