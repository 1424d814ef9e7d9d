/*
 * Builds an element object from a DOM node. The static block fills a five-entry string table.
 * parse loads the node's own data through the inherited load, then attaches at most one child, a
 * ResourceLocation or a BinaryDataElement, chosen by local name. compute passes a fixed table
 * entry to the inherited build.
 */
package pl.com.galmelix.xml.elements;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.element.BaseElement;
import pl.com.galmelix.xml.element.BinaryDataElement;
import pl.com.galmelix.xml.element.ResourceLocation;
import pl.com.galmelix.xml.model.Flags;

public class CipherParser extends BaseElement {
	/**
	 * Holds table entry 1 and is set once, after the static block has filled the table.
	 */
	public static final String cipher;
	private static final String[] strings;
	static {
		// Decodes the string table from two packed, XOR-masked parts
		String[] decoded = new String[5];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		// Length of the first chunk only; each later chunk length is read from the character that
		// follows the previous chunk.
		int chunkLength = 17;
		// Starts at -1 because the loop increments before each substring, so the first chunk
		// begins at 0.
		int position = -1;
		int key = 21;
		boolean secondPart = false;
		while (true) {
			position++;
			char[] value = packed.substring(position, position + chunkLength).toCharArray();
			int index = 0;
			do {
				// Each character is XORed with the part's key combined with one of seven fixed
				// values picked by index % 7, so the mask repeats every seven characters.
				value[index] = (char) (value[index] ^ (key ^ (index % 7 != 0 ? (index % 7 != 1 ? (index % 7 != 2 ? (index % 7 != 3 ? (index % 7 != 4 ? (index % 7 != 5 ? 91 : 98) : 105) : 121) : 105) : 68) : 37)));
				index++;
			} while (index < value.length);
			decoded[count++] = new String(value).intern();
			// Moves past the chunk: if input remains, the character there gives the next chunk's
			// length; otherwise the second part is loaded once, and after that the loop stops.
			if ((position += chunkLength) < packedLength) {
				chunkLength = packed.charAt(position);
			} else if (!secondPart) {
				secondPart = true;
				packed = "";
				packedLength = packed.length();
				chunkLength = 12;
				position = -1;
				key = 55;
			} else {
				break;
			}
		}
		strings = decoded;
		cipher = strings[1];
	}

	public byte[] compute(String algorithm, String value) {
		// Table entry 0 goes first, followed by both caller arguments unchanged.
		return build(strings[0], algorithm, value);
	}

	public static CipherParser parse(Node elment) throws XmlException {
		CipherParser inter = null;
		inter = new CipherParser();
		
		// The flag is read once; when it is off, no child is attached, but load still runs and the
		// empty-children check still applies.
		boolean enabled = Flags.isEnabled();
		
		inter.load(elment);
		
		final NodeList toProcess = elment.getChildNodes();
		
		for (int counter = 0; counter < toProcess.getLength(); counter++) {
			if (!enabled) {
				break;
			}
			// Text and other nodes without a local name are skipped.
			if (toProcess.item(counter).getLocalName() == null) {
				continue;
			}
	
			// Only the first resource or binary child is taken
			if (toProcess.item(counter).getLocalName().equals(strings[4])) {
				ResourceLocation resourceLink = ResourceLocation.parse(toProcess.item(counter));
				inter.add(resourceLink);
				break;
			}
			
			if (toProcess.item(counter).getLocalName().equals(strings[3])) {
				BinaryDataElement binaryElement = BinaryDataElement.parse(toProcess.item(counter));
				inter.add(binaryElement);
				break;
			}
		}
		
		// Only a node with no children at all fails; a node whose children are all text or
		// unmatched returns with nothing attached.
		if (toProcess.getLength() == 0) {
			throw new XmlException(strings[2]);
		}
		
		return inter;
	}
}
