/*
 * Builds a container element's bytes with one XmlWriter: a tag named dd plus tag, each LinkElement
 * item's bytes, then the header or the trailer, and a last tag call with the same name. The shared
 * prefix from BaseElement decides how many items are written and whether the header replaces the
 * trailer.
 */
package pl.com.galmelix.xml.element5;

import java.util.ArrayList;

import pl.com.galmelix.xml.XmlWriter;

public abstract class ContainerElement extends BaseElement {

	public ArrayList getItems() {
		return (items);
	}

	public void setItems(final ArrayList items) {
		this.items = items;
	}

	public Attribute getTrailer() {
		return (trailer);
	}

	public void setTrailer(final Attribute trailer) {
		this.trailer = trailer;
	}

	private ArrayList items = null;
	private Attribute trailer = null;

	public byte[] serialize(final String dd, final String tag, final String charsetname, final String xmlv) {

		final String prefix = BaseElement.getPrefix();

		final XmlWriter w = new XmlWriter(charsetname, xmlv);
		w.writePrefixed(dd + tag, valid);

		// with a prefix set, only the first item is written
		boolean itemsFinished = true;
		// items must be non-null and hold only LinkElement objects; otherwise this loop throws.
		for (int i = 0; i < items.size(); i++) {
			w.writeRawBytes(((LinkElement) items.get(i)).encode(dd, charsetname + "", xmlv));
			if (prefix != null) {
				itemsFinished = false;
				break;
			}
		}

		// a written header replaces the trailer unless a prefix is set
		boolean writeTrailer = true;
		// Example: with no prefix and a header set, the header is written and the trailer is
		// skipped. With a prefix and at least one item, the header is skipped and the trailer is
		// written.
		if (itemsFinished && header != null) {
			w.writeRawBytes(header.serialize(dd, charsetname + "", xmlv));
			writeTrailer = prefix != null;
		}
		if (writeTrailer) {
			w.writeRawBytes(trailer.serialize(dd, charsetname + "", xmlv));
		}
		w.writeOpenTag(dd + tag);

		return (w.getOutput());
	}

}
