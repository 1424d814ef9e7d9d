/*
 * Holds one header and ordered lists of buttons, images and labels read from the child elements of
 * one DOM node, and writes them back out as XML bytes. parse walks the node's children and hands
 * each one, chosen by its local name, to the matching child type's parser. serialize writes the
 * opening text, then each child's encoded bytes in the order header, buttons, images, labels, then
 * the closing text. Tag names come from the strings table built once in the static initializer,
 * and the first three child kinds are handled only while RegistryElement.getRegistry() returns
 * non-null.
 */
package pl.com.galmelix.xml.element4;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.NodeBase;
import pl.com.galmelix.xml.XmlEngineException;
import pl.com.galmelix.xml.XmlWriter;

public class Layout extends NodeBase {

	/**
	 * Set to strings[2] at class initialisation, the same entry serialize writes last.
	 */
	public static final String ROOT_TAG;

	private Hyperlink header = null;
	/**
	 * Parse adds to these lists through the getters, so a list handed to a setter is filled in
	 * place, not copied.
	 */
	private ArrayList buttons = new ArrayList();
	private ArrayList images = new ArrayList();
	private ArrayList labels = new ArrayList();
	private static final String[] strings;

	public ArrayList getImages() {
		return images;
	}

	public ChildNodeReader[] toImageArray() {
		// The array is sized to the list, so toArray fills it and returns it rather than
		// allocating; an element that is not a ChildNodeReader raises ArrayStoreException.
		ChildNodeReader[] readers = new ChildNodeReader[images.size()];
		return (ChildNodeReader[]) images.toArray(readers);
	}

	public void  setImages(ArrayList images) {
		this.images=images;
	}

	public ArrayList  getButtons() {
		return this.buttons;
	}

	public void  setButtons(ArrayList buttons) {
		this.buttons=buttons;
	}

	public ArrayList  getLabels() {
		return this.labels;
	}

	public void  setLabels(ArrayList labels) {
		this.labels=labels;
	}

	public Hyperlink  getHeader() {
		return this.header;
	}

	public void  setHeader(Hyperlink header) {
		this.header=header;
	}

	public byte[] serialize( String indent, String cr, String nsPrefix) {
		XmlWriter xml = new XmlWriter(cr, nsPrefix);

		//open node code
		xml.writePrefixed(indent + strings[4], valid);
		// Fetched once and tested before each of the first three child kinds, so a null registry
		// leaves only the labels in the output.
		NodeBase[] registry = RegistryElement.getRegistry();

		if( registry != null ) {
			//structure
			if (this.header != null) {
				//call for inline
				xml.writeRawBytes(this.header.encode( indent, String.valueOf(cr), nsPrefix));
			}
		}
		if( registry != null ) {
			if (this.buttons != null) {
				for(int i=0; i<this.buttons.size(); i++) {
					// Each element must be a Payload, or the cast throws ClassCastException.
					xml.writeRawBytes(((Payload)this.buttons.get(i)).encode( indent, String.valueOf(cr), nsPrefix));
				}
			}
		}

		if( registry != null ) {
			if (this.images != null) {
				for(int i=0; i<this.images.size(); i++) {
					xml.writeRawBytes(((ChildNodeReader)this.images.get(i)).encode( indent, String.valueOf(cr), nsPrefix));
				}
			}
		}

		// Unlike the blocks above, labels are written whatever the registry returns.
		if (this.labels != null) {
			for(int i=0; i<this.labels.size(); i++) {
				xml.writeRawBytes(((ChildNodeListReader)this.labels.get(i)).encode( indent, String.valueOf(cr), nsPrefix));
			}
		}

		//close node code
		xml.writeOpenTag(indent + strings[2]);
		return xml.getOutput();
	}

	public static Layout parse(final Node payload, int index ) throws XmlEngineException {

		final NodeBase[] registry = RegistryElement.getRegistry();
		Layout imp = new Layout();

		imp.setNode(payload);
		imp.setIndex(index);
		final NodeList listNodes = payload.getChildNodes();

		for (int i = 0; i < listNodes.getLength(); i++) {
			final String node = listNodes.item(i).getLocalName();
			// DOM returns a null local name for text, comment and Level 1 nodes, so these are
			// skipped.
			if (node == null) {
				continue;
			}
			// The else-if chain means the first matching name wins; a second header child replaces
			// the first, since setHeader overwrites.
			if( registry != null && node.equals( strings[0])) {
				final Hyperlink theHyperlink = Hyperlink.fromNode(listNodes.item(i), index);
				imp.setHeader( theHyperlink );
			} else  {
				if( registry != null && listNodes.item(i).getLocalName().equals(strings[3])) {
					final Payload theButtons = Payload.parse(listNodes.item(i), index);
					imp.getButtons().add( theButtons);
				} else  {
					if(  registry != null && listNodes.item(i).getLocalName().equals(strings[1])) {
						final ChildNodeReader theImages = ChildNodeReader.parse(listNodes.item(i), index);
						imp.getImages().add( theImages);
					} else  {
						if( listNodes.item(i).getLocalName().equals(strings[5])) {
							final ChildNodeListReader theLabels = ChildNodeListReader.parse(listNodes.item(i), index);
							imp.getLabels().add( theLabels);
						}
					}
				}
			}
		}
		return imp;
	}

	static {
		// Builds the six-entry tag table by reading data in blocks, each block's length taken from
		// the character after the previous block, and XOR-ing every character with key ^ mask. The
		// mask cycles through seven values by k % 7; for k = 8, 8 % 7 = 1 picks 90, giving 105 ^
		// 90 = 51 in the first pass.
		String[] decoded = new String[6];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		char partLength = 16;
		int pos = -1;
		int key = 105;
		boolean lastBlock = false;
		for (;;) {
			char[] chars = data.substring(++pos, pos + partLength).toCharArray();
			int k = 0;
			// each character is xored with the block key and a 7-step pattern
			do {
				int mask;
				switch (k % 7) {
				case 0:
					mask = 89;
					break;
				case 1:
					mask = 90;
					break;
				case 2:
					mask = 13;
					break;
				case 3:
					mask = 96;
					break;
				case 4:
					mask = 54;
					break;
				case 5:
					mask = 26;
					break;
				default:
					mask = 16;
					break;
				}
				chars[k] = (char) (chars[k] ^ (key ^ mask));
				k++;
			} while (k < chars.length);

			decoded[count++] = new String(chars).intern();

			// Further blocks take their length from data at pos; once data is used up, the loop
			// switches once to a second source with its own length and key, then stops.
			if ((pos += partLength) < dataLength) {
				partLength = data.charAt(pos);
				continue;
			}
			if (lastBlock) {
				break;
			}
			data = "";
			dataLength = data.length();
			partLength = 26;
			pos = -1;
			key = 91;
			lastBlock = true;
		}
		strings = decoded;
		ROOT_TAG = strings[2];
	}

}
