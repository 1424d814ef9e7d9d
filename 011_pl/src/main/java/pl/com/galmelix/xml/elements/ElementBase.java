package pl.com.galmelix.xml.elements;

import java.util.ArrayList;
import java.util.List;

import pl.com.galmelix.xml.ReadElement;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

/**
 * Base of the particle lists (model.group's SectionConfig), in no part, written from its
 * subclass's calls: it keeps the children that were read, in order, and writes them back inside
 * the subclass's tag.
 */
public abstract class ElementBase extends XmlNodeBase {

	/**
	 * Kept in add order and written in that order, with no check for duplicates.
	 */
	private final List<ReadElement> children = new ArrayList<ReadElement>();

	public void add(ReadElement child) {
		children.add(child);
	}

	public byte[] buildRequest(String tag, String prefix, String encoding) {
		XmlWriter writer = new XmlWriter(prefix, encoding);
		// The tag from writePrefixed comes first, then each child's bytes, then writeOpenTag; an
		// empty list gives only the two tag writes.
		writer.writePrefixed(tag, valid);
		for (ReadElement child : children) {
			writer.writeRawBytes(child.written());
		}
		writer.writeOpenTag(tag);
		return writer.getOutput();
	}
}
