/*
 * Represents a signable section element that groups a title attribute, a footer, an optional
 * sidebar time stamp, a header, a body and an optional signing result. parse reads the title, then
 * hands each named child to Footer.parse, DataTimeStampToAttach.decode, SigningResult.decode,
 * Header.parse or Body.parse. encodeXML writes them back in the fixed order footer, sidebar,
 * header, body, signing result. Both methods read Body.toggled once at entry; when it is set, only
 * the tag and any signing result are written, and parsing reads no children. encodeXML then also
 * raises XmlNodeHolder.guard, which Header.toBytes checks before flipping the flag.
 */
package pl.com.galmelix.xml.section;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeHolder;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.tasks.AbstractSigningItem;
import pl.com.galmelix.xml.tasks.DataTimeStampToAttach;
import pl.com.galmelix.xml.tasks.SigningResult;

public class Section extends AbstractSigningItem {

	private static final long serialVersionUID = -8665451621654089573L;

	public static final String tagName;

	private String title = null;

	private Footer footer = null;

	private DataTimeStampToAttach sidebar = null;

	private Header header = null;

	private Body body = null;

	/**
	 * Index 0 is the title attribute name and index 1 is passed to XmlException; indexes 2 to 6
	 * name the sidebar, footer, header, signing result and body children matched in parse.
	 */
	private static final String[] texts;

	static {
		tagName = decode("");
		String[] values = new String[7];
		values[0] = decode("");
		values[1] = decode("");
		values[2] = decode("");
		values[3] = decode("");
		values[4] = decode("");
		values[5] = decode("");
		values[6] = decode("");
		texts = values;
	}

	// Decodes an obfuscated string constant.
	private static String decode(String text) {
		char[] chars = text.toCharArray();
		int index = 0;
		do {
			int key;
			// The key cycles every five characters; index 5 wraps back to the case-0 key.
			switch (index % 5) {
			case 0:
				key = 14;
				break;
			case 1:
				key = 89;
				break;
			case 2:
				key = 127;
				break;
			case 3:
				key = 108;
				break;
			default:
				key = 103;
				break;
			}
			chars[index] = (char) (chars[index] ^ key);
			index++;
		} while (index < chars.length);
		return new String(chars).intern();
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Footer getFooter() {
		return footer;
	}

	public void setFooter(Footer footer) {
		this.footer = footer;
	}

	public DataTimeStampToAttach getSidebar() {
		return sidebar;
	}

	public void setSidebar(DataTimeStampToAttach sidebar) {
		this.sidebar = sidebar;
	}

	public Header getHeader() {
		return header;
	}

	public void setHeader(Header header) {
		this.header = header;
	}

	public Body getBody() {
		return body;
	}

	public void setBody(Body body) {
		this.body = body;
	}

	public byte[] encodeXML(String indent, String ns) {
		boolean toggleStepValue = Body.toggled;
		XmlWriter out = new XmlWriter(indent, ns);
		// Opens with writeIndented and closes with writeOpenTag(tagName), so every child write
		// below lands between them.
		out.writeIndented(tagName);
		if (!toggleStepValue) {
			if (this.title != null) {
				out.writeAttribute(texts[0], title);
			}
			// writeBlankLine receives the inherited modified field after the title attribute and
			// before the first child.
			out.writeBlankLine(modified);
			// Footer, header and body are written without null checks, so all three must be set
			// while the toggle is clear; only the sidebar and the signing result are optional.
			out.writeRawBytes(footer.toBytes(indent + "", ns));
			if (sidebar != null) {
				out.writeRawBytes(sidebar.encodeXML(indent + "", ns));
			}
			out.writeRawBytes(header.toBytes(indent + "", ns));
			out.writeRawBytes(body.toBytes(indent + "", ns));
		}
		// The signing result is written even when the toggle has skipped everything else.
		if (signingResult != null) {
			out.writeRawBytes(signingResult.encodeXML(indent + "", ns));
		}
		out.writeOpenTag(tagName);
		byte[] toByteArray = out.getOutput();
		// Raises the shared guard by one; Header.toBytes flips Body.toggled whenever guard is
		// nonzero.
		if (toggleStepValue) {
			XmlNodeHolder.guard++;
		}
		return toByteArray;
	}

	public static Section parse(Node node) throws XmlException {
		boolean toggleStepValue = Body.toggled;
		Section section = new Section();
		section.setNode(node);
		NamedNodeMap namedNodeMap = node.getAttributes();

		// The title is looked up before the toggle check. With the toggle clear, the attribute
		// value is copied and nodeTitle is reassigned to the section node itself. With it set,
		// nodeTitle keeps the attribute lookup, but the loop below breaks on its first pass.
		Node nodeTitle = namedNodeMap.getNamedItem(texts[0]);
		if (!toggleStepValue) {
			if (nodeTitle != null) {
				section.setTitle(namedNodeMap.getNamedItem(texts[0]).getNodeValue());
			}
			nodeTitle = node;
		}

		// children are taken from the section node unless the toggle is set
		NodeList childs = nodeTitle.getChildNodes();
		for (int i = 0; i < childs.getLength(); i++) {
			if (toggleStepValue) {
				break;
			}
			if (childs.item(i).getLocalName() != null) {
				// Matching uses the local name only, so prefixes do not matter, and a repeated
				// child name overwrites the value parsed earlier.
				if (childs.item(i).getLocalName().equals(texts[3])) {
					section.setFooter(Footer.parse(childs.item(i)));
				} else if (childs.item(i).getLocalName().equals(texts[2])) {
					section.setSidebar(DataTimeStampToAttach.decode(childs.item(i)));
				} else if (childs.item(i).getLocalName().equals(texts[5])) {
					section.setSigningResult(SigningResult.decode(childs.item(i)));
				} else if (childs.item(i).getLocalName().equals(texts[4])) {
					section.setHeader(Header.parse(childs.item(i)));
				} else if (childs.item(i).getLocalName().equals(texts[6])) {
					section.setBody(Body.parse(childs.item(i)));
				}
			}
		}
		// Rejection happens only for a node with no child nodes; a missing footer, header or body
		// is not detected here and stays null.
		if (childs.getLength() == 0) {
			throw new XmlException(texts[1]);
		}
		return section;
	}
}
