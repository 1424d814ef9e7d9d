/*
 * Maps a page element to a Page with an optional title attribute and three optional parts: header,
 * body and footer. fromNode visits the element's children and dispatches each on its local name to
 * Header.parse, TextList.parse or ItemList2.parse. serialize writes the start text, title, blank
 * line and each present part's bytes in the order header, body, footer, then TAG_NAME. All names
 * come from the STRINGS table, which the static initializer fills when the class loads.
 */
package pl.com.galmelix.xml.node;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

public class Page  extends XmlNodeBase {
	private String title=null;
	private Header header=null;
	private TextList body=null;
	private ItemList2 footer=null;
	
	
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Header getHeader() {
		return header;
	}

	public void setHeader(Header header) {
		this.header = header;
	}

	public TextList getBody() {
		return body;
	}

	public void setBody(TextList body) {
		this.body = body;
	}

	public ItemList2 getFooter() {
		return footer;
	}

	public void setFooter(ItemList2 footer) {
		this.footer = footer;
	}
	
	/**
	 * The footer is written whenever it is set. The title, blank line, header and body are written
	 * only when NodeTools.getFlags() returns non-null. Each part's bytes are appended raw with the
	 * same tab, so the parts control their own indentation.
	 */
	public byte [] serialize(String tab, String version, String encoding) {
		final String [] flags = NodeTools.getFlags();
		XmlWriter xw=new XmlWriter(version, encoding);
		xw.writeIndented(tab+STRINGS[6]);
		
		if (flags != null) {
			if (title!=null)
				xw.writeAttribute(STRINGS[2], title);
		
			xw.writeBlankLine(valid);
		
			if (header!=null)
				xw.writeRawBytes(header.serialize(tab, version+"", encoding));
		
			if (body!=null)
				xw.writeRawBytes(body.serialize(tab, version+"", encoding));
		}
		
		if (footer!=null)
			xw.writeRawBytes(footer.toBytes(tab, version+"", encoding));
		
		xw.writeOpenTag(tab+TAG_NAME);
		
		return xw.getOutput();
	}

	private final static String STRINGS [];

	public static final String TAG_NAME;
	
	/**
	 * Each part setter overwrites the one before it, so with repeated children of one kind the
	 * last occurrence is kept. Children with a null local name are skipped while flags are
	 * non-null.
	 */
	public static Page fromNode(Node node, int index) throws XmlException {
		final Page result=new Page();
		final String [] flags = NodeTools.getFlags();
		result.setNode(node);
		result.setIndex(index);
		final NamedNodeMap map=node.getAttributes();
		Node node2=map.getNamedItem(STRINGS[4]);
		if (flags != null) {
			if (node2 != null)
				result.setTitle(map.getNamedItem(STRINGS[2]).getNodeValue());
			
			node2=node;
		}
		
		NodeList nodeList = node2.getChildNodes();

		int i = 0;
		while (i<nodeList.getLength()) {
			if (nodeList.item(i).getLocalName() != null || flags == null) {
				final String nodeName = nodeList.item(i).getLocalName();
				// h is reused for the three name tests in turn, and the footer test comes last.
				// With flags null, the STRINGS[5] comparison alone decides whether ItemList2.parse
				// runs.
				boolean h = nodeName.equals(STRINGS[5]);
			
				if (flags != null) {
					if (h)
						result.setHeader(Header.parse(nodeList.item(i), index));
					
					h = nodeList.item(i).getLocalName().equals(STRINGS[0]);
					
					if (h)
						result.setBody(TextList.parse(nodeList.item(i), index));
					
					h = nodeList.item(i).getLocalName().equals(STRINGS[3]);
				}
				
				if (h)
					result.setFooter(ItemList2.parse(nodeList.item(i), index));
			}
			
			// With flags null, the loop breaks after the first child, so at most one child is
			// examined.
			i++;
			if (flags == null)
				break;
		}
		
		return result;
	}

	// decodes the obfuscated string table
	static {
		final String [] strings = new String[7];
		int count = 0;
		String xorString = "";
		int xorStringLength = xorString.length();
		int ch = 8;
		int index = -1;
		label0: while (true) {
			int xorMask = 6;
			// Decodes length-prefixed chunks. Each is XORed with the current mask and a 7-step
			// cycling key, then stored in order into the 7-slot table.
			String temp = xorString.substring(++index, index+ch);
			int nextIndex = -1;
			while (true) {
				char [] data = temp.toCharArray();
				for (int i=0, length=data.length; i<length; i++)
					data[i] ^= xorMask ^ (i % 7 == 0 ? 0x35 :
					i % 7 == 1 ? 0x5 :
					i % 7 == 2 ? 0x30 :
					i % 7 == 3 ? 0x32 :
					i % 7 == 4 ? 0x7b :
					i % 7 == 5 ? 0x72 :
					0xf);
				
				String result = new String(data).intern();
				strings[count++] = result;
				
				if ((index += ch) < xorStringLength) {
					ch = xorString.charAt(index);
					if (nextIndex != 0)
						continue label0;
				} else if (nextIndex == 0) {
					break label0;
				} else {
					xorString = "";
					xorStringLength = xorString.length();
					ch = 7;
					index = -1;
				}
				// The second pass uses a new mask and sets nextIndex to 0, which makes running out
				// of input end the outer loop.
				xorMask = 78;
				temp = xorString.substring(++index, index+ch);
				nextIndex = 0;
			}
		}
		
		STRINGS = strings;
		// TAG_NAME is assigned only after the whole table is built, so it is ready before any
		// serialize call.
		TAG_NAME = STRINGS[1];
	}
}
