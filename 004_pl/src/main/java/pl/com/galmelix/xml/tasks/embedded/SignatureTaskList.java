package pl.com.galmelix.xml.tasks.embedded;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.NodeHolder;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

/**
 * This class represents list of signed tasks.
 */
public class SignatureTaskList extends NodeHolder  {
	/**
	 * Tag name of the list element.
	 */
	public static final String LIST_TAG;
	
	private ArrayList parts = new ArrayList();
	private ArrayList signatures = new ArrayList();

	/**
	 * Allows to read parts stored in this object, in form of array.
	 * @return array of parts.
	 */
	public Document2[] getPartArray() {
		Document2 tmp[] = new Document2[parts.size()];
		return (Document2[]) parts.toArray(tmp);
	}
	
	/**
	 * Allows to operate with parts as a list.
	 * @return list of parts.
	 */
	public ArrayList getParts() {
		return parts;
	}
	
	/**
	 * Returns array of task signatures.
	 * @return array of signatures.
	 */
	public SignatureTask2[] getSignatureArray() {
		SignatureTask2 tmp[] = new SignatureTask2[signatures.size()];
		return (SignatureTask2[]) signatures.toArray(tmp);
	}
	
	/**
	 * Returns signatures as a list.
	 * @return returns list of signatures.
	 */
	public ArrayList getSignatures() {
		return signatures;
	}
		
	public byte[] serialize(String tabPrefix, String encoding) {
		XmlWriter outputWriter = new XmlWriter(tabPrefix, encoding);	
		outputWriter.writePrefixed(TAGS[4], modified);
		
		if (this.getParts().size() > 0) {
			Document2 children[] = this.getPartArray();
			
			for (int i=0; i<children.length; i++) {
				outputWriter.writeRawBytes(children[i].toBytes(tabPrefix + "", encoding));
			}
		}
		
		if (this.getSignatures().size() > 0) {
			SignatureTask2 children[] = this.getSignatureArray();
			
			for (int i=0; i<children.length; i++) {
				outputWriter.writeRawBytes(children[i].serialize(tabPrefix + "", encoding));
			}
		}
		
		outputWriter.writeOpenTag(LIST_TAG);
		
		return outputWriter.getOutput();
	}
	
	/**
	 * Allows to decode node representing list of signed tasks.
	 * @param node node to decode.
	 * @return TaskList object created from specified Node.
	 * @throws XmlException signalizes XML format problem.
	 */
	public static SignatureTaskList decode(Node node) throws XmlException {
		SignatureTaskList result = new SignatureTaskList();
		result.setNode(node);
		
		NodeList children = node.getChildNodes();
		
		for (int i=0; i < children.getLength(); i++) {
			String name = children.item(i).getLocalName();
			
			if (name != null) {
				name = children.item(i).getLocalName();
				if (name.equals(TAGS[0])) {
					Document2 task = Document2.parse(children.item(i));
					result.parts.add(task);
				} else if (children.item(i).getLocalName().equals(TAGS[2])) {
					SignatureTask2 signatureTask = SignatureTask2.decode(children.item(i));
					result.signatures.add(signatureTask);
				}
			}
		}
		
		if (children.getLength() == 0) {
			throw new XmlException(TAGS[1]);
		}
		
		return result;
	}
	
	private static final String[] TAGS;	
	
	static {
		String[] decoded = new String[5];
		int count = 0;
		String data = "";
		int length = "".length();
		char chunkLength = '\u0014';
		int pos = -1;
		int key = 74;
		boolean lastPart = false;
		
		while (true) {
			char[] chars = data.substring(++pos, pos + chunkLength).toCharArray();
			int index = 0;
			
			// each character is XORed with the part key and a rotating mask
			do {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 101;
					break;
				case 1:
					mask = 31;
					break;
				case 2:
					mask = 8;
					break;
				case 3:
					mask = 17;
					break;
				case 4:
					mask = 44;
					break;
				case 5:
					mask = 95;
					break;
				default:
					mask = 44;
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
			chunkLength = '\u0010';
			pos = -1;
			key = 40;
			lastPart = true;
		}
		
		TAGS = decoded;
		LIST_TAG = TAGS[3];
	}
}
