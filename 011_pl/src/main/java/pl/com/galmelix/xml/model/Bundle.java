/*
 * Maps one XML element to an object holding a Bundle2 header and a Section body, and writes it
 * back out as bytes. A static block builds the class's string table once at class load. TAG,
 * fromNode and serialize all take their element names from that table. fromNode checks the element
 * name, then hands each matching child to Bundle2.fromNode or Section.parse. serialize places the
 * header and body output between two writer calls for the same tag. Both methods first read an int
 * flag from Guard and branch on it.
 */
package pl.com.galmelix.xml.model;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

public class Bundle extends XmlNodeBase {
	public static final String TAG;
	private Bundle2 header;
	private Section body;
	private static final String[] names;

	// decodes the string table: chunks of two data strings, each chunk's length stored in the char before it
	static {
		String[] decoded = new String[5];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		char chunkLength = '1';
		int position = -1;
		int key = 15;
		boolean lastPart = false;
		while(true) {
			++position;
			char[] chars = data.substring(position, position + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch(index % 7) {
					case 0: {
						mask = 10;
						break;
					}
					case 1: {
						mask = 65;
						break;
					}
					case 2: {
						mask = 16;
						break;
					}
					case 3: {
						mask = 57;
						break;
					}
					case 4: {
						mask = 94;
						break;
					}
					case 5: {
						mask = 71;
						break;
					}
					default: {
						mask = 122;
						break;
					}
				}

				// Each char is XORed with key^mask, where mask cycles with index mod 7; with key
				// 15 and index 9, 9%7 is 2, so mask is 16 and the char is XORed with 15^16 = 31.
				chars[index] = (char)(chars[index] ^ (key ^ mask));
				++index;
			} while(index < chars.length);

			decoded[count++] = new String(chars).intern();
			// After a chunk, position points at the char that holds the next chunk's length; the
			// ++position at the top of the loop then steps past that char.
			position += chunkLength;
			if(position < dataLength) {
				chunkLength = data.charAt(position);
				continue;
			}

			if(lastPart) {
				break;
			}

			// When the first data string runs out, the loop restarts on a second string with its
			// own starting length and key, and lastPart makes the next exhaustion end the loop.
			data = "";
			dataLength = data.length();
			chunkLength = '\u0014';
			position = -1;
			key = 78;
			lastPart = true;
		}

		names = decoded;
		TAG = Bundle.names[3];
	}

	public Bundle2 getHeader() {
		return this.header;
	}

	public void setHeader(Bundle2 header) {
		this.header = header;
	}

	public Section getBody() {
		return this.body;
	}

	public void setBody(Section body) {
		this.body = body;
	}

	public static Bundle fromNode(Node node) throws Exception {
		// The flag chooses between scanning every child and looking only at the first one.
		int flag = Guard.bypassMode();
		if(node.getLocalName().equals(Bundle.names[4])) {
			Bundle result = new Bundle();
			result.setNode(node);
			NodeList children = node.getChildNodes();
			int i;
			for(i = 0; i < children.getLength(); ++i) {
				String name = children.item(i).getLocalName();
				if(flag != 0) {
					// reduced path: only the first child is read
					if(name.equals(Bundle.names[2])) {
						result.setBody(Section.parse(children.item(i)));
					}

					break;
				}

				// Children with no local name, such as DOM text nodes between elements, are
				// skipped.
				if(name == null) {
					continue;
				}

				// A later child with the same name replaces the earlier result, because the
				// setters overwrite.
				if(children.item(i).getLocalName().equals(Bundle.names[2])) {
					result.setHeader(Bundle2.fromNode(children.item(i)));
				}
				else if(children.item(i).getLocalName().equals(Bundle.names[1])) {
					result.setBody(Section.parse(children.item(i)));
				}
			}

			return result;
		}
		else {
			// Any other element name is rejected with an XmlException.
			throw new XmlException(Bundle.names[0]);
		}
	}

	public byte[] serialize(String prefix, String namespace) {
		XmlWriter writer = new XmlWriter(prefix, namespace);
		int flag = Guard.bypassMode();
		writer.writePrefixed(Bundle.names[3], this.valid);
		// The header is written only when the flag is zero and a header is set; a null body is
		// skipped too, so an empty Bundle yields only the two tag writes.
		if(flag == 0 && this.header != null) {
			writer.writeRawBytes(this.header.build(prefix, namespace));
		}

		if(this.body != null) {
			writer.writeRawBytes(this.body.sign(prefix, namespace));
		}

		// Writing the same tag here puts the header bytes and then the body bytes between the two
		// tag writes.
		writer.writeOpenTag(Bundle.names[3]);
		return writer.getOutput();
	}
}
