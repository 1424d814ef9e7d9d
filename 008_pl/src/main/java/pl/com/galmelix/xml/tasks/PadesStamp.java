/*
 * Holds a stamp element made of an optional Image child and an optional Coordinates child. decode
 * walks a DOM node's children and dispatches on local name to Image.decode or Coordinates.decode.
 * encodeXML writes a value entry, then each present child's XML, then calls writeElement with
 * lookups[1], which is also exposed as rootElement. Both methods consult DataObject.getFlag():
 * with a non-zero flag, decode reads no children and encodeXML leaves out the image. At class
 * load, the static block fills lookups from two encoded blocks.
 */
package pl.com.galmelix.xml.tasks;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlBase;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class PadesStamp extends XmlBase {
	public static final String rootElement;
	
    private static final String[] lookups;
	// Decodes the lookup strings from two encoded blocks: length-prefixed chunks,
	// each char XORed with the block's key and a 7-step mask.
	static {
		// The second block continues from wordsIndex rather than starting over, so the two blocks
		// together must yield exactly five chunks.
		String[] words = new String[5];
		int wordsIndex = 0;
		String text = "";
		int length = text.length();
		// The apostrophe is char 39, the length of the first block's first chunk.
		int chunkLength = '\'';
		int key = 89;
		boolean secondPart = false;
		int index = -1;
		while (true) {
			index++;
			char[] buffer = text.substring(index, index + chunkLength).toCharArray();
			int j = 0;
			do {
				char ch = buffer[j];
				int mask;
				
				switch(j % 7) {
					case 0:
						mask = 120;
						break;
					case 1:
						mask = 5;
						break;
					case 2:
						mask = 33;
						break;
					case 3:
						mask = 122;
						break;
					case 4:
						mask = 122;
						break;
					case 5:
						mask = 101;
						break;
					default:
						mask = 66;
						break;
				}
				
				// At position 0 (mask 120), a char is XORed with 89^120 = 33 in the first block
				// and with 30^120 = 102 in the second.
				buffer[j] = (char) (ch ^ (key ^ mask));
				j++;
			} while (j < buffer.length);
			words[wordsIndex++] = new String(buffer).intern();
			if ((index += chunkLength) < length) {
				chunkLength = text.charAt(index);
			} else if (!secondPart) {
				// Runs only once. It swaps in the second block's text, length, first chunk length
				// 5 and key 30, and resets index to -1 so the next chunk starts at 0. When the
				// second block is used up, the loop ends.
				secondPart = true;
				text = "";
				length = text.length();
				chunkLength = 5;
				key = 30;
				index = -1;
			} else {
				break;
			}
		}
		lookups = words;
		rootElement = lookups[1];
	} 
	
	/**
	 * Both children start null. encodeXML skips a null child, and decode sets only the children it
	 * finds.
	 */
	private Image image = null;
	private Coordinates coordinates = null;
	
	
	public byte[] encodeXML(String element, String ns_prefix) {
		int signatureFlag = DataObject.getFlag();
		XmlWriter result = new XmlWriter(element, ns_prefix);
		
		// dirty is written under lookups[2] before any child, so it always comes first in the
		// output.
		result.writeValue(lookups[2], dirty);
		
		if(signatureFlag == 0 && image != null)
			result.writeRawBytes(image.encodeXML(element + "", ns_prefix));

		if(coordinates != null)
			result.writeRawBytes(coordinates.encodeXML(element + "", ns_prefix));
			
		result.writeElement(lookups[1]);
					
		return result.toByteArray();
	}
	
    public PadesStamp() {
    	super();
    }
    
	public static PadesStamp decode(Node node) throws XmlException {
		PadesStamp root = new PadesStamp();
		int signatureFlag = DataObject.getFlag();
		root.setNode(node);
		
		NodeList nodes = node.getChildNodes();
		int i = 0;
		
		// Because the flag is part of the loop condition, a non-zero flag leaves image and
		// coordinates unset. Children with other names are ignored, and a later child with the
		// same name replaces an earlier one.
		for( ; i < nodes.getLength() && signatureFlag == 0; ++i){
			String nodeName = nodes.item(i).getLocalName();
			
			// Text and comment nodes have no local name, so they are skipped here.
			if(nodeName == null)
				continue;
			
			if(nodeName.equals(lookups[3])) {					
				root.setImage(Image.decode(nodes.item(i)));
			} else if(nodes.item(i).getLocalName().equals(lookups[4])) {
				root.setCoordinates(Coordinates.decode(nodes.item(i)));
			}
		}

		
		// Only a node with no children at all is rejected. Whitespace alone, or children with no
		// recognised name, still yield a PadesStamp with both fields null.
		if(nodes.getLength() == 0)
			throw new XmlException(lookups[0]);
		
		return root;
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
