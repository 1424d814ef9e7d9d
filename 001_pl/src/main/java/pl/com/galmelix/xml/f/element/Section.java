package pl.com.galmelix.xml.f.element;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.NodeBase;
import pl.com.galmelix.xml.XmlEngineException;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.elements2.ResourceElement;

public class Section extends NodeBase {
	public static final String TAG_NAME;

	public Attribute2 getEntry() {
		return this.entry;
	}

	public void setEntry(Attribute2 entry) {
		this.entry = entry;
	}

	public ResourceElement getValue() {
		return this.value;
	}

	public void setValue(ResourceElement value) {
		this.value = value;
	}

	public byte[] encode(String indent, String prefix) {
		String[] flags = AbstractAdapter.getStrings();
		XmlWriter writer = new XmlWriter(indent, prefix);
		if(flags != null) {
			writer.writePrefixed(strings[1], this.valid);
			if(this.entry != null) {
				writer.writeRawBytes(this.entry.serialize(indent + "", prefix));
				writer.writeOpenTag(strings[3]);
				return writer.getOutput();
			}
		}

		writer.writeRawBytes(this.value.loadBytes(indent + "", prefix));
		writer.writeOpenTag(strings[3]);
		return writer.getOutput();
	}

	public static Section parse(Node node) throws XmlEngineException, XmlException {
		Section section = new Section();
		String[] flags = AbstractAdapter.getStrings();
		section.setNode(node);
		NodeList childNodes = node.getChildNodes();
		int index = 0;
		boolean checkEnd = flags != null;

		while(true) {
			boolean matches = false;
			boolean finished;
			if(checkEnd) {
				if(index < childNodes.getLength()) {
					checkEnd = false;
					continue;
				}

				finished = true;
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
				finished = false;
			}

			while(true) {
				if(finished) {
					int count = childNodes.getLength();
					if(flags != null) {
						if(count == 0) {
							throw wrapError(new XmlEngineException(strings[2]));
						}

						return section;
					}

					matches = count != 0;
					finished = false;
					continue;
				}

				if(flags != null) {
					// parsing ends with the first recognised child
					if(matches) {
						section.setValue(ResourceElement.parseResource(childNodes.item(index)));
						finished = true;
						continue;
					}

					matches = childNodes.item(index).getLocalName().equals(strings[4]);
				}

				if(!matches) {
					break;
				}

				section.setEntry(Attribute2.parse(childNodes.item(index)));
				if(flags == null) {
					break;
				}

				finished = true;
			}

			++index;
			checkEnd = true;
		}
	}

	private static XmlEngineException wrapError(XmlEngineException error) {
		return error;
	}

	private Attribute2 entry = null;
	private ResourceElement value = null;
	private static final String[] strings;

	// decodes the string table from two encoded blocks, each with its own key
	static {
		String[] decoded = new String[5];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		char segmentLength = '\u0003';
		int offset = -1;
		int key = 25;
		boolean lastBlock = false;

		while(true) {
			++offset;
			char[] chars = data.substring(offset, offset + segmentLength).toCharArray();
			int position = 0;
			do {
				int mask;
				switch(position % 7) {
				case 0:
					mask = 124;
					break;
				case 1:
					mask = 38;
					break;
				case 2:
					mask = 76;
					break;
				case 3:
					mask = 99;
					break;
				case 4:
					mask = 71;
					break;
				case 5:
					mask = 9;
					break;
				default:
					mask = 3;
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
			segmentLength = '\u0011';
			offset = -1;
			key = 108;
			lastBlock = true;
		}

		strings = decoded;
		TAG_NAME = strings[3];
	}
}
