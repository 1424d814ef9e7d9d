package pl.com.galmelix.xml.element2;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

/**
 * Extends AbstractService with a Header4 title, an optional Body of options and an optional
 * Footer4 footer. The overridden accessors read and write fields declared in this class. parse
 * matches child nodes against three names and delegates to each child type's parse. serialize
 * always emits the title first, then options, then footer, no matter what order they had in the
 * source.
 */
public class ServiceElement extends AbstractService {

	/**
	 * These overrides bind the abstract accessors to the private fields below, so callers that
	 * hold an AbstractService get this object's values.
	 */
	@Override
	public Body getOptions() {
		return options;
	}
	@Override
	public void setOptions(Body options) {
		this.options = options;
	}
	@Override
	public Footer4 getFooter() {
		return footer;
	}
	@Override
	public void setFooter(Footer4 footer) {
		this.footer = footer;
	}
	@Override
	public Header4 getTitle() {
		return title;
	}
	@Override
	public void setTitle(Header4 title) {
		this.title = title;
	}

	private Header4 title = null;
	private Body options = null;
	private Footer4 footer = null;

	/**
	 * title is dereferenced unconditionally and must be set, while options and footer are skipped
	 * when null.
	 */
	public byte[] serialize(String indent, String indentIncrement, String newLine) {
		XmlWriter writer = new XmlWriter(indentIncrement, newLine);
		
		writer.writePrefixed(indent + strings[3], active);
		writer.writeRawBytes(title.serialize(indent, indentIncrement + "", newLine));
		if (options != null)
			writer.writeRawBytes(options.serialize(indent, indentIncrement + "", newLine));
		if (footer != null)
			writer.writeRawBytes(footer.serialize(indent, indentIncrement + "", newLine));
		writer.writeOpenTag(indent + closeTag);
		
		return writer.getOutput();

	}
	
	public static ServiceElement parse(Node node, int index) throws XmlException {
		ServiceElement service = new ServiceElement();
		
		service.setNode(node);
		service.setIndex(index);
		NodeList childNodes = node.getChildNodes();
		for (int i = 0; i < childNodes.getLength(); i++) {
			String name = childNodes.item(i).getLocalName();
			// Each named child is tested against all three names independently, and a later match
			// replaces an earlier one.
			if (name != null) {
				if (name.equals(strings[2]))
					service.setTitle(Header4.parse(childNodes.item(i), index));
				if (childNodes.item(i).getLocalName().equals(strings[4]))
					service.setOptions(Body.parse( childNodes.item(i), index));
				if(childNodes.item(i).getLocalName().equals(strings[1]))
					service.setFooter(Footer4.parse(childNodes.item(i), index));
			}
		}

		return service;
	}

	private static final String[] strings;
	public static final String closeTag;
	// The texts are stored encoded: each block is a run of length-prefixed chunks,
	// every chunk XOR-ed with the block key and a seven-step table.
	static {
		// Five slots are shared by two blocks whose first chunks both have length 16.
		String[] decoded = new String[5];
		int count = 0;
		String[] blocks = { "", "" };
		char[] firstLengths = { 16, 16 };
		int[] keys = { 32, 25 };
		for (int block = 0; block < blocks.length; block++) {
			String s = blocks[block];
			char x = firstLengths[block];
			int xor = keys[block];
			int i = 0;
			while (true) {
				char[] ss = s.substring(i, i + x).toCharArray();
				int k = 0;
				do {
					// For example, at k = 0 in block 0 the mask is 93 ^ 32 = 125.
					ss[k] ^= (k % 7 == 0 ? 93 : k % 7 == 1 ? 126 : k % 7 == 2 ? 5 : k % 7 == 3 ? 44 : k % 7 == 4 ? 111 : k % 7 == 5 ? 108 : 40) ^ xor;
					k++;
				} while (k < ss.length);
				decoded[count++] = new String(ss).intern();
				i += x;
				if (i >= s.length())
					break;
				x = s.charAt(i);
				i++;
			}
		}
		strings = decoded;
		closeTag = strings[0];
	}

}
