/*
 * Builds a signed-data element from a DOM node using a twelve-entry string table filled in the
 * static block. parse loads the node, then attaches the first matching child. A resource child has
 * its key name URL-encoded and stripped of six table patterns before it is added. A binary child
 * is added unchanged. compute passes table entry 6 to the inherited build.
 */
package pl.com.galmelix.xml.elements;

import java.net.URLEncoder;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.element.BaseElement;
import pl.com.galmelix.xml.element.BinaryDataElement;
import pl.com.galmelix.xml.element.ResourceLocation;
import pl.com.galmelix.xml.model.Flags;

public class SignedDataParser extends BaseElement {

	/**
	 * Holds table entry 2, assigned after the table is complete.
	 */
	public final static String algorithm;
	private static final String[] strings;
	static {
		// Decodes the string table from two packed, XOR-masked parts
		String[] decoded = new String[12];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		// Only the first chunk uses this length; each later one is read from the character after
		// the previous chunk.
		int chunkLength = 12;
		int position = -1;
		int key = 120;
		boolean secondPart = false;
		while (true) {
			position++;
			char[] value = packed.substring(position, position + chunkLength).toCharArray();
			int index = 0;
			do {
				// The part key is combined with one of seven constants chosen by index % 7, so the
				// mask cycles every seven characters.
				value[index] = (char) (value[index] ^ (key ^ (index % 7 != 0 ? (index % 7 != 1 ? (index % 7 != 2 ? (index % 7 != 3 ? (index % 7 != 4 ? (index % 7 != 5 ? 42 : 4) : 65) : 20) : 72) : 112) : 66)));
				index++;
			} while (index < value.length);
			decoded[count++] = new String(value).intern();
			// When input remains, the character here sets the next chunk length; otherwise the
			// second part is used once, then decoding stops.
			if ((position += chunkLength) < packedLength) {
				chunkLength = packed.charAt(position);
			} else if (!secondPart) {
				secondPart = true;
				packed = "";
				packedLength = packed.length();
				chunkLength = 3;
				position = -1;
				key = 68;
			} else {
				break;
			}
		}
		strings = decoded;
		algorithm = strings[2];
	}
	
	public byte[] compute(String algorithmValue, String value) {
		// Table entry 6 is passed first, with both caller arguments unchanged.
		return build(strings[6], algorithmValue, value);
	}

	public static SignedDataParser parse(Node elment) throws XmlException {
		// When the flag is off, no child is attached, but load and the empty-children check still
		// run.
		boolean enabled = Flags.isEnabled();
		final SignedDataParser signDataParser = new SignedDataParser();
		signDataParser.load(elment);
		final NodeList toProcess = elment.getChildNodes();
		for (int counter = 0; counter < toProcess.getLength(); counter++) {
			if (!enabled) {
				break;
			}
			if (toProcess.item(counter).getLocalName() == null) {
				continue;
			}
			// Only the first resource or binary child is taken
			try {
				if (toProcess.item(counter).getLocalName().equals(strings[7])) {
					ResourceLocation resourceLink = ResourceLocation.parse(toProcess.item(counter));
					// Encodes with the charset named by entry 8, then removes six table entries in
					// turn; replaceAll reads each as a regular expression and works on the
					// previous pass's result.
					resourceLink.setKeyName(URLEncoder.encode(resourceLink.getKeyName(), strings[8]).replaceAll(strings[10],"").replaceAll(strings[5],"").replaceAll(strings[11],"").replaceAll(strings[3],"").replaceAll(strings[9],"").replaceAll(strings[4],""));
					signDataParser.add(resourceLink);
					break;
				}
			} catch (Exception e) {
				throw new XmlException(e.getMessage(), e);
			}
			// This branch lies outside the try, so its exceptions propagate unwrapped.
			if (toProcess.item(counter).getLocalName().equals(strings[0])) {
				BinaryDataElement binaryElement = BinaryDataElement.parse(toProcess.item(counter));
				signDataParser.add(binaryElement);
				break;
			}
		}
		
		// Only a node with no children fails; unmatched children still return the loaded element.
		if (toProcess.getLength() == 0) {
			throw new XmlException(strings[1]);
		}
		
		return signDataParser;
	}
	
}
