/*
 * Models an XML element that holds layout sections, a label or a footer, and converts it to and
 * from XML. parse walks a DOM node's children and hands each one to the LayoutElement, Label or
 * Footer parser according to its local name. serialize writes the element back through XmlWriter
 * and embeds the bytes each child produces. Tag names and the error message come from the TAGS
 * table, which the static initializer fills once.
 */
package pl.com.galmelix.xml.model2;

import pl.com.galmelix.xml.signature.Defaults;
import java.util.ArrayList;
import java.util.Iterator;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlBase;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class Container extends XmlBase {
	/**
	 * Decoded names, used by index: entries 0 to 4 are tag names and entry 5 is the message parse
	 * throws; NAME is entry 0.
	 */
	private static final String[] TAGS;
	public static final String NAME;
	/**
	 * Sections are kept in document order. When this list is non-empty, serialize writes only the
	 * sections and ignores the label and footer.
	 */
	private ArrayList<LayoutElement> sections = 
			new ArrayList<LayoutElement>();
	private Label label = null;
	private Footer footer = null;

	// Decodes the string table.
	static {
		String[] values = new String[6];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		// Length of the first chunk; each later chunk length is read from the data character just
		// past the previous chunk.
		char chunkLength = '\b';
		int pos = -1;
		decoding:
		while (true) {
			int key = 58;
			pos++;
			String chunk = data.substring(pos, pos + chunkLength);
			int mode = -1;
			while (true) {
				int currentMode = mode;
				char[] chars = chunk.toCharArray();
				int charCount = chars.length;
				int index = 0;
				int currentKey = key;
				boolean checkDone = charCount > 1;
				while (true) {
					if (checkDone) {
						if (charCount <= index) {
							String value = new String(chars).intern();
							switch (currentMode) {
								case 0:
									values[count++] = value;
									if ((pos += chunkLength) < dataLength) {
										chunkLength = data.charAt(pos);
										break;
									}
									TAGS = values;
									NAME = Container.TAGS[0];
									break decoding;
								default:
									values[count++] = value;
									if ((pos += chunkLength) < dataLength) {
										chunkLength = data.charAt(pos);
										continue decoding;
									}
									data = "";
									dataLength = "".length();
									chunkLength = '\b';
									pos = -1;
									break;
							}
							key = 40;
							pos++;
							chunk = data.substring(pos, pos + chunkLength);
							mode = 0;
							break;
						}
						checkDone = false;
						continue;
					}
					int charKey = currentKey;
					char[] target = chars;
					int at = index;
					while (true) {
						char original = target[at];
						int salt;
						// The salt depends on the position modulo 7, so positions 0 and 7 both use
						// 115 and position 1 uses 68; it is XORed with the chunk key, and that
						// result is XORed with the character.
						switch (index % 7) {
							case 0:
								salt = 115;
								break;
							case 1:
								salt = 68;
								break;
							case 2:
								salt = 61;
								break;
							case 3:
								salt = 119;
								break;
							case 4:
								salt = 24;
								break;
							case 5:
								salt = 38;
								break;
							default:
								salt = 117;
								break;
						}
						target[at] = (char) (original ^ (charKey ^ salt));
						index++;
						if (currentKey != 0) {
							checkDone = true;
							break;
						}
						charKey = currentKey;
						target = chars;
						at = currentKey;
					}
				}
			}
		}
	}

	public Container() {
		super();
	}

	public Footer getFooter() {
		return footer;
	}

	public void setFooter(Footer footer) {
		this.footer = footer;
	}

	public Label getLabel() {
		return label;
	}

	public void setLabel(Label label) {
		this.label = label;
	}

	public ArrayList<LayoutElement> getSections() {
		return sections;
	}

	public void setSections(ArrayList<LayoutElement> sections) {
		this.sections = sections;
	}

	public void addSection(LayoutElement section) {
		sections.add(section);
	}

	/**
	 * Writes a start tag carrying the inherited dirty flag, then children of exactly one kind:
	 * every section if the list is non-empty, else the label, else the footer. For example, with
	 * two sections and a label set, only the two sections appear in the output. A null sections
	 * list is tolerated here.
	 */
	public byte[] serialize(String indent, String lineSep) {
		XmlWriter xw = new XmlWriter(indent, lineSep);
		xw.writePrefixed(Defaults.getPrefix() + TAGS[4], dirty);
		if ((sections != null) && 
		    (sections.size() > 0)) {
			Iterator iterator = sections.iterator();
			while (iterator.hasNext()) {
				LayoutElement el = (LayoutElement) iterator.next();
				xw.writeRawBytes(el.serialize(
						indent + "", lineSep));
			}
		} else if (label != null) {
			xw.writeRawBytes(label.serialize(indent + "", 
					lineSep));
		} else if (footer != null) {
			// The footer contributes bytes it has already written, so the indent and line
			// separator given here are not applied to it.
			xw.writeRawBytes(footer.written());
		}
		// The TAGS[0] name is written after all child bytes, and the writer's whole buffer is
		// returned.
		xw.writeOpenTag(Defaults.getPrefix() + TAGS[0]);
		return xw.getOutput();
	}

	/**
	 * Builds a Container bound to n. Matching sections are appended in document order, while a
	 * repeated label or footer replaces the earlier one.
	 */
	public static Container parse(Node n) throws XmlException {
		Container res = new Container();
		res.setNode(n);
		NodeList nl = n.getChildNodes();
		for (int i = 0; i < nl.getLength(); i++) {
			// Nodes with no local name, such as text or comments, have no tag to match and are
			// passed over.
			if (nl.item(i).getLocalName() == null) {
				continue;
			}
			if (nl.item(i).getLocalName().equals(TAGS[3])) {
				LayoutElement section = LayoutElement.parse(nl.item(i));
				res.getSections().add(section);
			} else 
				if (nl.item(i).getLocalName().equals(TAGS[2])) {
					res.setLabel(Label.parse(nl.item(i)));
				} else if (nl.item(i).getLocalName().equals(TAGS[1])) {
					res.setFooter(Footer.parse(nl.item(i)));
				}
		}
		// The raw child count includes text nodes, so an element holding only whitespace passes.
		// Only an element with no children at all raises XmlException with TAGS[5].
		if (nl.getLength() == 0) {
			throw new XmlException(TAGS[5]);
		}
		return res;
	}
}
