/*
 * Builds a digest element from a DOM node. The static block fills a five-entry string table and
 * exposes entry 0 as digest. parse reads the enabled flag, loads the node itself, then attaches
 * the first child whose local name matches the resource or binary entry. compute passes table
 * entry 4 to the inherited build.
 */
package pl.com.galmelix.xml.elements;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.element.BaseElement;
import pl.com.galmelix.xml.element.BinaryDataElement;
import pl.com.galmelix.xml.element.ResourceLocation;
import pl.com.galmelix.xml.model.Flags;

public class DigestParser extends BaseElement {
	private final static String[] strings;

	public final static String digest;
	
	static {
		// Decodes the string table from two packed, XOR-masked parts
		String[] decoded = new String[5];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		// Only the first chunk uses this fixed length; later lengths come from the packed data
		// itself.
		int chunkLength = 18;
		// Begins at -1 so the increment at the top of the loop makes the first chunk start at 0.
		int position = -1;
		int key = 22;
		boolean secondPart = false;
		while (true) {
			position++;
			char[] value = packed.substring(position, position + chunkLength).toCharArray();
			int index = 0;
			do {
				// The mask is the part key XORed with one of seven constants chosen by index % 7,
				// repeating every seven characters.
				value[index] = (char) (value[index] ^ (key ^ (index % 7 != 0 ? (index % 7 != 1 ? (index % 7 != 2 ? (index % 7 != 3 ? (index % 7 != 4 ? (index % 7 != 5 ? 20 : 7) : 5) : 77) : 126) : 80) : 121)));
				index++;
			} while (index < value.length);
			decoded[count++] = new String(value).intern();
			// When input remains, the character after the chunk gives the next length; otherwise
			// the second part is set up once, and the loop ends after it.
			if ((position += chunkLength) < packedLength) {
				chunkLength = packed.charAt(position);
			} else if (!secondPart) {
				secondPart = true;
				packed = "";
				packedLength = packed.length();
				chunkLength = 3;
				position = -1;
				key = 71;
			} else {
				break;
			}
		}
		strings = decoded;
		digest = strings[0];
	}
	
	public byte[] compute(String algorithm, String value) {
		// Delegates with table entry 4 as the first argument and the caller's arguments after it.
		return build(strings[4], algorithm, value);
	}

	public static DigestParser parse(Node elment) throws XmlException {
		// The flag is read before the object is created; when it is off, the loop exits at once
		// and no child is attached.
		boolean enabled = Flags.isEnabled();
		
		DigestParser inter = null;
		inter = new DigestParser();
		
		inter.load(elment);
		
		final NodeList toProcess = elment.getChildNodes();
		
		for (int counter = 0; counter < toProcess.getLength(); counter++) {
			if (!enabled) {
				break;
			}
			// Nodes without a local name, such as text nodes, are passed over.
			if (toProcess.item(counter).getLocalName() == null) {
				continue;
			}
	
			// Only the first resource or binary child is taken
			if (toProcess.item(counter).getLocalName().equals(strings[3])) {
				ResourceLocation resourceLink = ResourceLocation.parse(toProcess.item(counter));
				inter.add(resourceLink);
				break;
			}
			
			if (toProcess.item(counter).getLocalName().equals(strings[2])) {
				BinaryDataElement binaryElement = BinaryDataElement.parse(toProcess.item(counter));
				inter.add(binaryElement);
				break;
			}
		}
		
		// Throws only when the node has no children; unmatched or text-only children still return
		// the loaded element.
		if (toProcess.getLength() == 0) {
			throw new XmlException(strings[1]);
		}
		
		return inter;
	}
}
