/*
 * Maps a section element to a Section2 with an optional title attribute and one Detail child, and
 * writes it back as XML bytes. fromNode reads the title and stops at the first matching child,
 * which it parses with Detail.fromNode. serialize writes the start text, title, blank line, the
 * detail's bytes and CHILD_TAG. The names used come from STRINGS, which the static initializer
 * builds once when the class loads.
 */
package pl.com.galmelix.xml.node;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

public class Section2 extends XmlNodeBase {
	private String title=null;
	private Detail detail=null;
	
	public Detail getDetail() {
		return detail;
	}

	public void setDetail(Detail detail) {
		this.detail = detail;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * When NodeTools.getFlags() is null, only the start text is written. The title, blank line,
	 * detail and CHILD_TAG are emitted only when flags are non-null.
	 */
	public byte [] serialize(String tab, String version, String encoding) {
		final String [] flags = NodeTools.getFlags();
		XmlWriter xw=new XmlWriter(version, encoding);
		xw.writeIndented(tab+STRINGS[2]);
		
		if (flags != null) {
			if (title!=null)
				xw.writeAttribute(STRINGS[4], title);
			
			xw.writeBlankLine(valid);
			xw.writeRawBytes(detail.serialize(tab, version+"", encoding));
			
			xw.writeOpenTag(tab+CHILD_TAG);
		}
		
		return xw.getOutput();
	}

	private final static String STRINGS [];

	public static final String CHILD_TAG;

	/**
	 * The title is read from the same attribute name that is checked for presence, STRINGS[1].
	 * Children with a null local name are skipped while flags are non-null.
	 */
	public static Section2 fromNode(Node node, int index) throws XmlException {
		final Section2 result=new Section2();
		result.setNode(node);
		final String [] flags = NodeTools.getFlags();
		result.setIndex(index);
		final NamedNodeMap map=node.getAttributes();
		Node node2=map.getNamedItem(STRINGS[1]);
		if (flags != null) {
			if (node2 != null)
				result.setTitle(map.getNamedItem(STRINGS[1]).getNodeValue());
			
			node2=node;
		}
		
		NodeList nodeList = node2.getChildNodes();

		int i = 0;
		while (i<nodeList.getLength()) {
			if (nodeList.item(i).getLocalName() != null || flags == null) {
				final String nodeName = nodeList.item(i).getLocalName();
				if (nodeName.equals(STRINGS[0])) {
					final Detail detail = Detail.fromNode(nodeList.item(i), index);
					result.setDetail(detail);
					// Returning right after the first detail means that, with flags non-null, any
					// later matching children are never parsed.
					if (flags != null)
						return result;
				}
			}
			
			i++;
			if (flags == null)
				break;
		}
		
		return result;
	}

	// decodes the obfuscated string table
	static {
		final String [] strings = new String[5];
		int count = 0;
		String xorString = "";
		int xorStringLength = xorString.length();
		int ch = 8;
		int index2 = -1;
		label0: while (true) {
			int xorMask = 119;
			// Reads chunks whose length comes from the preceding char. Each is XORed with the mask
			// and a 7-position key and interned into the 5-slot table.
			String temp = xorString.substring(++index2, index2+ch);
			int nextIndex = -1;
			while (true) {
				char [] data = temp.toCharArray();
				for (int i=0, length=data.length; i<length; i++)
					data[i] ^= xorMask ^ (i % 7 == 0 ? 0x38 :
					i % 7 == 1 ? 0x4e :
					i % 7 == 2 ? 0x43 :
					i % 7 == 3 ? 0x63 :
					i % 7 == 4 ? 0x65 :
					i % 7 == 5 ? 0x1d :
					0x11);
				
				String result = new String(data).intern();
				strings[count++] = result;
				
				if ((index2 += ch) < xorStringLength) {
					ch = xorString.charAt(index2);
					if (nextIndex != 0)
						continue label0;
				} else if (nextIndex == 0) {
					break label0;
				} else {
					xorString = "";
					xorStringLength = xorString.length();
					ch = 24;
					index2 = -1;
				}
				// Switching the mask and setting nextIndex to 0 marks the second pass, so the next
				// end of input stops decoding.
				xorMask = 65;
				temp = xorString.substring(++index2, index2+ch);
				nextIndex = 0;
			}
		}
		
		STRINGS = strings;
		CHILD_TAG = STRINGS[3];
	}
}
