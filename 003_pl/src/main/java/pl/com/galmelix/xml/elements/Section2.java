/*
 * Serialises a section element to bytes and parses it back from a DOM node; a section holds
 * optional title, body and footer blocks plus a list of Envelope2 items. toBytes writes a prefixed
 * root element, then each present block's own bytes, then the items inside a wrapper, with a flag
 * from AbstractRequest deciding whether blocks are written and whether item output stops early.
 * fromNode matches child elements by local name and fills a fresh instance through its setters.
 * Every tag name comes from the strings table that the static initializer builds once.
 */
package pl.com.galmelix.xml.elements;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeHolder;
import pl.com.galmelix.xml.XmlWriter;

public class Section2 extends XmlNodeHolder {

	public static final String ROOT_TAG;

	public static final String ITEMS_TAG;
	
	private TitleBlock titleBlock;

	private BodyBlock bodyBlock;

	private FooterBlock footerBlock;

	private ArrayList<Envelope2> items;

	public byte[] toBytes(final String host, final String port) {
		XmlWriter writer = new XmlWriter(host, port);
		writer.writePrefixed(strings[8], active);
		// The flag is read once and reused for every check below, so the three blocks and the item
		// loop all see the same value.
		int flag = AbstractRequest.checkFlag();
		if (flag == 0) {
			if (titleBlock != null)
				writer.writeRawBytes(titleBlock.toBytes(host, port));
		}
		if (flag == 0) {
			if (bodyBlock != null)
				writer.writeRawBytes(bodyBlock.toBytes(host, port));
		}
		if (flag == 0) {
			if (footerBlock != null)
				writer.writeRawBytes(footerBlock.toBytes(host, port));
		}
		// A null list writes no wrapper at all, while an empty list still writes both wrapper
		// tags.
		if (items != null) {
			writer.writePrefixed(strings[3], active);
			for (int index = 0; index < items.size(); index++) {
				// With a non-zero flag this returns at the first item, so the output ends right
				// after the wrapper prefix, without ITEMS_TAG or ROOT_TAG.
				if (flag != 0)
					return writer.getOutput();
				if (items.get(index) != null)
					writer.writeRawBytes(items.get(index).build(host, port));
			}
			writer.writeOpenTag(ITEMS_TAG);
		}
		writer.writeOpenTag(ROOT_TAG);
		return writer.getOutput();
	}

	public static Section2 fromNode(Node vDOM) throws XmlException {
		Section2 section = new Section2();
		int flag = AbstractRequest.getFlag();
		NodeList childNodes = vDOM.getChildNodes();
		int start = childNodes.getLength();
		// With a non-zero flag, an element that has no children is rejected, and the node is
		// stored on the section before its children are scanned.
		if (flag != 0) {
			if (start == 0)
				throw rethrow(new XmlException(strings[2]));
			section.setNode(vDOM);
			start = 0;
		}
		// parsing stops at the first recognised child element
		for (int index = start; index < childNodes.getLength(); index++) {
			String localName = childNodes.item(index).getLocalName();
			// Text, comment and other nodes with no local name are skipped.
			if (localName == null)
				continue;
			if (localName.equals(strings[4])) {
				TitleBlock titleBlock = TitleBlock.fromNode(childNodes.item(index));
				section.setTitleBlock(titleBlock);
				if (flag != 0)
					return section;
			}
			if (childNodes.item(index).getLocalName().equals(strings[5])) {
				BodyBlock bodyBlock = BodyBlock.fromNode(childNodes.item(index));
				section.setBodyBlock(bodyBlock);
				if (flag != 0)
					return section;
			}
			if (childNodes.item(index).getLocalName().equals(strings[0])) {
				FooterBlock footerBlock = FooterBlock.fromNode(childNodes.item(index));
				section.setFooterBlock(footerBlock);
				if (flag != 0)
					return section;
			}
			if (childNodes.item(index).getLocalName().equals(ITEMS_TAG)) {
				// Items already on the section are copied first, so a second wrapper element
				// appends to the list instead of replacing it.
				ArrayList<Envelope2> items = new ArrayList<Envelope2>();
				if (section.getItems() != null)
					items.addAll(section.getItems());
				NodeList itemNodes = childNodes.item(index).getChildNodes();
				for (int itemIndex = 0; itemIndex < itemNodes.getLength(); itemIndex++) {
					String itemName = itemNodes.item(itemIndex).getLocalName();
					if (itemName == null)
						continue;
					if (itemName.equals(strings[7])) {
						items.add(Envelope2.parse(itemNodes.item(itemIndex)));
						// With a non-zero flag only the first matching item is kept.
						if (flag != 0)
							break;
					}
				}
				section.setItems(items);
				if (flag != 0)
					return section;
			}
		}
		return section;
	}

