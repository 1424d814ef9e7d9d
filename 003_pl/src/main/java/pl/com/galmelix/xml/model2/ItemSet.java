/*
 * Builds an item set from a DOM element and writes it back out as XML bytes. fromNode checks the
 * element's name, then scans its direct children and hands matching ones to ItemGroup.fromNode and
 * Block.fromNode. serialize does the reverse: it writes NAMES[3], then the bytes each child object
 * serializes itself to, then NAMES[3] again. All tag names come from the NAMES table that the
 * static block fills during class initialization.
 */
package pl.com.galmelix.xml.model2;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeHolder;
import pl.com.galmelix.xml.XmlWriter;

public class ItemSet extends XmlNodeHolder {
	
	public static final String TAG;
	

	
	private ItemGroup itemGroup;
	private Block block;
	
	
	
	public ItemGroup getItemGroup() {
		return itemGroup;
	}
	
	public void setItemGroup(ItemGroup itemGroup) {
		this.itemGroup = itemGroup;
	}
	
	public Block getBlock() {
		return block;
	}
	
	public void setBlock(Block block) {
		this.block = block;
	}
	
	
	
	public static ItemSet fromNode(Node node) throws Exception {
		// The element must have the local name NAMES[2]; any other name raises an XmlException
		// with NAMES[1] as its message.
		if (!node.getLocalName().equals(NAMES[2])) {
			throw new XmlException(NAMES[1]);
		}
		
		ItemSet result = new ItemSet();
		result.setNode(node);
		NodeList children = node.getChildNodes();
		// Only direct children are scanned, and nodes without a local name, such as text, are
		// skipped. If two children share a tag, the later one replaces the earlier, so the last
		// one wins.
		for(int i=0; i<children.getLength(); i++) {
			String tag = children.item(i).getLocalName();
			
			if (tag != null) {
				
				if (tag.equals(NAMES[4])) {
					ItemGroup itemGroup = ItemGroup.fromNode(children.item(i));
					result.setItemGroup(itemGroup);
				}
				else if (children.item(i).getLocalName().equals(NAMES[0])) {
					result.setBlock(Block.fromNode(children.item(i)));
				}
			}
		}
		return result;
	}
	
	public byte[] serialize(String prefix, String name) {
		XmlWriter stream = new XmlWriter(prefix, name);
		// The children go between the two NAMES[3] writes, item group first and then block, each
		// using the same prefix and name. A null field is left out.
		stream.writePrefixed(NAMES[3], active);
		if (itemGroup != null) {
			stream.writeRawBytes(itemGroup.serialize(prefix, name));
		}
		if (block != null) {
			stream.writeRawBytes(block.serialize(prefix, name));
		}
		stream.writeOpenTag(NAMES[3]);
		return stream.getOutput();
	}
	
	private static final String[] NAMES;
	
	// Decodes the packed, XOR-encoded tag names: two packed strings,
	// each made of length-prefixed chunks with its own salt.
	static {
		String[] names = new String[5];
		int count = 0;
		String packed = "";
		int length = packed.length();
		int chunkLength = '\f';
		int salt = 12;
		boolean second = false;
		int pos = -1;
		while (true) {
			// The increment steps past the length char that ended the previous chunk, so at the
			// start pos goes from -1 to 0.
			pos++;
			char[] cc = packed.substring(pos, pos + chunkLength).toCharArray();
			int x = 0;
			do {
				int key;
				// The key repeats every seven chars: char index 9 gives 9 % 7 = 2, so it uses 35.
				switch (x % 7) {
				case 0:
					key = 104;
					break;
				case 1:
					key = 104;
					break;
				case 2:
					key = 35;
					break;
				case 3:
					key = 41;
					break;
				case 4:
					key = 29;
					break;
				case 5:
					key = 76;
					break;
				default:
					key = 58;
					break;
				}
				cc[x] = (char) (cc[x] ^ (salt ^ key));
				x++;
			} while (x < cc.length);
			names[count++] = new String(cc).intern();
			// pos now lands on the char just after this chunk, which is read as the next chunk's
			// length.
			pos += chunkLength;
			if (pos < length) {
				chunkLength = packed.charAt(pos);
			}
			else if (!second) {
				packed = "";
				length = packed.length();
				chunkLength = '\u0014';
				pos = -1;
				salt = 69;
				second = true;
			}
			else {
				break;
			}
		}
		NAMES = names;
		// TAG is the same name that serialize wraps around the children.
		TAG = names[3];
	}
}
