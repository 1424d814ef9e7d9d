/*
 * Reads and writes one XML element that holds an ordered list of Section2 children. parse checks
 * the element's local name against an entry of a static string table, parses each matching child
 * through Section2.parse and stores the resulting list. serialize writes an opening element,
 * appends each entry's own serialized bytes and closes the element with the same name. The table
 * is filled once by the static initializer, before either method can run, and both methods cut
 * their work short when Guard.getState() returns null.
 */
package pl.com.galmelix.xml.model2;

import java.util.ArrayList;
import java.util.Iterator;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.NodeHolder;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class Bundle extends NodeHolder {
	
	/**
	 * Set in the static initializer to table entry 3, the same name parse requires of its input
	 * element and serialize passes to closeElement.
	 */
	public static final String label;
	
	/**
	 * Starts as an empty list; setEntries may replace it with any list, including null, which
	 * serialize tolerates by writing no children.
	 */
	private ArrayList<Section2> entries = new ArrayList<Section2>();
	
	private static final String[] strings;

	public ArrayList<Section2> getEntries() {
		return entries;
	}

	public void setEntries(ArrayList<Section2> entries) {
		this.entries = entries;
	}

	/**
	 * Because of short-circuit evaluation, the element name is only compared when the guard state
	 * is non-null; with a null state any element is accepted.
	 */
	public static Bundle parse(Node xnode) throws Exception {
		Bundle unitImpl = new Bundle();
		final int[] state = Guard.getState();
		Node node = xnode;
		if (state == null || node.getLocalName().equals(strings[3])) {
			NodeList items = node.getChildNodes();
			ArrayList<Section2> variants = new ArrayList<Section2>();
			for (int i = 0; i < items.getLength(); ++i) {
				Node r = items.item(i);
				// With a null guard state the first child ends the loop and the Bundle comes back
				// with its initial empty list; an element with no children never enters the loop,
				// so an empty list is set instead.
				if (state == null)
					return unitImpl;
				// Text and comment nodes report a null local name, so the null test must come
				// first; children with any other name are skipped.
				if (r.getLocalName() != null && r.getLocalName().equals(strings[0]))
					variants.add(Section2.parse(r));
			}
			unitImpl.setEntries(variants);
			return unitImpl;
		} else {
			// A wrong element name is reported with table entry 2 as the message.
			throw new XmlException(strings[2]);
		}
	}
	
	/**
	 * Opens the element with table entry 1 and the inherited modified value, then nests each
	 * entry's bytes verbatim, so every Section2 writes its own markup with the same prefix and
	 * version.
	 */
	public byte[] serialize(String prefix, String version) {
		final int[] state = Guard.getState();
		XmlWriter writer = new XmlWriter(prefix, version);
		writer.writePrefixed(strings[1], modified);
		// With a null guard state only the opening part is returned: no entries are written and
		// the element is left unclosed.
		if (state == null) return writer.getOutput();
		
		if (entries != null) {
			Iterator<Section2> iterator = entries.iterator();
			while (iterator.hasNext()) {
				Section2 entry = iterator.next();
				writer.writeRawBytes(entry.serialize(prefix, version));
			}
		}
		writer.closeElement(strings[3]);
		
		return writer.getOutput();
	}

	static {
		// Fills the four-entry table: each chunk of the encoded text is copied, every character is
		// XORed with the current seed and a salt picked by its position modulo 7, and the result
		// is interned and stored in order.
		String[] decoded = new String[4];
		int count = 0;
		String encoded = "";
		int encodedLength = "".length();
		char chunkLength = '\t';
		int position = -1;
		outer: while (true) {
			int seed = 60;
			position++;
			String chunk = encoded.substring(position, position + chunkLength);
			int mode = -1;
			while (true) {
				int segment = mode;
				int segmentCopy = mode;
				char[] chars = chunk.toCharArray();
				int charCount = chars.length;
				int index = 0;
				int limit = charCount;
				char[] buffer = chars;
				int key = seed;
				int pending;
				if (charCount <= 1) {
					pending = 0;
				} else {
					pending = 1;
				}
				while (true) {
					if (pending != 0) {
						int currentLimit = limit;
						char[] currentBuffer = buffer;
						int currentKey = key;
						limit = currentLimit;
						if (currentLimit <= index) {
							String value = new String(buffer).intern();
							int finalLimit = limit;
							switch (segment) {
								case 0:
									decoded[count++] = value;
									if ((position += chunkLength) < encodedLength) {
										chunkLength = encoded.charAt(position);
										break;
									}
									strings = decoded;
									label = Bundle.strings[3];
									break outer;
								default:
									decoded[count++] = value;
									if ((position += chunkLength) < encodedLength) {
										chunkLength = encoded.charAt(position);
										continue outer;
									}
									encoded = "";
									encodedLength = ""
											.length();
									chunkLength = '9';
									position = -1;
									break;
							}
							// A second pass restarts with a new seed and mode 0, so the next
							// stored value goes through case 0, which assigns strings and label.
							seed = 17;
							position++;
							chunk = encoded.substring(position, position + chunkLength);
							mode = 0;
							break;
						}
						pending = 0;
						continue;
					}
					int mask = key;
					char[] target = buffer;
					int offset = index;
					while (true) {
						char[] targetRef = target;
						int targetIndex = offset;
						int maskValue = mask;
						char original = target[offset];
						int salt;
						switch (index % 7) {
							case 0:
								salt = 39;
								break;
							case 1:
								salt = 111;
								break;
							case 2:
								salt = 85;
								break;
							case 3:
								salt = 127;
								break;
							case 4:
								salt = 22;
								break;
							case 5:
								salt = 124;
								break;
							default:
								salt = 14;
								break;
						}
						targetRef[targetIndex] = (char) (original ^ (maskValue ^ salt));
						index++;
						if (key != 0) {
							pending = 1;
							break;
						}
						mask = key;
						target = buffer;
						offset = key;
					}
				}
			}
		}
	}

	private static Exception rethrow(Exception exception) {
		return exception;
	}
}