	public TitleBlock getTitleBlock() {
		return titleBlock;
	}

	public void setTitleBlock(TitleBlock titleBlock) {
		this.titleBlock = titleBlock;
	}

	public BodyBlock getBodyBlock() {
		return bodyBlock;
	}

	public void setBodyBlock(BodyBlock bodyBlock) {
		this.bodyBlock = bodyBlock;
	}

	public FooterBlock getFooterBlock() {
		return footerBlock;
	}

	public void setFooterBlock(FooterBlock footerBlock) {
		this.footerBlock = footerBlock;
	}

	public ArrayList<Envelope2> getItems() {
		return items;
	}

	public void setItems(ArrayList<Envelope2> items) {
		this.items = items;
	}

	/**
	 * Returns its argument unchanged, so the caller writes throw rethrow(...) and the compiler
	 * sees the throw.
	 */
	private static XmlException rethrow(XmlException exception) {
		return exception;
	}
	
	private static final String[] strings;
	
	static {
		String[] decoded = new String[9];
		int index = 0;
		// two encoded blocks; every chunk after the first one of a block is preceded by its length
		String block = "";
		int blockLength = "".length();
		int chunkLength = 14;
		int position = -1;
		int key = 9;
		boolean lastBlock = false;
		while (true) {
			position++;
			// Because position starts at -1 and is incremented first, the step skips the length
			// character placed before each later chunk; the first chunk of a block has no such
			// prefix and uses the preset length.
			String chunk = block.substring(position, position + chunkLength);
			decoded[index++] = decode(chunk, key);
			if ((position += chunkLength) < blockLength) {
				chunkLength = block.charAt(position);
				continue;
			}
			if (lastBlock)
				break;
			// The second block uses a chunk length of 18 and key 42, and lastBlock ends the loop
			// once that block is used up.
			block = "";
			blockLength = "".length();
			chunkLength = 18;
			position = -1;
			key = 42;
			lastBlock = true;
		}
		strings = decoded;
		// The tag constants can only be set after the table has been filled.
		ITEMS_TAG = strings[6];
		ROOT_TAG = strings[1];
	}

	private static String decode(String chunk, int key) {
		char[] chars = chunk.toCharArray();
		int position = 0;
		do {
			int mask;
			switch (position % 7) {
			case 0:
				mask = 11;
				break;
			case 1:
				mask = 78;
				break;
			case 2:
				mask = 122;
				break;
			case 3:
				mask = 99;
				break;
			case 4:
				mask = 93;
				break;
			case 5:
				mask = 116;
				break;
			default:
				mask = 46;
				break;
			}
			// Each character is XORed with key ^ mask, so the same call reverses itself; for
			// example at position 8, 8 % 7 = 1 gives mask 78, and with key 9 the character is
			// XORed with 71.
			chars[position] = (char) (chars[position] ^ (key ^ mask));
			position++;
		} while (position < chars.length);
		// intern returns the shared canonical instance of each decoded string.
		return new String(chars).intern();
	}
}
