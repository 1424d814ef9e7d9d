/*
 * Represents a link element with an optional href attribute and style, icon and optional region
 * children. Parse reads these from a DOM node and write emits them in a fixed order: start name,
 * attribute, style, icon, region, closing name. All names come from tagNames, decoded once in the
 * static block from two xor-packed parts. Each part has its own salt and first segment length.
 */
package pl.com.galmelix.xml.node;

import java.net.URI;
import java.net.URISyntaxException;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

public class Link2 extends XmlNodeBase {

	public static final String tagName;
	private URI href = null;
	private Style style = null;
	private Icon icon = null;
	private Region region = null;

	private static final String[] tagNames;
	static {
		// the names are stored xor-packed, each following segment is preceded by its length
		String[] packed = { "", "" };
		// Part 0 begins with a 3-char segment and part 1 with a 13-char one; later lengths are
		// read from the char after each segment.
		int[] firstLengths = { 3, 13 };
		int[] salts = { 29, 103 };
		int[] key = { 123, 126, 61, 4, 38, 36, 124 };
		// Segments from both parts fill this array in order; more than seven in total would
		// overflow it.
		String[] tags = new String[7];
		int ti = 0;
		for (int part = 0; part < packed.length; part++) {
			String temp = packed[part];
			int kl = firstLengths[part];
			for (int ki = 0;; ki++) {
				char[] chars = temp.substring(ki, ki + kl).toCharArray();
				int n = 0;
				do {
					// The salt changes per part while the key index restarts with each segment.
					chars[n] = (char) (chars[n] ^ (salts[part] ^ key[n % 7]));
				} while (++n < chars.length);
				tags[ti++] = new String(chars).intern();
				if ((ki += kl) >= temp.length())
					break;
				kl = temp.charAt(ki);
			}
		}
		tagNames = tags;
		tagName = Link2.tagNames[5];
	}

	public Style getStyle() {
		return style;
	}

	public void setStyle(Style style) {
		this.style = style;
	}

	public Icon getIcon() {
		return icon;
	}

	public void setIcon(Icon icon) {
		this.icon = icon;
	}

	public Region getRegion() {
		return region;
	}

	public void setRegion(Region region) {
		this.region = region;
	}

	public URI getHref() {
		return href;
	}

	public void setHref(URI href) {
		this.href = href;
	}

	public byte[] write(String tag, String prefix, String encoding) {
		XmlWriter fw = new XmlWriter(prefix, encoding);
		fw.writeIndented(tag + tagNames[3]);
		if (href != null)
			fw.writeAttribute(tagNames[0], href.toASCIIString());
		fw.writeBlankLine(valid);
		// Style and icon are written unconditionally and must be set; region is skipped when null.
		fw.writeRawBytes(style.write(tag, prefix + "", encoding));
		fw.writeRawBytes(icon.write(tag, prefix + "", encoding));
		if (region != null)
			fw.writeRawBytes(region.write(tag, prefix + "", encoding));
		fw.writeOpenTag(tag + tagNames[5]);
		return fw.getOutput();
	}

	public static Link2 parse(Node node, int depth) throws XmlException {
		Link2 link = new Link2();
		link.setNode(node);
		link.setIndex(depth);
		// The href, when present, is parsed into a URI; a URISyntaxException is rethrown as
		// XmlException with the same message and cause, so callers handle one exception type.
		NamedNodeMap attributes = node.getAttributes();
		Node linkHref = attributes.getNamedItem(tagNames[6]);
		if (linkHref != null)
			try {
				link.setHref(new URI(attributes.getNamedItem(
						tagNames[0]).getNodeValue()));
			} catch (URISyntaxException e) {
				throw new XmlException(e.getMessage(), e);
			}
		NodeList elements = node.getChildNodes();
		for (int index = 0; index < elements.getLength(); index++) {
			// Children without a local name, such as text or comments, are skipped. When several
			// children share a name, each replaces the one set before it, so the last wins.
			if (elements.item(index).getLocalName() == null)
				continue;
			if (elements.item(index).getLocalName().equals(tagNames[1]))
				link.setStyle(Style.parse(elements.item(index), depth));
			if (elements.item(index).getLocalName().equals(tagNames[2]))
				link.setIcon(Icon.parse(elements.item(index), depth));
			if (elements.item(index).getLocalName().equals(tagNames[4]))
				link.setRegion(Region.parse(elements.item(index), depth));
		}
		return link;
	}
}
