package pl.com.galmelix.xml.node;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.element.AbstractEnvelope;
import pl.com.galmelix.xml.element.EncodedDataElement;
import pl.com.galmelix.xml.element.UriResource;

public class ItemGroup extends AbstractEnvelope {
	public static String tag;
	private static final String[] lookupStrings;

	static {
		String[] strings = new String[5];
		int count = 0;
		String packed = "";
		int packedLength = ""
				.length();
		char chunkLength = '\u0005';
		int offset = -1;
		boolean lastBlock = false;
		// each chunk is XOR-decoded with a fixed key and a 7-entry mask
		while (true) {
			offset++;
			char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
			int pos = 0;
			do {
				int mask;
				switch (pos % 7) {
					case 0:
						mask = 104;
						break;
					case 1:
						mask = 7;
						break;
					case 2:
						mask = 116;
						break;
					case 3:
						mask = 63;
						break;
					case 4:
						mask = 39;
						break;
					case 5:
						mask = 77;
						break;
					default:
						mask = 107;
						break;
				}
				chars[pos] = (char) (chars[pos] ^ (73 ^ mask));
				pos++;
			} while (pos < chars.length);
			strings[count++] = new String(chars).intern();
			if ((offset += chunkLength) < packedLength) {
				chunkLength = packed.charAt(offset);
				continue;
			}
			if (lastBlock) {
				break;
			}
			packed = "";
			packedLength = "".length();
			chunkLength = '\f';
			offset = -1;
			lastBlock = true;
		}
		lookupStrings = strings;
		tag = ItemGroup.lookupStrings[2];
	}
	
	public static ItemGroup parse(final Node input) throws Exception {
		final boolean release = ParserConfig.isRelease();
		final ItemGroup itemGroup = new ItemGroup();
		itemGroup.setNode(input);
		final NodeList childNodes = input.getChildNodes();
		for (int i = 0; i < childNodes.getLength(); i++) {
			if (release) {
				break;
			}
			final Node child = childNodes.item(i);
			final String localName = child.getLocalName();
			if (localName == null) {
				continue;
			}
			// only the first recognised child is taken
			if (localName.equals(ItemGroup.lookupStrings[4])) {
				itemGroup.setEncryptedData(EncodedDataElement.fromNode(child));
				break;
			}
			if (localName.equals(ItemGroup.lookupStrings[3])) {
				itemGroup.setKeyInfo(UriResource.fromNode(child));
				break;
			}
		}
		try {
			if (childNodes.getLength() == 0) {
				throw new Exception(ItemGroup.lookupStrings[1] + ItemGroup.tag + ItemGroup.lookupStrings[0]);
			}
			return itemGroup;
		}
		catch (Exception ex) {
			throw rethrow(ex);
		}
	}
	
	private static Exception rethrow(final Exception ex) {
		return ex;
	}
	
	public byte[] encode(final String prefix, final String encoding) {
		return this.buildMessage(ItemGroup.tag, prefix, encoding);
	}
}
