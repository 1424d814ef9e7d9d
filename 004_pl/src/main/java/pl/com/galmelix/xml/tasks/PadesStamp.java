/*
 * Holds a stamp element with an optional Image child and an optional Coordinates child, and
 * converts it between a DOM node and XML bytes. The static block fills a five-entry string table
 * that supplies the tag names and the error message. decode reads child nodes into the two fields,
 * and encodeXML writes them back out through an XmlWriter. The DataObject flags are checked on
 * each call and decide whether the children are read and whether the image is written.
 */
package pl.com.galmelix.xml.tasks;

import pl.com.galmelix.xml.NodeHolder;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class PadesStamp extends NodeHolder {

	private static final String[] strings;
	public static final String stampTag;
	// Decodes the XOR-obfuscated string table, which is split over two packed strings.
	static {
		String[] decoded = new String[5];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		char chunkLength = '\n';
		int offset = -1;
		int seed = 58;
		boolean secondTable = false;
		while (true) {
			offset++;
			char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
			int pos = 0;
			do {
				int key;
				switch (pos % 7) {
					case 0:
						key = 7;
						break;
					case 1:
						key = 90;
						break;
					case 2:
						key = 94;
						break;
					case 3:
						key = 59;
						break;
					case 4:
						key = 85;
						break;
					case 5:
						key = 83;
						break;
					default:
						key = 99;
						break;
				}
				chars[pos] = (char) (chars[pos] ^ (seed ^ key));
				pos++;
			} while (pos < chars.length);
			decoded[count++] = new String(chars).intern();
			// Chunks are length-prefixed. After a chunk ends at offset, the char there gives the
			// next chunk's length, and the offset++ at the loop top steps past it. Each char in a
			// chunk is XORed with seed ^ key, and key cycles through seven values by position.
			if ((offset += chunkLength) < packedLength) {
				chunkLength = packed.charAt(offset);
				continue;
			}
			if (secondTable) {
				break;
			}
			// When the first packed string runs out, decoding restarts on a second one with its
			// own first length and seed. It appends into the same array, and secondTable ends the
			// loop after that second pass.
			packed = "";
			packedLength = packed.length();
			chunkLength = '\'';
			offset = -1;
			seed = 116;
			secondTable = true;
		}
		strings = decoded;
		stampTag = strings[2];
	}


	private Image image = null;
	private Coordinates coordinates = null;
	
	public byte[] encodeXML(String encVersion, String encoding) {
		boolean enabled = DataObject.isEnabled();
		XmlWriter w = new XmlWriter( encVersion, encoding );
                w.writePrefixed( strings[0], modified);

                // The image is written only while DataObject.isEnabled() is true. Coordinates are
                // written whenever they are set.
                if(enabled) {
                    if(image != null)
                        w.writeRawBytes(image.encodeXML( encVersion + "", encoding ));
                }

                if(coordinates != null) {
                    w.writeRawBytes(coordinates.encodeXML( encVersion + "", encoding ));
                }

                w.writeOpenTag(strings[2]);

		byte[] enc = w.getOutput();
		return enc;
	}
	
	public static PadesStamp decode (org.w3c.dom.Node node) throws XmlException {
		PadesStamp el = new PadesStamp();
		boolean forever = DataObject.isDisabled();
		el.setNode(node);
		org.w3c.dom.NodeList list = node.getChildNodes();
		// If DataObject.isDisabled() is true, this loop never runs. Text nodes have no local name
		// and are skipped, and a repeated child overwrites the one set before it.
		for(int i=0; !forever && i<list.getLength(); i++) {
			boolean match = (list.item(i).getLocalName() == null || forever) ? false
				: list.item(i).getLocalName().equals(strings[1]);
			if (match) {
				Image elem = null;
				elem = Image.decode( list.item(i) );
				if(!forever)el.setImage(elem);
			} else {
				boolean m = !forever && list.item(i).getLocalName() != null && list.item(i).getLocalName().equals(strings[4]);
				if (m) {
					Coordinates c = null;
					c = Coordinates.decode( list.item(i) );
					el.setCoordinates(c);
				}
			}
		}
		// Only an element with no child nodes fails here. Children that match neither name still
		// yield a stamp with both fields null.
		if (list.getLength() == 0) throw new XmlException(strings[3]);
		return el;
	}
	
	
	public Image getImage() {
		return image;
	}
	public void setImage(Image image) {
		this.image = image;
	}

	public Coordinates getCoordinates() {
		return coordinates;
	}

	public void setCoordinates(Coordinates coordinates) {
		this.coordinates = coordinates;
	}
}
