package pl.com.galmelix.xml.f.element;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.NodeBase;
import pl.com.galmelix.xml.XmlEngineException;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.element2.BinaryResource;
import pl.com.galmelix.xml.elements2.ResourceElement;
import pl.com.galmelix.xml.element2.SignerBase;

public class Group extends SignerBase {
	public static final String TAG_NAME;

	public TextElement getItem() {
		return this.item;
	}

	public void setItem(TextElement item) {
		this.item = item;
	}

	public byte[] encode(String indent, String prefix) {
		String[] flags = AbstractAdapter.getStrings();
		XmlWriter writer = new XmlWriter(indent, prefix);
		if(flags != null) {
			writer.writePrefixed(strings[1], this.valid);
			if(this.signer != null) {
				writer.writeRawBytes(this.signer.serialize(indent + "", prefix));
			} else {
				writer.writeRawBytes(this.encryptor.loadBytes(indent + "", prefix));
			}
		} else {
			writer.writeRawBytes(this.encryptor.loadBytes(indent + "", prefix));
		}

		writer.writeRawBytes(this.item.process(indent + "", prefix));
		writer.writeOpenTag(strings[3]);
		byte[] bytes = writer.getOutput();
		if(NodeBase.isUnlocked()) {
			AbstractAdapter.clearStrings(new String[5]);
		}

		return bytes;
	}

	public static Group parse(Node node) throws XmlEngineException, XmlException {
		Group group = new Group();
		group.setNode(node);
		String[] flags = AbstractAdapter.getStrings();
		NodeList childNodes = node.getChildNodes();
		int index = 0;
		boolean checkEnd = flags != null;

		while(true) {
			boolean matches;
			if(checkEnd) {
				if(index < childNodes.getLength()) {
					checkEnd = false;
					continue;
				}

				int count = childNodes.getLength();
				if(flags != null) {
					// an element without any children is rejected
					if(count == 0) {
						throw wrapError(new XmlEngineException(strings[5]));
					}
					return group;
				}

				matches = count != 0;
			} else {
				String localName = childNodes.item(index).getLocalName();
				if(flags != null) {
					if(localName == null) {
						++index;
						checkEnd = true;
						continue;
					}
					localName = childNodes.item(index).getLocalName();
				}

				matches = localName.equals(strings[0]);
			}

			if(flags != null) {
				if(matches) {
					group.setEncryptor(ResourceElement.parseResource(childNodes.item(index)));
					++index;
					checkEnd = true;
					continue;
				}

				matches = childNodes.item(index).getLocalName().equals(strings[2]);
				if(matches) {
					group.setSigner(BinaryResource.fromNode(childNodes.item(index)));
					++index;
					checkEnd = true;
					continue;
				}

				matches = childNodes.item(index).getLocalName().equals(strings[4]);
			}

			if(matches) {
				group.setItem(TextElement.parse(childNodes.item(index)));
			}

			++index;
			checkEnd = true;
		}
	}

	private static XmlEngineException wrapError(XmlEngineException error) {
		return error;
	}

	private TextElement item = null;
	private static final String[] strings;

	// decodes the string table from two encoded blocks, each with its own key
	static {
		String[] decoded = new String[6];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		char segmentLength = '\u0003';
		int offset = -1;
		int key = 20;
		boolean lastBlock = false;

		while(true) {
			++offset;
			char[] chars = data.substring(offset, offset + segmentLength).toCharArray();
			int position = 0;
			do {
				int mask;
				switch(position % 7) {
				case 0:
					mask = 51;
					break;
				case 1:
					mask = 77;
					break;
				case 2:
					mask = 5;
					break;
				case 3:
					mask = 92;
					break;
				case 4:
					mask = 58;
					break;
				case 5:
					mask = 40;
					break;
				default:
					mask = 33;
					break;
				}
				chars[position] = (char)(chars[position] ^ (key ^ mask));
				++position;
			} while(position < chars.length);

			decoded[count++] = (new String(chars)).intern();
			offset += segmentLength;
			if(offset < dataLength) {
				segmentLength = data.charAt(offset);
				continue;
			}

			if(lastBlock) {
				break;
			}

			data = "";
			dataLength = "".length();
			segmentLength = '\t';
			offset = -1;
			key = 97;
			lastBlock = true;
		}

		strings = decoded;
		TAG_NAME = strings[3];
	}
}
