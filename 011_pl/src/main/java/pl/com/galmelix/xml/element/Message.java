package pl.com.galmelix.xml.element;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.elements.ResourceLocation;

public class Message extends XmlNodeBase {
	public static final String TAG;

	private Parameter parameter = null;

	public Parameter getParameter() {
		return parameter;
	}

	public void setParameter(Parameter parameter) {
		this.parameter = parameter;
	}
	
	private ResourceLocation body = null;

	public ResourceLocation getBody() {
		return body;
	}

	public void setBody(ResourceLocation body) {
		this.body = body;
	}
	
	public byte[] encode(String key, String indent) {
		String keyIndent = key + "";
		
		XmlWriter result = new XmlWriter(key, indent);
		result.openElement(decodedStrings[1], valid);
		// the body is only written when there is no parameter
		if (parameter != null)
			result.write(parameter.encode(keyIndent, indent));
		else
			result.write(body.encode(keyIndent, indent));
		
		result.writeOpenTag(TAG);
		return result.getOutput();
	}
	
	public static Message parse(Node node) throws XmlException {
		Message result = new Message();
		result.setNode(node);
		
		NodeList children = node.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			String name = children.item(i).getLocalName();
			// only the first body or parameter element is read
			if (name != null && name.equals(decodedStrings[0])) {
				ResourceLocation rl = ResourceLocation.fromNode(children.item(i));
				result.setBody(rl);
				break;
			} else if (name != null && name.equals(decodedStrings[3])) {
				Parameter parameter = Parameter.parse(children.item(i));
				result.setParameter(parameter);
				break;
			}
		}
		if (children.getLength() == 0) {
			throw new XmlException(decodedStrings[4]);
		}
		
		return result;
	}
	private static final String[] decodedStrings;

	// decodes the string table from two encoded blocks
	static {
		String[] strings = new String[5];
		int count = 0;
		String encoded = "";
		int encodedLength = "".length();
		char blockSize = '\u0003';
		int position = -1;
		int key = 44;
		boolean lastBlock = false;
		while (true) {
			position++;
			char[] c = encoded.substring(position, position + blockSize).toCharArray();
			int j = 0;
			do {
				int mask;
				switch (j % 7) {
				case 0:
					mask = 22;
					break;
				case 1:
					mask = 107;
					break;
				case 2:
					mask = 34;
					break;
				case 3:
					mask = 57;
					break;
				case 4:
					mask = 24;
					break;
				case 5:
					mask = 71;
					break;
				default:
					mask = 67;
					break;
				}
				c[j] = (char) (c[j] ^ (key ^ mask));
				j++;
			} while (j < c.length);

			strings[count++] = new String(c).intern();

			position += blockSize;
			if (position < encodedLength) {
				blockSize = encoded.charAt(position);
			} else if (lastBlock) {
				break;
			} else {
				encoded = "";
				encodedLength = "".length();
				blockSize = '\f';
				position = -1;
				key = 99;
				lastBlock = true;
			}
		}
		decodedStrings = strings;
		TAG = decodedStrings[2];
	}
}
